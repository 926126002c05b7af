package com.selnobex.seagatemedia.uicommon;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alnero.resources.ShowcaseView;
import com.selnobex.seagatemedia.ui.activities.MainActivity;

/**
 * Helper for showing showcase in Cumulus app.
 */
public class ShowcaseHelper {

    /**
     * Show a showcase over a view, optionally with an arrow.
     *
     * @param activity  The activity
     * @param listener  The showcase listener
     * @param view      The view that showcase will be overlaid on top of it.
     * @param withArrow Indicates whether to draw an arrow towards the view
     * @return A view used to show the showcase, or {@code null} if a drawer is open
     */
    public static ShowcaseView showShowcase(Activity activity,
                                   ShowcaseView.OnShowcaseEventListener listener, View view, int showcaseRadius,
                                   int padding, boolean withArrow) {
        // Returns null while either drawer of MainActivity is open, so callers must handle null.
        if (!canShowShowcase(activity)) {
            return null;
        }

        ShowcaseView.ConfigOptions options = new ShowcaseView.ConfigOptions();
        options.f = false;
        ShowcaseView fancyShowCaseView = ShowcaseView.insertShowcaseView(view, activity, showcaseRadius, padding, options);
        fancyShowCaseView.setOnShowcaseEventListener(listener);

        if (withArrow) {
            int[] location = new int[2];
            // Fills location with the window coordinates of the view's top-left corner.
            view.getLocationInWindow(location);

            // Half-width uses integer division before conversion: x 100 and width 51 give centerX
            // 125.0.
            float centerX = location[0] + view.getWidth() / 2;
            float centerY = location[1] + view.getHeight() / 2;
            // Passes a point offset by 300 on both axes from the center, then the center itself. A
            // center of (125, 400) gives (425, 700, 125, 400).
            float arrowLength = 300;
            fancyShowCaseView.animateGesture(centerX + arrowLength, centerY + arrowLength, centerX, centerY);
        }

        return fancyShowCaseView;
    }

    /**
     * Shows a showcase at the specified location.
     *
     * @param activity The activity
     * @param listener The listener
     * @return A view used to show the showcase, or {@code null} if it could not be shown
     */
    public static ShowcaseView showShowcaseAt(Activity activity,
                                     ShowcaseView.OnShowcaseEventListener listener,
                                     int showcaseRadius, int x, int y) {
        if (!canShowShowcase(activity)) {
            return null;
        }

        ShowcaseView.ConfigOptions options = new ShowcaseView.ConfigOptions();
        options.f = false;
        ShowcaseView fancyShowCaseView = ShowcaseView.insertShowcaseView(showcaseRadius, activity, x, y, options);
        // The result may be null here, and the listener is set only when a view was made.
        if (fancyShowCaseView != null) {
            fancyShowCaseView.setOnShowcaseEventListener(listener);
        }
        return fancyShowCaseView;
    }

    /**
     * Remove the given showcase from its parent.
     *
     * @param fancyShowCaseView the showcase to be removed
     */
    public static void removeShowcase(ShowcaseView fancyShowCaseView) {
        // Removed only when attached to a ViewGroup parent; a null or detached showcase is left
        // alone.
        if (fancyShowCaseView != null && fancyShowCaseView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fancyShowCaseView.getParent()).removeView(fancyShowCaseView);
        }
    }

    /**
     * A null activity, or any activity other than MainActivity, is always allowed.
     */
    private static boolean canShowShowcase(Activity activity) {
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity.isDrawerOpen(Gravity.LEFT) || mainActivity.isDrawerOpen(Gravity.RIGHT)) {
                return false;
            }
        }
        return true;
    }
}
