package com.amazon.discovery.state;

/**
 * Holds the label, priority, enabled flag and description of a state.
 */
public class StateRecord {
    /**
     * Label and description are plain fields; either can be null.
     */
    private String label;

    /**
     * Boxed Short, so it can be null; unboxing it needs a null check.
     */
    private Short priority;

    private boolean enabled;

    private String description;

    /**
     * Returns state label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns state priority.
     */
    public Short getPriority() {
        return priority;
    }

    /**
     * Returns whether state is enabled or not.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns state's description.
     */
    public String getDescription() {
        return description;
    }
}
