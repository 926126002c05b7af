package com.lanladex.roof.exception;

/**
 * Exception which indicates that the remote interface has not yet been initialized
 */
public class NotInitializedException extends RoofException {

}
