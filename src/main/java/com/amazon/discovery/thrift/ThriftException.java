/*
 * Checked base exception for the Thrift code; its four constructors pass an optional message and
 * cause straight to Exception.
 */
package com.amazon.discovery.thrift;

/**
 * Thrift base exception class
 */
public class ThriftException extends Exception {
    private static final long serialVersionUID = 1L;

    public ThriftException() {
        // do nothing
    }
    
    public ThriftException(String message) {
      super(message);
    }

    public ThriftException(Throwable cause) {
      super(cause);
    }

    public ThriftException(String message, Throwable cause) {
      super(message, cause);
    }
}
