// Stand-in for WhisperLink's obfuscated base exception (com.amazon.a.f.b_2), not served by any registry.
// It is the base of org.apache.a.TException; here it is libthrift's TException so thrift errors pass through unchanged.
package com.amazon.a.f;

public class b_2 extends org.apache.thrift.TException {
  public b_2() { super(); }
  public b_2(String message) { super(message); }
  public b_2(Throwable cause) { super(cause); }
  public b_2(String message, Throwable cause) { super(message, cause); }
}
