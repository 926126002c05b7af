/*
 * Always-dismissable now-playing notification built from the alert's ServiceArgument, which
 * supplies the play state for the icon and the track title and artist for the view.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.view.View;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.ServiceArgument;

public class NowPlayingNotification extends UINotification {

    private ServiceArgument details;

    public NowPlayingNotification(Alert alert) {
        super(alert);

        details = (ServiceArgument) alert.getDetails();
        setDismissable(true);

    }

    @Override
    public int getNotificationIcon() {
        // The icon is chosen on every call from the current flag: the play icon when enabled, the
        // pause icon otherwise.
        return (details.isEnabled() ? R.drawable.icon_play_white : R.drawable.icon_pause_white);
    }


    @Override
    public void decorateInflatedView(View notificationView) {
        // Base decoration runs first, then the title and detail views are overwritten with the
        // track title and artist.
        super.decorateInflatedView(notificationView);

        TextView notificationHeader = (TextView) notificationView.findViewById(R.id.notificationTitle);
        TextView notificationDetails = (TextView) notificationView.findViewById(R.id.notificationDetail);

        notificationHeader.setText(details.getService().getTitle());
        notificationDetails.setText(details.getService().getArtist());
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_now_playing;
    }
}
