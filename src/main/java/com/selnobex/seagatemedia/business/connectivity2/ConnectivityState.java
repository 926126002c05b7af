/*
 * Enumerates the connectivity states. Each constant lazily creates one StateHandler from its
 * configured handler class, caches it, and forwards entry into the state to that handler's
 * onEnter. Changing to a different handler class drops the cached instance, so the next getHandler
 * call builds a fresh one.
 */
package com.selnobex.seagatemedia.business.connectivity2;

import com.selnobex.seagatemedia.business.listing.State;
import com.selnobex.seagatemedia.business.listing.StateContext;
import com.selnobex.seagatemedia.business.listing.StateHandler;

public enum ConnectivityState implements State {

    NONE,
    INIT,
    UNDETERMINED_CONNECTIVITY,
    NOT_CONNECTED_TO_A_NETWORK,
    NOT_CONNECTED_TO_A_SERVER,
    WIFI_CONNECTED,
    MOBILE_CONNECTED,
    READY_FOR_CONNECTION,
    MOBILE_DATA_PERMISSION,
    AVAILABLE_DEVICES_OBTAINED,
    ACTIVE_DEVICE_SET,
    UNSTABLE_AP,
    LIMITED_CONNECTIVITY,
    SWITCHED_ACTIVE_DEVICE,
    OBTAIN_REMOTE_CONNECTION;

    /**
     * Held in the enum constant itself, so one handler instance is shared by every user of this
     * state in the process.
     */
    private StateHandler handler;
    private Class<? extends StateHandler> handlerClass = StateHandler.class;

    @Override
    public void setHandlerClass(Class<? extends StateHandler> handlerClass) {
        // Only a different class clears the cache; setting the same class again keeps the existing
        // instance.
        if (this.handlerClass != handlerClass) {
            handler = null;
        }
        this.handlerClass = handlerClass;
    }

    @Override
    public Class<? extends StateHandler> getHandlerClass() {
        return handlerClass;
    }

    public StateHandler getHandler() {

        try {
            if (handler == null) {
                // Reflective creation needs an accessible no-argument constructor. Any failure is
                // rethrown as a RuntimeException that carries only the message.
                handler = handlerClass.newInstance();
            }
            return handler;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public void enter(StateContext stateContext) {
        getHandler().onEnter(stateContext);
    }
}
