package org.apache.a;

/**
 * A processor factory that always returns the same processor.
 */
public class TProcessorFactory {

  private final TProcessor processor_;

	public TProcessorFactory(TProcessor processor) {
		this.processor_ = processor;
  }

  /**
   * Gets processor for a given transport
   */
	public TProcessor getProcessor(org.apache.thrift.transport.TTransport transport) {
		// The transport is ignored, and every caller gets the same processor instance.
		return processor_;
	}
}
