package org.apache.a;

/**
 * Factory used to construct clients.
 *
 */
public interface TServiceClientFactory<T extends org.apache.thrift.TServiceClient> {

  /**
   * Creates a client instance
   * 
   * @param protocol protocol instance
   * @return a client instance
   */
  T getClient(org.apache.thrift.protocol.TProtocol protocol);

}
