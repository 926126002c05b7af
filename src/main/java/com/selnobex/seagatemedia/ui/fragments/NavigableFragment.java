package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.ui.enums.TitleStyle;

import java.util.List;

/**
 * Fragment that supports navigable interface.
 */
public interface NavigableFragment {

    /**
     * Decode paths
     *
     * @return true if decode is needed
     */
    public boolean shouldDecodePaths();

    /**
     * Gets the node stack.
     *
     * @return the node stack
     */
    public List<String> getNodeStack();

    /**
     * Gets the current node.
     *
     * @return the current node
     */
    public String getCurrentNode();

    /**
     * Gets the needed action bar mode.
     *
     * @return the needed action bar mode
     */
    public TitleStyle getNeededActionBarMode();

    /**
     * The current location as a URL. navigateToUrl takes a full folder path to move to.
     */
    public String getCurrentUrl();

    public void navigateToUrl(String full_folder_path);
}
