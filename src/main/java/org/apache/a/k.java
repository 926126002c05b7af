package org.apache.a;

/**
 * A processor factory that always returns the same processor.
 */
public class k {

  private final j a;

	public k(j processor) {
		this.a = processor;
  }

  /**
   * Gets processor for a given transport
   */
	public j a(org.apache.thrift.transport.TTransport transport) {
		// The transport is ignored, and every caller gets the same processor instance.
		return a;
	}
}
