/*
 * Each state constant holds the handler class chosen for it plus a lazily built instance of it,
 * and entering the state passes the context to that instance's onEnter. Enum constants are single
 * instances, so every machine using a state shares its cached handler.
 */
package com.selnobex.seagatemedia.business.connectivity;

import com.selnobex.seagatemedia.business.listing.State;
import com.selnobex.seagatemedia.business.listing.StateContext;
import com.selnobex.seagatemedia.business.listing.StateHandler;

/**
 * The Connection State.
 */
public enum ConnectionState implements State {
    NONE,
    INIT,
    NO_SERVER_CONNECTED,
    CONNECTED_TO_A_SERVER,
    UNSTABLE_SEAGATE_WIRELESS,
    SERVER_SWITCHED,
    SERVER_UNREACHABLE,
    PINGING_UNREACHABLE_SERVER,
    SERVER_IS_ZOMBIE,
    SERVER_HEALTH_CHECK,
    NETWORK_CONNECTION_LOST;

    private StateHandler handler;

    private Class<? extends StateHandler> handlerClass = StateHandler.class;

    @Override
    public void setHandlerClass(Class<? extends StateHandler> newHandlerClass) {
        // Only a different class drops the cached handler, so setting the same class again keeps
        // the existing instance.
        if (handlerClass != newHandlerClass) {
            handler = null;
        }
        handlerClass = newHandlerClass;
    }

    @Override
    public Class<? extends StateHandler> getHandlerClass() {
        return handlerClass;
    }


    public StateHandler getHandler() {
        try {
            if (handler == null) {
                // Built through the class's no-argument constructor; any failure is rethrown as a
                // RuntimeException carrying only the message.
                handler = handlerClass.newInstance();
            }
            return handler;
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    @Override
    public void enter(StateContext context) {
        getHandler().onEnter(context);
    }
}
