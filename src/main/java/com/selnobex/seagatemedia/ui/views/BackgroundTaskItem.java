/*
 * Renders one background-task notification row. onFinishInflate caches the icon frame, the icon
 * and the content container. setNotification then lets the notification add its own views into the
 * content container and applies its icon drawables. The notification object therefore decides the
 * row's content, while this view only supplies the places for it to go.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.views.notifications.UINotification;

public class BackgroundTaskItem extends RelativeLayout {

    private FrameLayout iconFrame;

    private ImageView notificationIcon;

    private RelativeLayout notificationContent;

    public BackgroundTaskItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BackgroundTaskItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundTaskItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            iconFrame = (FrameLayout) findViewById(R.id.iconFrame);
            notificationIcon = (ImageView) findViewById(R.id.notificationIcon);
            notificationContent = (RelativeLayout) findViewById(R.id.notificationContent);
        }
    }

    /**
     * This must be called after inflation, because in edit mode or before onFinishInflate the
     * cached views are still null.
     */
    public void setNotification(UINotification notification) {
        notification.addToParentView(getContext(), notificationContent);

        // A zero resource id means no icon background, and then the frame keeps whatever
        // background it already had.
        if (notification.getIconBackground() != 0) {
            iconFrame.setBackgroundResource(notification.getIconBackground());
        }
        notificationIcon
                .setBackgroundResource(notification.getNotificationIcon());
    }
}
