package com.selnobex.seagatemedia.ui.fragments;

/**
 * The Interface FragmentNavigationListener implemented by activities that can work
 * with a "navigational" fragment.
 */
public interface FragmentNavigationListener {

    /**
     * This method should be called by a navigational fragment when new node is added
     * 
     * @param navigableFragment
     *            the navigable fragment
     */
    void onFragmentNavigationChanged(NavigableFragment navigableFragment);

}
