package com.lanladex.roof.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Represents a feature that Lanladex supports.
 */
@java.lang.annotation.Target( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Capability {

	/**
	 * The name of the feature.
	 */
	String value();

}
