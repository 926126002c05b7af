package org.apache.a;

/**
 * Something that has an integer value.
 */
public interface TEnum {

  public int getValue();
  
}
