/*
 * Plays a list of video items full screen in an ExoPlayer view and keeps the position across pause
 * and resume. The static show methods build the launch intent, and onCreate reads its action in
 * prepareVideoItems to fill the shared playlist, either at once from a stored selection or later
 * in onTemplateChanged when loaded items arrive. Because onPause saves the current index and
 * position and then releases the player, onStart and onResume build a new player, re-add the list
 * and resume at the saved point. Headset unplug and phone call state pause playback through
 * listeners that are registered in onStart and removed in onDestroy.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ui.PlayerView;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.receivers.HeadsetIntentReceiver;
import com.selnobex.seagatemedia.business.service.AlbumCallbackRegistry;
import com.selnobex.seagatemedia.business.service.ItemSelection;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.player.CallStateWatcher;
import com.selnobex.seagatemedia.player.MediaTitleListener;
import com.selnobex.seagatemedia.player.PlayerManager;
import com.selnobex.seagatemedia.player.VideoPausable;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.ui.dialogs.CustomActionDialog;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;

/**
 * Exoplayer 2.x activity.
 */

public class VideoExoPlayerActivity extends BaseActivity implements MediaTitleListener {

    /**
     * VIEW.
     */
    public static final String ACTION_VIEW = "com.google.android.exoplayer.action.VIEW";
    /**
     * SEARCH VIEW.
     */
    public static final String ACTION_SEARCH_VIEW =
            "com.google.android.exoplayer.action.search.VIEW";

    /**
     * Static, so it is shared by every instance and keeps its items after the activity finishes
     * until clearVideoList empties it.
     */
    private static final ArrayList<VideoItem> playList = new ArrayList<>();
    private PlayerView localPlayerView;
    private PlayerManager playerManager;
    /**
     * Index into playList of the item to play; -1 when indexOf found no match.
     */
    private int mediaItemPosition;
    /**
     * Saved playback position; onCreate sets it to a sentinel that means nothing has played yet,
     * onPause overwrites it and onResume resumes only when it differs from that sentinel.
     */
    private long currentVideoPosition;
    private CallStateWatcher phoneCallListener;
    private ProgressBar bufferingProgressBar;
    private HeadsetIntentReceiver mHeadsetReceiver;
    private VideoPausable mHandlerHeadsetChange;
    /**
     * The next-item or unsupported-format dialog; kept so the lifecycle methods can tell whether
     * it is showing and hold playback paused behind it.
     */
    private CustomActionDialog dialog;

    /**
     * Show the video player starting with the given item.
     *
     * @param context App context.
     * @param view    VideoItem item.
     * @param bundle  Bundle with info.
     */
    public static void show(Context context, VideoItem view, Bundle bundle) {
        // The caller's bundle goes in first, so prepareVideoItems can later find the data type and
        // sorting keys in the extras.
        Intent intent = new Intent(context, VideoExoPlayerActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("dataItemToStartWith", view);
        intent.setAction(ACTION_VIEW);
        context.startActivity(intent);
    }

    /**
     * Show the video player starting with the given item.
     *
     * @param context App context.
     * @param view    VideoItem item.
     */
    public static void show(Context context, VideoItem view) {
        Intent intent = new Intent(context, VideoExoPlayerActivity.class);
        intent.putExtra("dataItemToStartWith", view);
        intent.setAction(ACTION_VIEW);
        context.startActivity(intent);
    }

    /**
     * Show search activity.
     *
     * @param context      App context.
     * @param playlistId Current playlist selection.
     */
    public static void show(Context context, Integer playlistId) {
        // The playlist id is looked up in AlbumCallbackRegistry by prepareVideoItems on the search
        // action path.
        Intent intent = new Intent(context, VideoExoPlayerActivity.class);
        intent.putExtra("currentPlaylistId", playlistId);
        intent.setAction(ACTION_SEARCH_VIEW);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (playerManager == null) {

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setBackgroundDrawable(
                        getResources().getDrawable(R.color.transparent_white_hex_3));
            }

            if (!PermissionManager.isPhoneGranted()) {
                onMandatoryPermissionRequired(PermissionGroup.PHONE);
            }
            setContentView(R.layout.video_exoplayer_layout);

            localPlayerView = (PlayerView) findViewById(R.id.local_player_view);
            localPlayerView.requestFocus();
            bufferingProgressBar = (ProgressBar) findViewById(R.id.bufferingProgressBar);


            // Sentinel for no saved position, which lets onTemplateChanged and onStart start
            // playback from the beginning of the chosen item.
            currentVideoPosition = -9223372036854775807L;

            // Sent with false while the video screen is in front; onPause and onDestroy send true.
            setMusicServiceAudioFocus(false);

            prepareVideoItems(getIntent());

        }
    }

