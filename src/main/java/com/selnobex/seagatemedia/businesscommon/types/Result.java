package com.selnobex.seagatemedia.businesscommon.types;

/**
 * Available response types.
 */
public enum Result {
	/**
	 * Unlike the other types, this enum has no code and no fromValue lookup.
	 */
	UNDEFINED,
	SUCCESS,
	FAILURE
}
