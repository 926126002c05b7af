package org.apache.a;

/**
 * Object that reads itself from and writes itself to a protocol.
 */
public interface TBase {

  /**
   * read must accept the field layout that write produces, so that a written object reads back the
   * same.
   */
  void read(org.apache.thrift.protocol.TProtocol iprot) throws TException;

  void write(org.apache.thrift.protocol.TProtocol oprot) throws TException;

}