    @SuppressWarnings("squid:S1764")

    @Override
    public void onResume() {
        super.onResume();

        // A return from pause finds the player released by onPause, so it is rebuilt here and the
        // call listener is registered again with the new manager.
        setMusicServiceAudioFocus(false);

        if (playerManager == null) {
            initializePlayer();
            if (playList.size() > 0) {
                playerManager.addItems(playList);
            }
            registerIncomingCallListener();
        }
        if (playerManager != null) {
            // Only act on a real saved position; on first start playback is begun by
            // onTemplateChanged or onStart instead.
            if (currentVideoPosition != -9223372036854775807L) {
                if (dialog != null && dialog.isVisible()) {
                    playerManager.pause();
                } else {
                    // A static flag set outside this class; when it is set, the saved item is
                    // offered through the dialog and left paused instead of resuming on its own,
                    // and the flag is cleared so this happens once.
                    if (PlayerManager.externalPlayback) {
                        if (mediaItemPosition != -1) {
                            playerManager.setCurrentIndex(mediaItemPosition);
                            // Passing -1 as the extra message makes this the next-file form, so it
                            // appears only if another item follows; otherwise the activity
                            // finishes.
                            showNextOrUnsupportedFormatDialog(R.string.play, -1,
                                    playList.get(mediaItemPosition).getTitle(), false);

                            playerManager.pause();
                        }
                        PlayerManager.externalPlayback = false;
                    } else {
                        // Example: paused at index 2, position 45000, so the new player seeks back
                        // to item 2 at that position.
                        playerManager.playAtPosition(mediaItemPosition, currentVideoPosition);
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The view action only requests data here; its playlist is filled in onTemplateChanged. The
     * search action fills it at once. Any other action closes the screen.
     */
    private void prepareVideoItems(Intent intent) {
        if (intent != null) {
            String stringAction = intent.getAction();
            Bundle emptyBundle = getUiTemplateTags();
            if (ACTION_VIEW.equals(stringAction)) {
                DocumentLists documentLists = (DocumentLists) emptyBundle.getSerializable(
                        getString(R.string.param_template_loaded_items));
                if (documentLists != null) {
                    Bundle bundle = (getIntent().getExtras() != null) ? getIntent().getExtras()
                            : new Bundle();
                    // Both the data type and sorting keys must come with the intent before the
                    // current data is requested again with the cache forced on.
                    boolean containsFlags = bundle.containsKey(getString(
                            R.string.param_current_data_type)) && bundle.containsKey(getString(
                            R.string.param_current_sorting));

                    if (containsFlags) {
                        bundle.putBoolean(getString(R.string.param_force_enable_cache), true);
                        dispatchUiEvent(BusEvents.UiEvent.UI_CURRENT_DATA_NEEDED, bundle);
                    }
                }
            } else if (ACTION_SEARCH_VIEW.equals(stringAction)) {
                // -1 when the extra is absent; what getSelection returns for that id decides
                // whether anything is added.
                int eventId = getIntent().getIntExtra("currentPlaylistId", -1);
                ItemSelection albumSelection = ServiceLocator.get(AlbumCallbackRegistry.class)
                        .getSelection(eventId);

                if (albumSelection != null) {
                    // The items are appended to the static list without clearing it first.
                    for (int i = 0; i < albumSelection.getItems().size(); i++) {
                        playList.add((VideoItem) albumSelection.getItems().get(i));
                    }
                    // indexOf uses equals, so the primary item must equal an entry in the list;
                    // otherwise the index is -1 and no item is chosen.
                    mediaItemPosition = playList.indexOf(albumSelection.getPrimary());
                }
            } else {
                finish();
            }
        }
    }


    @Override
    public void dispatchUiEvent(BusEvents.UiEvent event, Bundle params) {
        super.dispatchUiEvent(event, params);
    }

    @Override
    protected void onTemplateChanged(Bundle emptyBundle) {
        // Both keys are needed: the loaded items and the current data type.
        if (emptyBundle.containsKey(getString(R.string.param_template_loaded_items))
                && emptyBundle.containsKey(getString(R.string.param_current_data_type))) {
            DocumentLists documentLists = (DocumentLists) emptyBundle.getSerializable(
                    getString(R.string.param_template_loaded_items));
            if (documentLists != null) {
                // Every template publish re-sends the loaded items, so once the list is filled
                // later ones are ignored; replaying them would restart the video.
                if (playList.size() > 0) {
                    if (!playList.contains(documentLists.getItems())) {
                        return;
                    }
                }
                playList.clear();
                playList.addAll(documentLists.getItems());

                // The start item is the one passed as dataItemToStartWith to show; -1 if it
                // matches no loaded item.
                mediaItemPosition = playList.indexOf(
                        getIntent().getSerializableExtra("dataItemToStartWith"));
                // Expects the player to exist already, as onStart builds it before template events
                // are handled.
                playerManager.addItems(playList);
                // Playback starts here only on first load; after a pause the saved position is
                // resumed by onResume instead.
                if (mediaItemPosition != -1 && currentVideoPosition
                        == -9223372036854775807L) {
                    playerManager.playAtPosition(mediaItemPosition, currentVideoPosition);
                }
                if (mediaItemPosition != -1) {
                    markSuccessfulPlay(playList.get(mediaItemPosition));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onPause releases and nulls the player, so a return through onStart builds a fresh
        // one here before items are re-added.
        if (playerManager == null) {
            initializePlayer();
        }
        // Items are re-added to each new player, because the release in onPause discards the ones
        // it held.
        if (playList != null && playList.size() > 0) {
            playerManager.addItems(playList);
            if (mediaItemPosition != -1 && currentVideoPosition == -9223372036854775807L) {
                playerManager.playAtPosition(mediaItemPosition, currentVideoPosition);
                markSuccessfulPlay(playList.get(mediaItemPosition));
            } else if (dialog != null && dialog.isVisible()) {
                playerManager.pause();
            }
        }
        // The handler must exist before the receiver is registered, since the receiver is built
        // around it.
        createHandlerHeadsetChange();
        registerHeadsetReceiver();
        registerIncomingCallListener();
    }

    /**
     * Records the item as played in the video section, but only for remote items or for album
     * members when the source can play playlists or albums.
     */
    private void markSuccessfulPlay(VideoItem videoItem) {
        boolean partOfAlbum = MediaUtils2.isPartOfAlbum(videoItem);
        boolean canPlayPlaylist =
                ServiceLocator.get(BusinessManager.class).sourceHelper.canPlayPlaylist();
        boolean canPlayAlbum =
                ServiceLocator.get(BusinessManager.class).sourceHelper.canPlayAlbum();
        if (((canPlayPlaylist || canPlayAlbum) && partOfAlbum) || !videoItem.isLocal()) {
            // The id comes from the item at mediaItemPosition and the title from the argument;
            // both callers pass that same item.
            VideoItem currentVideoItem = playList.get(mediaItemPosition);
            ServiceLocator.get(BusinessManager.class).uiStateController.markPlayed(
                    ContentSection.VIDEO, currentVideoItem.getId(),
                    videoItem.getTitle());
        }
    }

    private void initializePlayer() {
        playerManager = PlayerManager.create(this, localPlayerView, bufferingProgressBar, this);
    }

    /**
     * Gives other code a way to empty the shared static list, which this activity never clears on
     * exit.
     */
    public static void clearVideoList() {
        playList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerManager != null) {
            // Marks the position as no longer the first-start sentinel before the player is
            // released.
            currentVideoPosition = -1L;
            playerManager.release();
            playerManager = null;
        }

        setMusicServiceAudioFocus(true);
        unregisterHeadsetReceiver();
        unregisterIncomingCallListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        setMusicServiceAudioFocus(true);
        if (playerManager != null) {
            // Index and position are read before release, since the manager is dropped afterward
            // and onResume needs both to resume.
            currentVideoPosition = playerManager.getCurrentPosition();
            mediaItemPosition = playerManager.getCurrentIndex();
            playerManager.release();
            playerManager = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the screen directly and returns false; other keys go to the player when one
        // exists.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return playerManager != null ? playerManager.dispatchKey(event) :
                super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMediaTitleChanged(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The null check keeps the receiver from being registered twice when onStart runs again.
     */
    private synchronized void registerHeadsetReceiver() {
        if (mHeadsetReceiver == null) {
            IntentFilter headSetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            mHeadsetReceiver = new HeadsetIntentReceiver(mHandlerHeadsetChange);
            this.registerReceiver(mHeadsetReceiver, headSetFilter);
        }
    }

    private synchronized void unregisterHeadsetReceiver() {
        if (mHeadsetReceiver != null) {
            this.unregisterReceiver(mHeadsetReceiver);
            mHeadsetReceiver = null;
        }
    }

    /**
     * Description: handler that will pause playback by catching the
     * mHandlerHeadsetChange message.
     */

    public void createHandlerHeadsetChange() {
        // Passed to the headset receiver; it pauses only while a player exists, so an event after
        // release does nothing.
        mHandlerHeadsetChange = new VideoPausable() {
            @Override
            public void pauseVideo() {
                if (playerManager != null) {
                    playerManager.pausePlayer();
                }

            }
        };
    }

    private void registerIncomingCallListener() {
        // Stops the old listener first, so no watcher bound to a released manager keeps receiving
        // call states.
        unregisterIncomingCallListener();
        // The watcher keeps the manager passed at this moment, which is why it is rebuilt whenever
        // a new player is made.
        phoneCallListener = new CallStateWatcher(playerManager);

        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterIncomingCallListener() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && phoneCallListener != null) {
            telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Show next file or unsupported format dialog.
     *
     * @param oventMessage  Main message.
     * @param eventExtra   Extra message.
     * @param subtitleText The title of the file that is being played.
     * @param hideEverythingMode Flag.
     */
    public void showNextOrUnsupportedFormatDialog(int oventMessage, int eventExtra,
                                                  String subtitleText, boolean hideEverythingMode) {
        // Unsupported-format form: an extra message id other than -1 and a non-empty subtitle.
        // subtitleText is used only in this test and is not shown.
        boolean unsupportedDialog = eventExtra != -1 && !TextUtils.isEmpty(subtitleText);
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }
        // With neither an error to show nor a next item, there is nothing to ask, so the screen
        // closes.
        if (unsupportedDialog || playerManager.hasNext()) {
            dialog = CustomActionDialog.newInstance(getString(oventMessage), getString(R.string.done),
                    getString(R.string.next));
            if (unsupportedDialog) {
                dialog.setContentMessage(getText(eventExtra).toString());
            }
            dialog.setAffirmativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            // The second button gets a listener only when a next item exists; it restores the
            // controls and advances the player.
            if (playerManager.hasNext()) {
                dialog.setDismissiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        localPlayerView.setUseController(true);
                        playerManager.advance(true, null);
                    }
                });
            }

            // Size the dialog for landscape mode.
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                // Example: a landscape width of 1920 gives 1920 / 1.9 = 1010.5, cast down to 1010,
                // which is passed to setExtraFlags.
                int e = size.x;
                dialog.setExtraFlags((int) ((double) e / 1.9));
            }
            dialog.show(getFragmentManager(), CustomActionDialog.TAG);
        } else {
            finish();
        }
    }

    private void onMandatoryPermissionRequired(PermissionGroup permissionGroup) {
        // Phone permission is mandatory for this screen; close the UI if it is missing.
        ServiceLocator.<PermissionManager>get(PermissionManager.class).shouldAskForPermission(this, permissionGroup);
        // Finishes right after asking, whatever the answer; onCreate still goes on to set up the
        // layout.
        finish();
    }

    private void setMusicServiceAudioFocus(boolean isFocused) {
        // Nothing is sent unless the music service is connected.
        if (ServiceLocator.get(MusicServiceConnector.class).isConnected()) {
            Intent musicService =
                    new Intent(VideoExoPlayerActivity.this, MusicPlaybackService.class);
            musicService.putExtra("extra_action", isFocused ? 50006 : 50005);
            startService(musicService);
        }
    }
}
