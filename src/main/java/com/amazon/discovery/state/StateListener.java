package com.amazon.discovery.state;

/**
 * Callback for state changes.
 */
public interface StateListener {
    /**
     * Start callback; onStop below is its counterpart.
     */
    void onStart();

    void onStop();
}
