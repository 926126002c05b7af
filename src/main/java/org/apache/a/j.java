package org.apache.a;

/**
 * Interface for Thrift processors
 *
 */
public interface j {

  /**
   * Process the request on the given protocols
   * 
   * @param iprot protocol instance to read
   * @param oprot protocol instance to write
   * @return result of processing
   * @throws i
   */
  public boolean process(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot) throws i;

}
