package org.apache.a;

import java.io.ByteArrayOutputStream;

/**
 * Serializes objects to byte arrays.
 */
public class l {

  private final ByteArrayOutputStream a;

  private final org.apache.thrift.transport.TIOStreamTransport b;

  private org.apache.thrift.protocol.TProtocol c;

  public l(org.apache.thrift.protocol.TProtocolFactory protocolFactory) {
    this.a = new ByteArrayOutputStream();
    this.b = new org.apache.thrift.transport.TIOStreamTransport(a);
    this.c = protocolFactory.getProtocol(b);
  }

  public l() {
    this(new org.apache.thrift.protocol.TBinaryProtocol.Factory());
  }

  public byte[] a(d instance) throws i {
    // Reset first, so the returned bytes hold only this instance and none from earlier calls.
    a.reset();
    instance.write(c);
    return a.toByteArray();
  }

}
