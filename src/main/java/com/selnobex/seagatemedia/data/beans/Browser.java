package com.selnobex.seagatemedia.data.beans;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/**
 * A browser app the user can open a page with: its name, icon and activity.
 */
public class Browser {

    private String name;
    private Drawable drawable;
    private ComponentName component;

    public CharSequence getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public ComponentName getComponent() {
        return component;
    }

    public void setComponent(ComponentName component) {
        this.component = component;
    }
}
