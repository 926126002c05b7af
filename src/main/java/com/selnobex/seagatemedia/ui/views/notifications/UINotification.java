package com.selnobex.seagatemedia.ui.views.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;

/**
 * Notification abstraction layer.
 */
public abstract class UINotification {

    /** Represents wrapped application NOTIFICATION item. */
    protected Alert appNotification;

    /** Defines whether the notification may be dismissed by the user. */
    protected boolean isDismissable;

    /**
     * This stays null until addToParentView() runs.
     */
    protected View inflatedView;

    /**
     * Wraps the given application notification.
     *
     * @param aNotification
     *            Notification to wrap up for the UI purpose.
     */
    protected UINotification(Alert aNotification) {
        // There is no null check here. getIconBackground() and subclasses dereference this later.
        appNotification = aNotification;
    }

    /**
     * Returns the layout resource which is inflated to display this
     * notification.
     *
     * @return The ID of the layout.
     */
    public abstract int getNotificationLayout();

    /**
     * Use for inflated layout decoration references or listeners assignation.
     *
     * @param inflatedView
     *            The view created from {@link #getNotificationLayout()}
     *            reference in the same container which is used to display
     *            notification.
     */
    public void decorateInflatedView(View inflatedView) {

    }

    /**
     * Returns icon id connected with Notification type.
     *
     * @return The ID of the icon.
     */
    public abstract int getNotificationIcon();

    /**
     * Sets flag defining whether notification view should be closable by the
     * user.
     *
     * @param isDismissble
     *            Set whether the notification view defined by layout should
     *            have removal button visible
     */
    public void setDismissable(boolean isDismissble) {
        isDismissable = isDismissble;
    }

    /**
     * Gets flag defining whether notification view should be closable by the
     * user.
     *
     * @return Whether notification is dismissable.
     */
    public boolean isDismissable() {
        return isDismissable;
    }

    /**
     * Gets the color for the icon background, which depends on the level of
     * the wrapped notification.
     *
     * @return The color to use for this notification's icon's resource; 0 for
     *         an unknown level.
     */
    public int getIconBackground() {
        // A null level throws NullPointerException in this enum switch. A level not listed here
        // returns 0, which is not a valid color resource.
        switch (appNotification.getLevel()) {
            case CRITICAL: {
                return R.color.notification_critical;
            }
            case WARNING: {
                return R.color.notification_warning;
            }
            case INFO: {
                return R.color.notification_info;
            }
            case COMPULSORY: {
                return R.color.notification_compulsutory;
            }
            case TRIVIAL: {
                return R.color.notification_trivial;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * @return wrapper Notification contained and used by this instance of UI
     *         notification.
     */
    public Alert getAppNotification() {
        return appNotification;
    }

    /**
     * Inflates appropriate layout view after the instance is created and add it
     * to container.
     *
     * @param context
     *            The context used to inflate the layout.
     * @param container
     *            To which add the inflated view.
     */
    public void addToParentView(Context context, ViewGroup container) {
        // Because a container is passed, the layout is attached to it and the container itself is
        // returned. Later findViewById calls therefore search the whole container.
        inflatedView = LayoutInflater.from(context).inflate(getNotificationLayout(), container);
        // Decoration runs only after inflation, so subclasses can look up views from their layout.
        decorateInflatedView(inflatedView);
    }

}
