/*
 * Field annotation readable at run time, holding a required short index and a priority that
 * defaults to -1.
 */
package com.amazon.discovery.thrift;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ThriftField {
    short index();
    int priority() default -1;
}
