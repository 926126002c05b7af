/*
 * Three-state result for internet reachability, set by the walled garden check.
 */
package com.selnobex.seagatemedia.network;

public enum InternetAvailability {
    UNDETERMINED, INTERNET_AVAILABLE, INTERNET_NOT_AVAILABLE
}
