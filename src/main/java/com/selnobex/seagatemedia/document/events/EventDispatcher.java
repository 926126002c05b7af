/*
 * Routes integer events to Android Handlers registered for them. register adds a weak reference
 * under the event's key, dispatch and dispatchWithData post one Message to each live handler, and
 * the unregister methods drop matching references. A single private lock guards the map and its
 * lists, so registration and dispatch from different threads never see a half-changed list.
 * Handlers are held weakly, so a handler that is otherwise unreachable can be collected and is
 * then silently skipped.
 */
package com.selnobex.seagatemedia.document.events;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventDispatcher {

    private final Object lock = new Object();
    /**
     * Maps an event id to weak handler references. A handler registered twice for one event
     * appears twice and gets each message twice.
     */
    private final Map<Integer, List<WeakReference<Handler>>> handlers = new HashMap<Integer, List<WeakReference<Handler>>>();

    public void dispatch(int event) {

        synchronized (lock) {

            List<WeakReference<Handler>> list = handlers.get(event);
            if (list != null) {
                for (WeakReference<Handler> handler : list) {
                    // get() returns null once the handler has been collected. Such entries stay in
                    // the list and are just skipped.
                    Handler target = handler.get();
                    if (target != null) {
                        // The message's what field is the event id. sendToTarget queues it on the
                        // handler's looper, so the handling runs later on that thread, not inside
                        // this call.
                        target.obtainMessage(event).sendToTarget();
                    }
                }
            }
        }
    }

    public void dispatchWithData(int event, Bundle data) {
        synchronized (lock) {

            // An event nobody registered for has no list, so nothing is sent.
            List<WeakReference<Handler>> list = handlers.get(event);
            if (list != null) {
                for (WeakReference<Handler> handler : list) {
                    Handler target = handler.get();
                    if (target != null) {
                        Message msg = target.obtainMessage(event);
                        msg.setData(data);
                        msg.sendToTarget();
                    }
                }
            }
        }

    }


    /*
    * Registers message handler for a specific event
    */
    public void register(int event, Handler handler) {

        synchronized (lock) {

            List<WeakReference<Handler>> list = handlers.get(event);
            if (list == null) {
                list = new ArrayList<WeakReference<Handler>>();
                handlers.put(event, list);
            }

            list.add(new WeakReference<Handler>(handler));
            handlers.put(event, list);

        }
    }

    /*
    * Unregisters the handler from all events
    */
    public void unregisterAll(Handler handler) {

        synchronized (lock) {

            Set<Integer> set = handlers.keySet();
            Iterator<Integer> iterator = set.iterator();
            while (iterator.hasNext()) {
                // unregister takes the same lock again, which Java monitors allow. It changes only
                // the lists, never the key set, so this iteration stays valid.
                int event = iterator.next();
                unregister(event, handler);
            }
        }
    }

    /*
    * Unregisters the handler from the specific event
    */
    public void unregister(int event, Handler handler) {

        synchronized (lock) {

            List<WeakReference<Handler>> list = handlers.get(event);
            if (list != null) {
                for (WeakReference<Handler> handlerRef : list) {
                    if (handlerRef.get() != null &&
                            handlerRef.get() == handler) {
                        // Breaking right after the removal keeps the for-each iterator from
                        // advancing over a changed list. Only the first matching reference goes,
                        // so a handler registered twice needs two calls.
                        list.remove(handlerRef);
                        break;
                    }
                }
            }

        }
    }

}
