package com.selnobex.seagatemedia.business.listing;

/**
 * TransitionTable contains the transition events for all the states
 *
 * @param <P>
 * @param <E>
 */
public interface TransitionTable<P extends State, E extends Event> {
    /**
     * Returns null when the event has no transition from currentState.
     */
    P nextState(P currentState, E event);

    Class<? extends StateHandler> getStateClass(P nextState);
}
