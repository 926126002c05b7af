/*
 * Contract for a state that holds a handler class and enters it with a context.
 */
package com.selnobex.seagatemedia.business.listing;

/**
 * Base interface for all States.
 */
public interface State {
    Class<? extends StateHandler> getHandlerClass();

    void enter(StateContext context);

    void setHandlerClass(Class<? extends StateHandler> handlerClass);
}
