/*
 * Renders one UINotification as a list row and lets the user dismiss it. Child views are looked up
 * once in onFinishInflate, so setNotification can only work after inflation. setNotification
 * resets the row to full opacity and lets the notification add its own content into
 * notificationContent. It then sets the icon and, for dismissable notifications, wires the remove
 * button. A click on remove packs the underlying app notification into a Bundle and sends
 * UI_NOTIFICATION_REMOVED to the current screen, after a fade-out on API 12 and up and at once on
 * older versions.
 */
package com.selnobex.seagatemedia.ui.views;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.views.notifications.UINotification;

import java.util.logging.Level;

public class NotificationItem  extends RelativeLayout {

    /**
     * Tag used for the warning logged when no current screen exists at the end of the fade.
     */
    private final String TAG = NotificationItem.class.getSimpleName();

    /**
     * These child views are bound in onFinishInflate and stay null when the view is shown in edit
     * mode.
     */
    private FrameLayout iconFrame;
    private ImageView notificationIcon;
    private RelativeLayout notificationContent;
    private ImageButton notificationRemoveButton;

    public NotificationItem(Context context) {
        super(context);
    }

    public NotificationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor preview has no real resources or app state, so binding is skipped
        // there.
        if (isInEditMode()) {
            return;
        }
        iconFrame = (FrameLayout) findViewById(R.id.iconFrame);
        notificationIcon = (ImageView) findViewById(R.id.notificationIcon);
        notificationContent = (RelativeLayout) findViewById(R.id.notificationContent);
        notificationRemoveButton = (ImageButton) findViewById(R.id.buttonRemove);
    }

    public void setNotification(final UINotification notification) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // The dismiss fade leaves the view at alpha 0, so alpha is restored here before the
            // row is filled again.
            setAlpha(1.0f);
        }

        // The notification builds its own content inside notificationContent, using this view's
        // Context.
        notification.addToParentView(getContext(), notificationContent);

        // A background id of 0 is treated as no background, and the frame keeps whatever
        // background it already has.
        if (notification.getIconBackground() != 0) {
            iconFrame.setBackgroundResource(notification.getIconBackground());
        }

        notificationIcon.setBackgroundResource(notification.getNotificationIcon());

        // For a notification that can't be dismissed, the button is hidden.
        if (notification.isDismissable()) {
            notificationRemoveButton.setVisibility(VISIBLE);
            notificationRemoveButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The Bundle is built before any animation so the end callback can send the
                    // same object; its key is the string resource param_notification_removed.
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable(v.getResources().getString(R.string.param_notification_removed),
                            notification.getAppNotification());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        // Fades the whole row to alpha 0 over 500 ms, and the removal event is
                        // sent only from onAnimationEnd.
                        animate().setDuration(500).alpha(0).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animator arg0) {
                                // getCurrentScreen can return null, for example between screens;
                                // in that case a warning is logged and no event is sent.
                                if (BaseActivity.getCurrentScreen() != null) {
                                    BaseActivity.getCurrentScreen()
                                            .dispatchUiEvent(BusEvents.UiEvent.UI_NOTIFICATION_REMOVED, bundle);
                                } else {
                                    AppLogger.getInstance().logWithTag(TAG, Level.WARNING,
                                                    "BaseActivity.getCurrentScreen() was null");
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator arg0) {
                            }
                        });
                    } else {
                        // Without property animation the removal event is sent immediately, with
                        // no fade.
                        BaseActivity.getCurrentScreen()
                                    .dispatchUiEvent(BusEvents.UiEvent.UI_NOTIFICATION_REMOVED, bundle);
                    }
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            notificationRemoveButton.setVisibility(GONE);
        }
    }
}
