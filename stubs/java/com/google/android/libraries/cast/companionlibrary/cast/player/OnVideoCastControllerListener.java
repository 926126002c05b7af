// Stand-in for the Cast Companion Library's OnVideoCastControllerListener (not served): what a cast controller screen reports.
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.view.View;
import android.widget.SeekBar;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import java.util.List;

public interface OnVideoCastControllerListener {
    void onStopTrackingTouch(SeekBar seekBar);
    void onStartTrackingTouch(SeekBar seekBar);
    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    void onPlayPauseClicked(View v) throws TransientNetworkDisconnectionException, NoConnectionException;
    void onConfigurationChanged();
    void onSkipNextClicked(View v) throws TransientNetworkDisconnectionException, NoConnectionException;
    void onSkipPreviousClicked(View v) throws TransientNetworkDisconnectionException, NoConnectionException;
    void onTracksSelected(List<MediaTrack> tracks);
}
