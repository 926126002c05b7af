package org.apache.a;

/**
 * Factory used to construct clients.
 *
 */
public interface n<T extends m> {

  /**
   * Creates a client instance
   * 
   * @param protocol protocol instance
   * @return a client instance
   */
  T getClient(org.apache.a.a.i protocol);

}
