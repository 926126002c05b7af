package com.selnobex.seagatemedia.business.listing;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Posts state changes and listener registrations on the handler's thread.
 * 
 */
public class HandlerNotifier implements StateHost {

    /** Handler the callbacks are posted to. */
    private Handler handler;

    /** List of listeners to notify. */
    private final ArrayList<StateListener> listeners = new ArrayList<StateListener>();

    /**
     * Creates a notifier for the given handler.
     * 
     * @param zHandlerUI the handler the callbacks are posted to
     */
    public HandlerNotifier(Handler zHandlerUI) {
        handler = zHandlerUI;
    }

    @Override
    public void changeState(final State state) {
        // Delivery runs on the handler's thread, as do all list changes, so the list is only
        // touched from that thread and needs no locking.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : listeners) {
                    if (listener != null) {
                        listener.onStateChanged(state);
                    }
                }
            }
        });
    }

    @Override
    public void addListener(final StateListener listener) {
        // Registration is queued behind earlier posts, so a listener misses state changes posted
        // before it was added.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.add(listener);
            }
        });
    }
}
