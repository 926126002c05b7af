/*
 * Holds a connection action together with an integer priority and a display label. All three are
 * set once in the constructor and only read afterwards.
 */
package com.selnobex.seagatemedia.ui.beans;

import com.selnobex.seagatemedia.ui.enums.ConnectionAction;

public class ActionEntry {
    private ConnectionAction action;
    
    private String label;

    private int priority;

    public ActionEntry(ConnectionAction action, int priority, String label) {
        this.action = action;
        this.priority = priority;
        this.label = label;
    }

    public ConnectionAction getAction() {
        return action;
    }

    public int getPriority() {
        return priority;
    }

    public String getLabel() {
        return label;
    }
}
