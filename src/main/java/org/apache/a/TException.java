package org.apache.a;

/**
 * Top level thrift exception
 *
 */
public class TException extends com.amazon.a.f.b_2 {

  /**
   * Fixed at 1, so serialized forms match while the class stays compatible.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor
   */
  public TException() {
    super();
  }

  /**
   * Constructor with message
   */
  public TException(String message) {
    super(message);
  }

  /**
   * Constructor with inner exception
   */
  public TException(Throwable cause) {
    super(cause);
  }

  /**
   * Constructor with message and inner exception
   */
  public TException(String message, Throwable cause) {
    super(message, cause);
  }

}
