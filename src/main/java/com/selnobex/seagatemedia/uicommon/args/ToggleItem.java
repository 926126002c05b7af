package com.selnobex.seagatemedia.uicommon.args;

import java.io.Serializable;

/**
 * Model class for Toggle item
 *
 * Holds a toggle item information.
 */
public class ToggleItem implements Serializable {
    private boolean selected;

    /**
     * Get toggle button text
     */
    private String label;

    /**
     * Get value of the toggle button
     */
    private String value;

    /**
     * Label and value are stored as given; only the selection can change later.
     */
    public ToggleItem(String label, String value, boolean selected) {
        this.label = label;
        this.value = value;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Flips the selection in place, so two calls in a row restore the original state.
     */
    public void toggle() {
        selected = !this.selected;
    }
}
