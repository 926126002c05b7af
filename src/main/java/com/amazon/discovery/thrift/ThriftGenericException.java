/*
 * Checked ThriftException subtype with only the default constructor and no added state.
 */
package com.amazon.discovery.thrift;

public class ThriftGenericException extends ThriftException {
}
