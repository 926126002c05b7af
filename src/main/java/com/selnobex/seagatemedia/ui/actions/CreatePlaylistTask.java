/*
 * Sends a request that creates a music or photo playlist from the names of the selected entries,
 * then reports the outcome on the current screen. perform goes through createPlaylist, which
 * gathers the names and passes them, with the type, name and public flag from the setters, to
 * createPlaylistTask. That method picks the request class, attaches a listener and starts the
 * request asynchronously. Success shows a toast and requests a UI refresh, a same-name error
 * reopens the playlist details dialog, and other errors or timeouts show a failure toast. The
 * setters must be called before perform, because the fields are only read when it runs.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.data.request.ApiErrorCode;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.CreatePlaylistRequest;
import com.selnobex.seagatemedia.data.request2.CreatePhotoPlaylistRequest;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.dialogs.PlaylistDetailsDialog;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class CreatePlaylistTask extends FileOperation {
    private final static String logTag = "e";
    /**
     * Chooses both the request class and the toast texts; only MUSIC_PLAYLISTS and PHOTO_PLAYLISTS
     * lead to a request being sent.
     */
    private ContentListType playlistType;
    private boolean isPublic;
    private String playlistName;

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setPlaylistName(String aPlaylistName) {
        playlistName = aPlaylistName;
    }

    public void setPlaylistType(ContentListType aPlaylistType) {
        playlistType = aPlaylistType;
    }

    @Override
    protected void perform() {
        createPlaylist();
    }

    private void createPlaylistTask(final ContentListType aType,
                                    final List<String> aList, final String aPlaylistName,
                                    boolean aIsPublic ) {

        ApiRequest<ApiResponse> anApiRequest = null;

        // playlistType must be set before perform, since switching on a null enum throws
        // NullPointerException; any other type leaves the request null, so nothing is sent and no
        // toast follows.
        switch (aType) {
            case MUSIC_PLAYLISTS:
                anApiRequest = new CreatePlaylistRequest(aList, aPlaylistName, aIsPublic);
                break;
            case PHOTO_PLAYLISTS:
                anApiRequest = new CreatePhotoPlaylistRequest(aList, aPlaylistName, aIsPublic);
                break;
        }

        if (anApiRequest != null) {
            // The listener casts each result object to ApiResponse and posts all UI work through
            // runOnUiThread, so it does not depend on which thread the request layer calls back
            // on.
            anApiRequest.addListener(new ResponseListener2() {
                @Override
                public void error(int aRequestCode, Object result) {
                    onError(aRequestCode, (ApiResponse)result);
                }

                @Override
                public void onResponseReceived(int aRequestCode, Object results) {
                    onPlaylistCreated(aRequestCode, (ApiResponse)results);

                }
                @Override
                public void timeout(int aRequestCode, Object result) {
                    onTimeout(aRequestCode, (ApiResponse)result);

                }
                // The message starts as the slideshow text and switches to the playlist text for
                // music; the name is formatted into it, so a name of "Trip" fills the string's
                // placeholder with "Trip".
                public void onPlaylistCreated(int aRequestCode, ApiResponse results) {
                    AppLogger.getInstance().logWithTag(logTag, Level.SEVERE, "playlist created"
                    );
                    final Activity activity = BaseActivity.getCurrentScreen();
                    // With no current screen, neither the toast nor the refresh request happens.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String toastMessage = activity.getString(R.string.slideshow_create_success);
                                if (ContentListType.MUSIC_PLAYLISTS.equals(aType)) {
                                    toastMessage = activity.getString(R.string.playlist_create_success);
                                }
                                toastMessage = String.format(toastMessage, aPlaylistName);
                                Toast toast = Toast.makeText(activity.getApplicationContext(),
                                        toastMessage, Toast.LENGTH_LONG);
                                toast.show();
                                ServiceLocator.get(BusinessManager.class)
                                        .uiStateController.requestRefreshAny();
                            }
                        });
                    }
                }

                // A timeout gets the same failure toast as a generic error.
                public void onTimeout(int aRequestCode, final ApiResponse results) {
                    AppLogger.getInstance().logWithTag(logTag, Level.SEVERE,
                            "Can't create playlist. Timeout");
                    showFailureToast();
                }

                public void onError(int aRequestCode, ApiResponse results) {
                    AppLogger.getInstance().logWithTag(logTag, Level.SEVERE,
                            "Can't create playlist. Error");
                    // Only PLAYLIST_WITH_SAME_NAME leads to the dialog; a null response or a null
                    // error code falls back to the failure toast.
                    if ((results != null) && (results.getApiError()) != null
                            && (results.getApiError()
                            == ApiErrorCode.PLAYLIST_WITH_SAME_NAME)) {
                        showAlreadyExistsDialog();
                    } else {
                        showFailureToast();
                    }
                }
            });
            // Returns at once; the outcome is known only through the listener callbacks.
            anApiRequest.executeTaskAsync();
        }
    }

    /**
     * Uses getName, not the path, keeping the order of selectedItems; an empty selection still
     * sends a request with an empty list.
     */
    private void createPlaylist() {
        AppLogger.getInstance().logWithTag(logTag, Level.WARNING,
                "do creating " + playlistType + " request");
        List<String> aList = new ArrayList<String>();
        for (FileEntry aFile : selectedItems) {
            aList.add(aFile.getName());
        }
        createPlaylistTask(playlistType, aList, playlistName, isPublic);
    }

    /**
     * Reopens the details dialog with an empty name and the same selection so another name can be
     * entered; the photo flag comes from playlistType.
     */
    private void showAlreadyExistsDialog() {
        AppLogger.getInstance().logWithTag(logTag, Level.WARNING,
                "Playlist file already exists with name: " + playlistName);
        final FragmentActivity activity = BaseActivity.getCurrentScreen();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                PlaylistDetailsDialog aDialog = PlaylistDetailsDialog.newInstance("", false,
                        ContentListType.PHOTO_PLAYLISTS == playlistType,
                        activity);
                    aDialog.setSelectedItems(selectedItems);
                    aDialog.show(activity.getSupportFragmentManager(),
                            PlaylistDetailsDialog.TAG);
                }
            });
        }
    }

    /**
     * The failure text is chosen the same way as the success text, slideshow by default and
     * playlist for music.
     */
    private void showFailureToast() {
        AppLogger.getInstance().logWithTag(logTag, Level.SEVERE,
                "Can't create playlist - request failed");
        final Activity activity = BaseActivity.getCurrentScreen();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String toastMessage = activity.getString(R.string.slideshow_failed);
                    if (ContentListType.MUSIC_PLAYLISTS.equals(playlistType)) {
                        toastMessage = activity.getString(R.string.playlist_failed);
                    }
                    toastMessage = String.format(toastMessage, playlistName);
                    Toast toast = Toast.makeText(activity.getApplicationContext(),
                            toastMessage, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }

    /**
     * Overrides FileOperation directly with the same result BaseTask gives.
     */
    @Override
    public boolean runsInBackground() {
        return true;
    }
}
