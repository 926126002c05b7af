package org.apache.a;

import java.io.ByteArrayInputStream;

/**
 * Deserializes objects from byte arrays.
 */
public class g {

	private final org.apache.thrift.protocol.TProtocolFactory a;

	public g() {
		this(new org.apache.thrift.protocol.TBinaryProtocol.Factory());
	}

	public g(org.apache.thrift.protocol.TProtocolFactory protocolFactory) {
		this.a = protocolFactory;
	}

	public void a(d instance, byte[] data) throws i {
		// Each call builds a new protocol over the given bytes, and read fills the instance in
		// place.
		org.apache.thrift.protocol.TProtocol protocol = a.getProtocol(new org.apache.thrift.transport.TIOStreamTransport(new ByteArrayInputStream(data)));
		instance.read(protocol);
	}

}
