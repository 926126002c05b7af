// Stand-in for the Cast Companion Library's VideoMediaRouteControllerDialog (not served): the route controller dialog with a media panel.
package com.google.android.libraries.cast.companionlibrary.cast.dialog.video;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.view.View;

public class VideoMediaRouteControllerDialog extends MediaRouteControllerDialog {
    public VideoMediaRouteControllerDialog(Context context) { super(context); }

    public VideoMediaRouteControllerDialog(Context context, int theme) { super(context, theme); }

    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        return getLayoutInflater().inflate(com.connectsdk.R.layout.custom_media_route_controller_controls_dialog, null);
    }
}
