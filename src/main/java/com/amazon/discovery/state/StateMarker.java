package com.amazon.discovery.state;

/**
 * Marker interface.
 */
public interface StateMarker {

}
