/*
 * Declares an empty class with no fields or methods.
 */
package com.selnobex.seagatemedia.transfer;

public class TransferRegistry {

}
