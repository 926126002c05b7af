package com.selnobex.seagatemedia.uicommon.item;

/**
 * Interface to specify selectable items
 */
public interface Selectable {

    /**
     * Select item. What action will be started is down to implementation.
     */
    public void selectItem();

}
