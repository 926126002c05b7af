package org.apache.a;

/**
 * Something that has an integer value.
 */
public interface h {

  public int getValue();
  
}
