package org.apache.a;

/**
 * Interface for Thrift processors
 *
 */
public interface TProcessor {

  /**
   * Process the request on the given protocols
   * 
   * @param iprot protocol instance to read
   * @param oprot protocol instance to write
   * @return result of processing
   * @throws TException
   */
  public boolean process(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot) throws TException;

}
