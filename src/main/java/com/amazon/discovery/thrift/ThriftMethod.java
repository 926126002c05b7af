/*
 * Method annotation readable at run time, holding short id arrays exceptions and
 * optionalExceptions, the latter defaulting to empty, plus a required oneway flag.
 */
package com.amazon.discovery.thrift;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ThriftMethod {
    short[] exceptions();
    short[] optionalExceptions() default {};
    boolean oneway();
}
