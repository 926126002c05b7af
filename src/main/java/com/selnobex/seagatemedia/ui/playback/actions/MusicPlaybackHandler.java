/*
 * Turns the generic open and play callbacks of QueueAction into audio playback by casting items to
 * AudioFile. The open paths first check the cast target. For Chromecast, or a custom DLNA service
 * whose device model equals the literal in the code, they show the queue dialog; otherwise they
 * call the mode-specific methods directly. Those methods either append to an existing queue
 * through CastLaunchManager, or check the phone permission, bind MusicServiceConnector if needed,
 * queue the items and open NowPlayingActivity.
 */
package com.selnobex.seagatemedia.ui.playback.actions;

import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.ui.activities.NowPlayingActivity;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.queue.QueueManager;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicPlaybackHandler extends QueueAction {

	/** Debug tag. */
	private static final String TAG = "d";

	/**
	 * Each override casts its item to AudioFile, so a different FileEntry type throws
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void open(FileEntry item) {
		playMusicItem((AudioFile) item);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void openMultiple(List itemsList, FileEntry item,
			boolean sameContext) {
		playMusicList(itemsList, (AudioFile) item, sameContext);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void playItem(FileEntry item, PlaybackAction mode) {
		playMusicItemWithMode((AudioFile) item, mode);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void playItems(List itemsList, FileEntry item, boolean sameContext,
			PlaybackAction mode) {
		playMusicListWithMode(itemsList, (AudioFile) item, sameContext, mode);
	}

	public MusicPlaybackHandler(DataFragment fragment) {
		super(fragment);
	}

	public void playMusicItem(AudioFile item) {

		// The queue dialog lets the user choose how the item joins the receiver's queue; other
		// targets play at once with TRY_TO_PLAY.
		if (CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.CHROMECAST
				|| (CastLaunchManager.getInstance()
						.getConnectSDKManager(fragment.getActivity())
						.isCustomDLNAService() && CastLaunchManager
						.getInstance()
						.getConnectSDKManager(fragment.getActivity())
						.getConnectedDevice().getModelName()
						.equals("AcmeStreamer"))) {
			showQueueDialog(true, null, item, false);
		} else {
			playMusicItemWithMode(item, PlaybackAction.TRY_TO_PLAY);
		}
	}

	public void playMusicList(List<AudioFile> itemsList, AudioFile item,
			boolean sameContext) {
		// Same target test as playMusicItem, but the default mode for a list is PLAY_PLAYLIST.
		if (CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.CHROMECAST
				|| (CastLaunchManager.getInstance()
						.getConnectSDKManager(fragment.getActivity())
						.isCustomDLNAService() && CastLaunchManager
						.getInstance()
						.getConnectSDKManager(fragment.getActivity())
						.getConnectedDevice().getModelName()
						.equals("AcmeStreamer"))) {
			showQueueDialog(false, itemsList, item, sameContext);
		} else {
			playMusicListWithMode(itemsList, item, sameContext,
					PlaybackAction.PLAY_PLAYLIST);
		}
	}

	public void playMusicItemWithMode(AudioFile item, PlaybackAction mode) {

		// Add-to-queue wraps the item in a one-element list. If the queue already holds items, the
		// list is loaded as a playlist with the true flag; an empty queue starts normal playback
		// instead.
		if (mode == PlaybackAction.ADD_TO_QUEUE) {

			List<AudioFile> itemsList = new ArrayList<AudioFile>();
			itemsList.add(item);

			// Item autoplay is cancelled before loading, so appending does not start playback by
			// itself.
			CastLaunchManager.getInstance().cancelItemAutoplaySetting();
			if (QueueManager.getInstance().getItemCount() > 0) {
				CastLaunchManager.getInstance().loadMusicPlaylist(
						fragment.getActivity(), item.getName(),
						MediaUtils.buildMediaItem(item), itemsList, true);
			} else {
				startPlayback(item, mode);
			}
		} else {
			// Any other mode runs three checks in turn. An unplayable item gets a toast, and a
			// missing phone permission gets the not-granted toast. Otherwise the service is bound
			// if needed, playback starts and Now Playing opens with the data type.
			if (item.isPlayable()) {
				if (PermissionManager.isPhoneGranted()) {
					// The music service is bound before startPlayback so the playback has a
					// connected service.
					if (!ServiceLocator
							.get(MusicServiceConnector.class).isConnected()) {
						ServiceLocator
								.get(MusicServiceConnector.class).bind();
					}
					startPlayback(item, mode);
					NowPlayingActivity.show(fragment.getActivity(), fragment
							.getDataType().toString());

				} else {
					PermissionManager.showNotGrantedToast(ServiceLocator
							.get(SMApplication.class).getApplicationContext(),
							PermissionGroup.PHONE);
				}
			} else {
				Toast.makeText(fragment.getContext(),
						R.string.actions_play_item_not_playable,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void playMusicListWithMode(List<AudioFile> itemsList,
			AudioFile item, boolean sameContext, PlaybackAction mode) {

		// A null item is replaced by the first selected item, or by index 0 if none is selected;
		// an empty list then makes get throw IndexOutOfBoundsException.
		if (item == null) {
			item = itemsList.get(findStartIndex(itemsList));
		}

		// Adding a playlist to a non-empty queue loads it through CastLaunchManager; with an empty
		// queue it is queued directly.
		if (mode == PlaybackAction.ADD_PLAYLIST_TO_QUEUE) {

			CastLaunchManager.getInstance().cancelItemAutoplaySetting();
			if (QueueManager.getInstance().getItemCount() > 0) {
				CastLaunchManager.getInstance().loadMusicPlaylist(
						fragment.getActivity(), item.getName(),
						MediaUtils.buildMediaItem(item), itemsList, true);
			} else {
				queuePlaylist(itemsList, item, sameContext, mode);
			}

		} else {
			// Unsupported entries are removed from the caller's list itself, e.g. [a,
			// b(unsupported), c] becomes [a, c], and the shortened list is what gets queued.
			Iterator<AudioFile> it = itemsList.iterator();
			while (it.hasNext()) {
				AudioFile next = it.next();
				if (next.isUnsupported()) {
					it.remove();
				}
			}

			if (PermissionManager.isPhoneGranted()) {
				if (itemsList.size() > 0) {
					// If the chosen item was filtered out, the start item is picked again from the
					// remaining list.
					if (item.isUnsupported()) {
						item = itemsList.get(findStartIndex(itemsList));
					}
					if (!ServiceLocator
							.get(MusicServiceConnector.class).isConnected()) {
						ServiceLocator
								.get(MusicServiceConnector.class).bind();
					}
					queuePlaylist(itemsList, item, sameContext, mode);

					MediaInfo mediaInfo = CastLaunchManager.getInstance()
							.getLastKnownMediaInfo();
					// State 3 is assumed when no media info is known
					int playerState = (mediaInfo != null ? mediaInfo
							.getMetadata().getMediaType() : 3);
					// With known media info, the playlist is loaded on the receiver and Now
					// Playing shown only for more than one item. Without media info, Now Playing
					// is shown directly.
					if (playerState != 3) {
						if (itemsList.size() > 1) {
							CastLaunchManager.getInstance()
									.loadMusicPlaylist(fragment.getActivity(),
											item.getName(),
											MediaUtils.buildMediaItem(item),
											itemsList, true);
							NowPlayingActivity.show(fragment.getActivity());
						}
					} else {
						NowPlayingActivity.show(fragment.getActivity());
					}

					// For any target other than Chromecast, the start item is also loaded on its
					// own from position 0 and Now Playing is shown.
					if (CastLaunchManager.getInstance().getCastingDevice() != ReceiverType.CHROMECAST) {
						CastLaunchManager
								.getInstance()
								.loadMusic(fragment.getActivity(),
										MediaUtils.buildMediaItem(item), 0);
						NowPlayingActivity.show(fragment.getActivity());
					}
				} else {
					Toast.makeText(fragment.getActivity(),
							R.string.no_items_supported, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				PermissionManager.showNotGrantedToast(ServiceLocator
						.get(SMApplication.class).getApplicationContext(),
						PermissionGroup.PHONE);
			}
		}
	}

	/**
	 * Returns the index of the first selected item, found again with indexOf, or 0 when nothing is
	 * selected.
	 */
	private int findStartIndex(List<AudioFile> itemsList) {
		for (AudioFile item : itemsList) {
			if (item.isSelected()) {
				return itemsList.indexOf(item);
			}
		}
		return 0;
	}

}
