package org.apache.a;

import java.io.ByteArrayInputStream;

/**
 * Deserializes objects from byte arrays.
 */
public class g {

	private final org.apache.a.a.k a;

	public g() {
		this(new org.apache.a.a.b_2.a_2());
	}

	public g(org.apache.a.a.k protocolFactory) {
		this.a = protocolFactory;
	}

	public void a(d instance, byte[] data) throws i {
		// Each call builds a new protocol over the given bytes, and read fills the instance in
		// place.
		org.apache.a.a.i protocol = a.getProtocol(new org.apache.a.c.a_2(new ByteArrayInputStream(data)));
		instance.read(protocol);
	}

}
