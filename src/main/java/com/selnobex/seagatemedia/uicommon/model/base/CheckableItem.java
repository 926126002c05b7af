package com.selnobex.seagatemedia.uicommon.model.base;

import java.io.Serializable;

/**
 * An item of a list that the user can check (select), and that can be shown or hidden.
 */
public abstract class CheckableItem implements Serializable {
    private boolean checked;
    private boolean visible = true;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return checked;
    }

    public void setSelected(boolean selected) {
        checked = selected;
    }

    public String getDisplayName() {
        return null;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
