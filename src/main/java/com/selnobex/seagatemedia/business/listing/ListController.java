package com.selnobex.seagatemedia.business.listing;

import com.selnobex.seagatemedia.business.connectivity.FailureReason;
import com.selnobex.seagatemedia.uicommon.args.Device2;

/**
 * The Interface ListController.
 */
public interface ListController {

    /**
     * Sets the selectable.
     *
     * @param flag the new selectable
     */
    void setSelectable(boolean flag);

    /**
     * Sets the loading.
     *
     * @param flag the new loading
     */
    void setLoading(boolean flag);

    /** Clear. */
    void clear();

    /**
     * Sets the refreshing.
     *
     * @param flag the new refreshing
     */
    void setRefreshing(boolean flag);

    /**
     * Sets the enabled.
     *
     * @param flag the new enabled
     */
    void setEnabled(boolean flag);

    /**
     * Reload.
     */
    void reload();

    /**
     * Gets the item list.
     *
     * @return the item list
     */
    Device2 getItemList();

    /**
     * Sets the item list.
     *
     * @param itemList the new item list
     */
    void setItemList(Device2 itemList);

    /**
     * Sets the filter.
     *
     * @param filter the new filter
     */
    void setFilter(FailureReason filter);

    /**
     * Shows the progress.
     */
    void showProgress();

    /**
     * Hides the progress.
     */
    void hideProgress();

    /**
     * Pause.
     */
    void pause();

    /**
     * Resume.
     */
    void resume();

    // Names under which the connection code calls the handler (NetworkSwitchHandler).
    default void onServerUnreachable(boolean ping) { setLoading(ping); }
    default void setActive(boolean ping) { setLoading(ping); }
    default void setVisible(boolean ping) { setLoading(ping); }
    default void onServerZombie(boolean ping) { setRefreshing(ping); }
    default void onServerReachable() { resume(); }
    default void onServerRecovered(FailureReason reason) { setFilter(reason); }
    default Device2 getActiveDevice() { return getItemList(); }
    default Device2 getCurrentDevice() { return getItemList(); }
    default Device2 getCurrentServer() { return getItemList(); }
    default Device2 getDevice() { return getItemList(); }
    default Device2 getRememberedDevice() { return getItemList(); }
    default void setSelectedDevice(Device2 device) { setItemList(device); }
    default void finishProgress() { setItemList(null); }
    default void dismiss() { clear(); }
    default void refresh() { pause(); }
    default void clearProgress() { reload(); }
    default void onTappinSignedOut() { showProgress(); }
    default void onCumulusSignedOut() { hideProgress(); }

}
