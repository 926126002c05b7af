package com.lanladex.roof.rpc;

/**
 * Enum that can be sent over roof, identified by its code.
 */
public interface IRoofEnum {

    /**
     * Identifies the constant over roof in place of its name.
     */
    int getCode();

}
