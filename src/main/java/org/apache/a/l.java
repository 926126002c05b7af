package org.apache.a;

import java.io.ByteArrayOutputStream;

/**
 * Serializes objects to byte arrays.
 */
public class l {

  private final ByteArrayOutputStream a;

  private final org.apache.a.c.a_2 b;

  private org.apache.a.a.i c;

  public l(org.apache.a.a.k protocolFactory) {
    this.a = new ByteArrayOutputStream();
    this.b = new org.apache.a.c.a_2(a);
    this.c = protocolFactory.getProtocol(b);
  }

  public l() {
    this(new org.apache.a.a.b_2.a_2());
  }

  public byte[] a(d instance) throws i {
    // Reset first, so the returned bytes hold only this instance and none from earlier calls.
    a.reset();
    instance.write(c);
    return a.toByteArray();
  }

}
