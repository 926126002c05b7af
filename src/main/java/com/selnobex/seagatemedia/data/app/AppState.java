package com.selnobex.seagatemedia.data.app;

/**
 * The state of the UI that lists share: whether the user is scrolling a list now.
 */
public class AppState {
    private volatile boolean scrolling;

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }
}
