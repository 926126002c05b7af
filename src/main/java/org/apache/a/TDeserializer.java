package org.apache.a;

import java.io.ByteArrayInputStream;

/**
 * Deserializes objects from byte arrays.
 */
public class TDeserializer {

	private final org.apache.thrift.protocol.TProtocolFactory protocolFactory_;

	public TDeserializer() {
		this(new org.apache.thrift.protocol.TBinaryProtocol.Factory());
	}

	public TDeserializer(org.apache.thrift.protocol.TProtocolFactory protocolFactory) {
		this.protocolFactory_ = protocolFactory;
	}

	public void deserialize(TBase instance, byte[] data) throws TException {
		// Each call builds a new protocol over the given bytes, and read fills the instance in
		// place.
		org.apache.thrift.protocol.TProtocol protocol = protocolFactory_.getProtocol(new org.apache.thrift.transport.TIOStreamTransport(new ByteArrayInputStream(data)));
		instance.read(protocol);
	}

}
