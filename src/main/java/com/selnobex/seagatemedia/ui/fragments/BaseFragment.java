/*
 * Common base for the app's fragments. At construction it gets the two analytics trackers and the
 * showcase manager from ServiceLocator. It saves and restores annotated fields through
 * BundleUtils, and posts UI events and commands as DocumentRequest objects on the default
 * EventBus. A static list of active fragments, kept up to date in onResume, onPause and onDestroy,
 * lets notifyTemplateChanged and updateNotifications pass template and alert updates to each
 * registered fragment that is still added. Subclasses react by overriding the empty hooks.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.ui.ShowcaseManager;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for fragments to handle common routines.
 */
public class BaseFragment extends Fragment {
    /**
     * Shared by all instances; changed only by lifecycle callbacks and clearActiveFragments, which
     * empties it entirely.
     */
    private static final List<BaseFragment> activeFragments = new ArrayList<>();
    private final EventBus messageManager = EventBus.getDefault();
    protected final Tracker gaTracker;
    protected final Tracker gaRawTracker;
    protected ShowcaseManager gsShowcase;

    public static void clearActiveFragments() {
        activeFragments.clear();
    }

    public BaseFragment() {
        gaTracker = ServiceLocator.get(TrackerHolder.class).getPrimaryTracker();
        gaRawTracker = ServiceLocator.get(TrackerHolder.class).getSecondaryTracker();
        gsShowcase = ServiceLocator.get(ShowcaseManager.class);
    }

    public String getFragmentTAG() {
        return getClass().getSimpleName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BundleUtils.putAnnotatedFields(this, outState, BaseFragment.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads back the fields written in onSaveInstanceState, using the same BaseFragment bound,
        // once the view exists.
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState, BaseFragment.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void dispatchUiEvent(BusEvents.UiEvent event, Bundle params) {
        DocumentRequest request = new DocumentRequest(event, params);
        messageManager.post(request);
    }

    public void dispatchCommand(BusEvents.UiCommand command, Bundle params) {
        DocumentRequest request = new DocumentRequest(command, params);
        messageManager.post(request);
    }

    public static void notifyTemplateChanged(Bundle params) {
        for (BaseFragment fragment : activeFragments) {
            // A registered fragment may no longer be added, so isAdded filters those out before
            // the callback.
            if (fragment != null && fragment.isAdded()) {
                fragment.onTemplateChanged(params);
            }
        }
    }

    public static void updateNotifications(List<Alert> alerts) {
        for (BaseFragment fragment : activeFragments) {
            if (fragment != null && fragment.isAdded()) {
                fragment.onNotificationsUpdate(alerts);
            }
        }
    }

    protected void onTemplateChanged(Bundle templateTags) {

    }

    protected void onNotificationsUpdate(List<Alert> alerts) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The contains check keeps repeated resumes from registering a fragment twice, so each
        // broadcast reaches it once. The current template tags are then pushed so the fragment
        // catches up on changes it missed while paused.
        if (!activeFragments.contains(this)) {
            activeFragments.add(this);
        }
        onTemplateChanged(BaseActivity.getUiTemplateTags());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only fragments that are no longer visible are unregistered on pause.
        if (activeFragments.contains(this) && !isVisible()) {
            activeFragments.remove(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fragment that stayed registered while paused and visible is released here.
        activeFragments.remove(this);
    }
}
