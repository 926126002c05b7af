package com.selnobex.seagatemedia.business.listing;

/**
 * This is the marker interface for events.
 */
public interface Event {
}
