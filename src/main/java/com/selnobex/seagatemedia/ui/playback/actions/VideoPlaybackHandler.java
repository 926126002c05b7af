/*
 * Turns the generic open and play callbacks of QueueAction into video playback through
 * CastLaunchManager. Every entry point calls refreshData first. The open paths check for
 * Chromecast, or a custom DLNA device with the literal model name; for those they show the queue
 * dialog, otherwise they play directly. The device check reads the fragment's activity, while the
 * loads use the activity field inherited from QueueAction. Unlike the music handler, there is no
 * permission check and no queue-size test.
 */
package com.selnobex.seagatemedia.ui.playback.actions;

import android.app.Activity;

import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;

import java.util.ArrayList;
import java.util.List;

public class VideoPlaybackHandler extends QueueAction {

	@SuppressWarnings("unchecked")
	@Override
	public void open(FileEntry item) {
		playVideoItem((VideoItem) item);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void openMultiple(List itemsList, FileEntry item,
			boolean sameContext) {
		playVideoList(itemsList, (VideoItem) item, sameContext);
	}

	@Override
	public void openFile(FileEntry item) {
		// Opening a file skips the queue dialog and plays the item at once with TRY_TO_PLAY.
		playVideoNow((VideoItem) item);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void playItem(FileEntry item, PlaybackAction mode) {
		playVideoItemWithMode((VideoItem) item, mode);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void playItems(List itemsList, FileEntry item, boolean sameContext,
			PlaybackAction mode) {
		playVideoListWithMode(itemsList, (VideoItem) item, sameContext, mode);
	}

	public VideoPlaybackHandler(DataFragment fragment) {
		super(fragment);
	}

	public VideoPlaybackHandler(Activity activity) {
		super(activity);
	}

	public void playVideoItem(VideoItem item) {
		// Data is refreshed before the cast target is checked and anything is loaded.
		refreshData();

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
			playVideoItemWithMode(item, PlaybackAction.TRY_TO_PLAY);
		}
	}

	public void playVideoList(List<VideoItem> itemsList, VideoItem item,
			boolean sameContext) {
		refreshData();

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
			playVideoListWithMode(itemsList, item, sameContext,
					PlaybackAction.PLAY_PLAYLIST);
		}
	}

	public void playVideoItemWithMode(VideoItem item, PlaybackAction mode) {

		refreshData();
		// ADD_TO_QUEUE loads a one-item playlist with the true flag; every other mode loads the
		// single video from position 0.
		if (PlaybackAction.ADD_TO_QUEUE == mode) {
			List<VideoItem> itemsList = new ArrayList<VideoItem>();
			itemsList.add(item);

			CastLaunchManager.getInstance().loadVideoPlaylist(activity,
					item.getName(), itemsList, true);
		} else {
			CastLaunchManager.getInstance().loadVideo(activity, item, 0);
		}
	}

	public void playVideoNow(VideoItem item) {
		playVideoItemWithMode(item, PlaybackAction.TRY_TO_PLAY);
	}

	public void playVideoListWithMode(List<VideoItem> itemsList, VideoItem item,
			boolean sameContext, PlaybackAction mode) {

		refreshData();
		// startIndex stays 0 unless no item was given, in which case the first current item in the
		// list is used.
		int startIndex = 0;
		if (item == null) {
			startIndex = findStartIndex(itemsList);
			item = itemsList.get(startIndex);
		}
		// PLAY_PLAYLIST on Chromecast or the matching DLNA device loads the playlist with the
		// false flag. It then starts the video controller manually at position 0, telling it
		// whether the target is Chromecast. Other targets load just the start item.
		if (PlaybackAction.PLAY_PLAYLIST == mode) {
			if (CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.CHROMECAST
					|| (CastLaunchManager.getInstance()
							.getConnectSDKManager(fragment.getActivity())
							.isCustomDLNAService() && CastLaunchManager
							.getInstance()
							.getConnectSDKManager(fragment.getActivity())
							.getConnectedDevice().getModelName()
							.equals("AcmeStreamer"))) {
				CastLaunchManager
						.getInstance()
						.loadVideoPlaylist(activity, item.getName(), itemsList, false);
				CastLaunchManager
						.getInstance()
						.manuallyStartVideoController(
								fragment.getActivity(),
								((item == null) ? itemsList.get(startIndex)
										: item),
								0,
								CastLaunchManager.getInstance()
										.getCastingDevice() == ReceiverType.CHROMECAST);
			} else {
				CastLaunchManager
						.getInstance()
						.loadVideo(activity,
								(item == null) ? itemsList.get(startIndex)
										: item, 0);
			}
		} else {
			// Other modes do nothing for an empty list. A single item on a device that cannot play
			// playlists is loaded alone; anything else cancels item autoplay and loads the list as
			// a playlist with the true flag.
			if (itemsList.size() >= 1) {
				if (itemsList.size() == 1
						&& !CastLaunchManager.getInstance().canPlayPlaylist(
								activity)) {
					CastLaunchManager.getInstance().loadVideo(activity, item, 0);
				} else {
					CastLaunchManager.getInstance().cancelItemAutoplaySetting();
					CastLaunchManager.getInstance().loadVideoPlaylist(activity,
							item.getName(), itemsList, true);
				}
			}
		}
	}

	/**
	 * Picks the first item marked as current, not selected as in the music handler, and returns
	 * its index from indexOf, or 0 if none is current.
	 */
	private int findStartIndex(List<VideoItem> itemsList) {
		for (VideoItem item : itemsList) {
			if (item.isCurrentItem()) {
				return itemsList.indexOf(item);
			}
		}
		return 0;
	}

}
