// Stand-in for the Cast Companion Library's VideoCastControllerActivity (not served): the full-screen cast controller: the media title, a
// play/pause button and a stop button, driving the stand-in Chromecast through the cast manager.
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

public class VideoCastControllerActivity extends AppCompatActivity {
    protected TextView titleView;
    protected Button playPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        playPause = new Button(this);
        Button stop = new Button(this);
        stop.setText("Stop");
        root.addView(titleView);
        root.addView(playPause);
        root.addView(stop);
        setContentView(root);
        Bundle extras = getIntent().getExtras();
        MediaInfo media = extras != null ? Utils.bundleToMediaInfo(extras.getBundle("media")) : null;
        if (media != null && media.getMetadata() != null) titleView.setText(media.getMetadata().getString("com.google.android.gms.cast.metadata.TITLE"));
        final VideoCastManager manager = VideoCastManager.getInstance();
        try {
            if (media != null && extras.getBoolean("shouldStart")) manager.loadMedia(media, true, extras.getInt("startPoint", 0));
        } catch (Exception e) {
            finish();
            return;
        }
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (manager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING) manager.pause(); else manager.play();
                } catch (Exception ignored) {
                }
                updatePlayPause();
            }
        });
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    manager.stop();
                } catch (Exception ignored) {
                }
                finish();
            }
        });
        updatePlayPause();
    }

    protected void updatePlayPause() {
        playPause.setText(VideoCastManager.getInstance().getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING ? "Pause" : "Play");
    }
}
