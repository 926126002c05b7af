/*
 * Runs an automatic image slide show inside a layout that must be hosted by SlideShowActivity. A
 * static playlist, which can be assembled from named groups, a current play position and a queue
 * of shuffled indices are shared by every instance and feed the gallery pager of the child
 * SlideShowGalleryLayout. Advancing is a chain: a one-shot pause timer fires after the slide
 * duration, startSlideShow picks the next position, startImagePreLoad asks the image cache for
 * that path, and SingleImageLoadListener selects the image once it has loaded or skips ahead when
 * loading fails. Events from the EventDispatcher arrive in handleMessage and stop, restart or
 * reconfigure that chain. init, run from onFinishInflate, must come first, because it sets the
 * handler, the dispatcher and the gallery reference that later calls use.
 */
package com.selnobex.seagatemedia.ui.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.library.imagezoom.ImageViewTouch;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.selnobex.cache.image.OnCompleteListener;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.actions.ActionFactory;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.adapters.GalleryPagerAdapter;
import com.selnobex.seagatemedia.ui.enums.TransitionType;
import com.selnobex.seagatemedia.ui.fragments.SlideshowOptionsFragment;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

public class SlideShowContentLayout extends RelativeLayout
        implements Handler.Callback, SlideShowItemLayout.LargeImageLoadedCallback {

    /**
     * Slide durations in seconds, indexed by the slide timing preference in
     * getCurrentAnimationDuration. Index 2, for example, gives 5 seconds, and the preference must
     * stay within 0 to 5.
     */
    public static final long[] TIMING_VALUES = {2, 3, 5, 10, 20, 30};
    /**
     * Seconds added to short durations while casting. Any timing of 5 seconds or less gets 5 more,
     * so 2 becomes 7 and 5 becomes 10, while 10 stays 10.
     */
    public static final long CAST_DELAY = 5;

    /**
     * Milliseconds the resume timer waits before it starts the pause timer. After a touch or a
     * pause, the next advance therefore comes 2000 ms plus the slide duration later.
     */
    private final long RESUME_DURATION = 2000;
    private final long MAX_IMAGE_LOAD_WAIT_DURATION = 10000;
    /**
     * Static, like the playlist fields, so the setting is shared by all instances. Read it through
     * isShuffleOn, which masks it off in a mixed media context.
     */
    private static volatile boolean shuffleOn;
    /**
     * Set while advancing when playPosition has moved past the last playlist index.
     */
    private boolean isOutOfBound;
    /**
     * Message 89 is only acted on while this is true. That handling clears it, and so do batch
     * load completions, the progress dialog setup and the error dialog.
     */
    private boolean wasActivityOnPause = false;
    /**
     * True while the first large image of a direct start is pending. The pause timer task refuses
     * to advance while it is set, and onLargeImageLoaded or message 82 clears it.
     */
    private volatile boolean isLargeImageLoading = false;
    private boolean registerAddMusicAction = false;
    /**
     * Set by doPreload when a batch of loads is requested, and cleared when LoadListener finishes
     * the batch, by startImagePreLoad, by startSlideShow and by resetState. While it is set,
     * message 89 does not reapply the options.
     */
    private volatile boolean isInitialPreLoadInProgress = false;
    private volatile boolean repeatOn;
    /**
     * Slide duration in milliseconds, unlike getCurrentAnimationDuration, which returns seconds.
     */
    private volatile long duration;
    protected volatile TransitionType transitionType;
    private Handler mHandler;
    private EventDispatcher messageManager;

    /**
     * Pairs of group name and entries, in load order. When a content list type is given, the
     * playlist is the concatenation of all groups, and updateCounter walks these pairs to find an
     * index within a group.
     */
    private static List<Pair<String, List<FileEntry>>> groupsBounds =
            new ArrayList<Pair<String, List<FileEntry>>>();
    private static List<FileEntry> playList = new ArrayList<FileEntry>();
    /**
     * Playlist indices still to be shown in shuffle mode. generateShuffleQueuePool replaces this
     * object rather than clearing it, so code must not keep an old reference.
     */
    protected static BlockingQueue<Integer> shuffleQueuePool = new LinkedBlockingQueue<Integer>();
    /**
     * Start item recorded on the first run of addNewPlaylistItems, and the fallback in
     * itemsChanged when neither a restore item nor an intent item exists.
     */
    private static FileEntry currentDataItem;
    /**
     * Index into playList of the slide currently shown or being loaded, written from the UI
     * thread, from timer threads and from cache callbacks.
     */
    private static volatile int playPosition = 0;
    private static volatile boolean isInSlideShow = false;
    private boolean isZoomedIn;
    private boolean isDrawerLayoutOpened;
    private boolean isMixedMediaContext;
    private boolean isManualSelection;
    private ProgressDialog progressDialog;
    /**
     * Paths of the initial batch that are still waiting for a load result. LoadListener locks on
     * this list while it removes finished paths.
     */
    private volatile List<String> preLoadList;
    /**
     * The pause timer fires once after duration and advances the show. The resume timer fires once
     * after RESUME_DURATION and restarts the pause timer. Each Timer is discarded after cancel and
     * created anew.
     */
    private Timer pauseTimer;
    private TimerTask pauseTimerTask;
    private Timer maxLoadWaitTimer;
    private TimerTask maxLoadWaitTask;
    private Timer resumeTimer;
    private TimerTask resumeTimerTask;
    /**
     * Static reference to the child gallery layout, set by init and nulled by resetState. Almost
     * every method dereferences it without a check.
     */
    private static SlideShowGalleryLayout slideShowGalleryLayout;
    private SlideShowActivity mParentActivity;
    private ImageViewTouchZoomListener zoomListener = new ImageViewTouchZoomListener();
    private PauseTouchListener pauseTouchListener = new PauseTouchListener();

    private ImageViewSingleTapListener imageViewSingleTapListener =
            new ImageViewSingleTapListener();
    private SingleImageLoadListener singleImageLoadListener;
    private LoadListener loadListener;
    /**
     * When fewer than this many entries remain from the current position, more items are
     * requested. With 25 entries and position 16, 25 - 16 = 9 is below 10, so loadMore runs.
     */
    private static final int THRESHOLD = 10;
    /**
     * Upper bound on the number of paths requested in the initial batch preload.
     */
    private static final int MAX_PRELOAD = 6;

    /**
     * Stays false until the first image has loaded or message 82 arrives. Until then
     * scheduleResumeSlideShow does nothing, and message 82 only releases the large-image wait.
     */
    private boolean wasFirstImageHandled = false;

    public SlideShowContentLayout(Context context) {
        super(context);
    }

    public SlideShowContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideShowContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOutOfBound() {
        return isOutOfBound;
    }

    /**
     * init is skipped in the layout editor preview, because it needs a SlideShowActivity context
     * and looks up services.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            init();
        }
    }

    public void setActivityPausedState(boolean wasActivityOnPause) {
        this.wasActivityOnPause = wasActivityOnPause;
    }

    public ImageViewTouchZoomListener getZoomListener() {
        return zoomListener;
    }

    public PauseTouchListener getPauseTouchListener() {
        return pauseTouchListener;
    }

    public ImageViewSingleTapListener getImageViewSingleTapListener() {
        return imageViewSingleTapListener;
    }

    public void setMixedMediaContext(boolean isMixedMediaContext) {
        this.isMixedMediaContext = isMixedMediaContext;
    }

    /**
     * Replaces the entries of the group whose name matches the activity's last loaded group name,
     * compared without case, or appends a new group holding a copy of items. It then returns all
     * entries of all groups in group order. Example: groups A=[a1,a2] and B=[b1], last loaded name
     * "b", items [b1,b2]; B becomes [b1,b2] and the result is [a1,a2,b1,b2]. When no groups exist
     * yet, items simply become the first group.
     */
    private synchronized List<FileEntry> updateGroupBoundsAndGetFinalPlaylist(
            List<FileEntry> items) {
        String lastLoadedGroupName = mParentActivity.getLastLoadedGroupName();
        List<FileEntry> tmpPlaylist = new ArrayList<FileEntry>();
        boolean isGroupNotExist = false;
        for (Pair<String, List<FileEntry>> grp : groupsBounds) {
            if (lastLoadedGroupName.equalsIgnoreCase(grp.first)) {
                grp.second.clear();
                grp.second.addAll(items);
                isGroupNotExist = false;
            } else {
                isGroupNotExist = true;
            }
            tmpPlaylist.addAll(grp.second);
        }
        if (groupsBounds.size() == 0 || isGroupNotExist) {
            List<FileEntry> newlyAdded = new ArrayList<FileEntry>(items);
            Pair<String, List<FileEntry>> group =
                    new Pair<String, List<FileEntry>>(mParentActivity.getLastLoadedGroupName(),
                            newlyAdded);
            groupsBounds.add(group);
            tmpPlaylist.addAll(group.second);
        }
        return tmpPlaylist;
    }

    /**
     * Rebuilds playList from scratch and keeps the shuffle queue and the gallery adapter in step
     * with it. Pending cache loads are cancelled first, so results for the old list are dropped.
     * With a listToLoad the new items are merged through the group bounds; otherwise they replace
     * the list. currentDataItem is only recorded on the first run.
     */
    public synchronized void addNewPlaylistItems(List<FileEntry> newPlaylistItems,
            FileEntry dataItem, boolean isFirstRun, LoadInfo loadInfo, ContentListType listToLoad) {
        int oldPlaylistSize = playList.size();

        ServiceLocator.get(ConnectorImageCache.class).cancel();
        playList.clear();
        if (listToLoad != null) {
            playList.addAll(updateGroupBoundsAndGetFinalPlaylist(newPlaylistItems));
        } else {
            playList.addAll(newPlaylistItems);
        }
        if (isFirstRun) {
            currentDataItem = dataItem;
        }

        // When the playlist grew, only the new indices are shuffled and appended, so the order
        // still queued is kept. Example: old size 20 and new size 30 queues indices 20 to 29 after
        // the ones already waiting. Otherwise the whole queue is rebuilt on a first fill or when
        // the item count differs from the old size.
        if (isShuffleOn()) {
            if (newPlaylistItems.size() > 0 && oldPlaylistSize < playList.size()) {
                SlideShowContentLayout.updateShuffleQueuePool(oldPlaylistSize);
            } else if (oldPlaylistSize == 0 || newPlaylistItems.size() != oldPlaylistSize) {
                SlideShowContentLayout.generateShuffleQueuePool();
            }
        }
        // The adapter gets a fresh copy only when a non-empty playlist grew. The first fill is
        // left to itemsChanged and LoadListener, which build the adapter themselves.
        if (oldPlaylistSize > 0 && playList.size() > 0 && oldPlaylistSize < playList.size()
                && slideShowGalleryLayout != null) {
            GalleryPagerAdapter adapter = slideShowGalleryLayout.gallery.getAdapter();
            if (adapter != null) {
                adapter.setItems(new ArrayList<FileEntry>(playList));
            }
        }
    }

    /**
     * Resets the shared playlist, the groups, the shuffle queue and the position, after cancelling
     * pending cache loads. currentDataItem and the slide show flag keep their values.
     */
    public static void clearPlayList() {
        ServiceLocator.get(ConnectorImageCache.class).cancel();
        playList.clear();
        groupsBounds.clear();
        shuffleQueuePool.clear();
        playPosition = 0;
    }

    /**
     * Returns the shared static list itself, which addNewPlaylistItems clears and refills in
     * place.
     */
    public static List<FileEntry> getPlaylist() {
        return playList;
    }

    /**
     * A mixed media context always forces repeat on, whatever the stored flag says.
     */
    public boolean isRepeatOn() {
        return repeatOn || isMixedMediaContext;
    }

    /**
     * A mixed media context always forces shuffle off, whatever the stored flag says.
     */
    public boolean isShuffleOn() {
        return shuffleOn && !isMixedMediaContext;
    }

    public void setDrawerLayoutOpened(boolean isDrawerLayoutOpened) {
        this.isDrawerLayoutOpened = isDrawerLayoutOpened;
    }

    /**
     * Unregisters the same nine message ids that init registered and drops the static gallery
     * reference. Methods that touch the gallery must not run after this until init runs again. The
     * image cache is reset as well.
     */
    public void resetState() {
        messageManager.unregister(81, mHandler);
        messageManager.unregister(82, mHandler);
        messageManager.unregister(85, mHandler);
        messageManager.unregister(88, mHandler);
        messageManager.unregister(89, mHandler);
        messageManager.unregister(90, mHandler);
        messageManager.unregister(91, mHandler);
        messageManager.unregister(83, mHandler);
        messageManager.unregister(98, mHandler);
        slideShowGalleryLayout.gallery = null;
        slideShowGalleryLayout = null;
        isInitialPreLoadInProgress = false;
        isDrawerLayoutOpened = false;
        ServiceLocator.get(ConnectorImageCache.class).reset();
    }

    /**
     * Binds this layout to its SlideShowActivity, registers for dispatcher messages, finds the
     * gallery and loads the show settings from preferences. A context of any other type throws a
     * RuntimeException.
     */
    private void init() {

        if (getContext() instanceof SlideShowActivity) {
            mParentActivity = (SlideShowActivity) getContext();
        } else {
            throw new RuntimeException("Parent activity should be SlideShowActivity!");
        }

        isMixedMediaContext = mParentActivity.isMixedMediaContext();
        mParentActivity.getIntent().getIntExtra("currentPlaylistId", -1);
        Bundle extras = mParentActivity.getIntent().getExtras();
        if (extras != null) {
            extras.getInt(getContext().getString(R.string.param_current_data_type),
                    -1);
        }

        // The handler uses the looper of the thread running init, so handleMessage runs on that
        // thread.
        mHandler = new Handler(this);
        messageManager = ServiceLocator.get(EventDispatcher.class);
        messageManager.register(81, mHandler);
        messageManager.register(82, mHandler);
        messageManager.register(85, mHandler);
        messageManager.register(88, mHandler);
        messageManager.register(89, mHandler);
        messageManager.register(90, mHandler);
        messageManager.register(91, mHandler);
        messageManager.register(83, mHandler);
        messageManager.register(98, mHandler);

        // Stored in a static field, so the last inflated layout's gallery is the one every
        // instance uses.
        slideShowGalleryLayout = (SlideShowGalleryLayout) findViewById(R.id.slide_show_gallery_layout);

        // A failure in preference or cast lookups is logged, and the rest of this block is
        // skipped, which leaves the later settings at their previous values.
        try {
            transitionType =
                    TransitionType.fromValue(
                            ServiceLocator.get(AppPreferences.class).getTransitionType());
            // The setting is converted from seconds to milliseconds, with the cast extension
            // applied when a cast session is connected.
            duration =
                    getCurrentAnimationDuration(CastLaunchManager.getInstance().isConnected())
                            * 1000L;
            // If the playlist was filled before inflation, the show is started right away.
            if (playList.size() > 0) {
                itemsChanged();
            }
            repeatOn =
                    ServiceLocator.get(AppPreferences.class).isPhotoLoop() || isMixedMediaContext;
            shuffleOn =
                    ServiceLocator.get(AppPreferences.class).isPhotoShuffle()
                            && !isMixedMediaContext;

        } catch (Exception e) {
            AppLogger.getInstance().log(Level.WARNING,
                    "Error on Slide Show Start " + e.getMessage());
        }
    }

    /**
     * Sends the selected gallery item to the cast session. It returns true only when that item is
     * an ImageFile.
     */
    public boolean castCurrentImage() {
        final FileEntry selectedItem = slideShowGalleryLayout.gallery.getSelectedItem();
        if (selectedItem != null && selectedItem instanceof ImageFile) {
            CastLaunchManager.getInstance().loadPhoto(getContext(), (ImageFile) selectedItem,
                    mParentActivity.getIntent().getExtras());
            return true;
        }
        return false;
    }

    public FileEntry getSelectedItem() {
        return slideShowGalleryLayout.gallery.getSelectedItem();
    }

    /**
     * Recomputes duration in milliseconds when casting starts or stops, so short timings gain
     * CAST_DELAY while casting.
     */
    public void updateAnimationDuration(boolean isCasting) {
        duration =
                getCurrentAnimationDuration(isCasting) * 1000L;
    }

    public long getAnimationDuration() {
        return duration;
    }

    /**
     * Returns seconds, not milliseconds. Example: timing index 1 gives 3, and while casting 3 <=
     * 5, so 8 is returned. An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    private long getCurrentAnimationDuration(boolean isCasting) {
        long timingValue =
                TIMING_VALUES[ServiceLocator.get(AppPreferences.class).getSlideTiming()];
        if (isCasting && timingValue <= CAST_DELAY) {
            timingValue += CAST_DELAY;
        }
        return timingValue;
    }

    /**
     * Starts the show for the current playlist in one of two modes. The direct mode puts the items
     * into the gallery at once and waits for the first large image. The auto advance mode shows a
     * progress dialog and preloads a batch first. An empty playlist instead shows an error dialog
     * that closes the activity.
     */
    public void itemsChanged() {
        if (playList.size() > 0) {
            if (isShuffleOn() && shuffleQueuePool.size() == 0) {
                generateShuffleQueuePool();
            }
            // The start item is the activity's restore item, or else the serialized intent extra
            // "dataItemToStartWith". When neither exists, this counts as a first run and falls
            // back to currentDataItem.
            FileEntry restoreSelectedItem =
                    mParentActivity.getRestoreSelectedItem() != null ? mParentActivity
                            .getRestoreSelectedItem() : (FileEntry) mParentActivity.getIntent()
                            .getSerializableExtra("dataItemToStartWith");
            FileEntry firstElement = restoreSelectedItem;
            boolean isFirstRun = firstElement == null ? true : false;
            if (isFirstRun) {
                firstElement = currentDataItem;
            }
            String startUrl = firstElement != null ? firstElement.getPath() : null;
            // While more data is loading, the gallery's current selection is kept. On the
            // activity's first run, the start item's path is looked up instead, and the first-run
            // flag is then cleared so this happens once.
            if (mParentActivity.isLoadingData()) {
                playPosition = slideShowGalleryLayout.gallery.getSelectedItemPosition();
            } else if (mParentActivity.isFirstRun()) {
                playPosition = getPositionByUrl(startUrl);
                mParentActivity.setFirstRun(false);
            }
            updateCounter(mParentActivity.isPlayingGroups());
            loadListener = new LoadListener();
            singleImageLoadListener = new SingleImageLoadListener();
            preLoadList = new ArrayList<String>();
            boolean isSingleElement =
                    playList.size() == 1 && mParentActivity != null
                            && !mParentActivity.hasMoreGroups();
            // True when the start item came from a restore or the intent and has a non-empty path.
            boolean isNotManualSelection = !isFirstRun && !TextUtils.isEmpty(startUrl);
            // Direct mode is used for a lone item with no more groups to load, for a given start
            // item, or for a mixed media context.
            if (isSingleElement || isNotManualSelection || isMixedMediaContext) {
                AppLogger.getInstance().log(
                        Level.INFO,
                        "### Single Item or Mix Slide Show START from position: " + playPosition
                                + " isMixedMediaContext: " + isMixedMediaContext
                                + " isNotManualSelection: " + isNotManualSelection);
                GalleryPagerAdapter adapter = slideShowGalleryLayout.gallery.getAdapter();
                // Set before the items reach the gallery, so the first onLargeImageLoaded callback
                // starts the pause timer.
                isLargeImageLoading = true;
                if (adapter != null) {
                    adapter.setItems(new ArrayList<FileEntry>(playList));
                } else {
                    slideShowGalleryLayout.gallery
                            .setGalleryAdapter(new GalleryPagerAdapter(
                                    mParentActivity.getSupportFragmentManager(),
                                    new ArrayList<FileEntry>(playList)));
                    // The selection is set only for a new adapter; an existing adapter keeps the
                    // selection it has.
                    slideShowGalleryLayout.gallery.setSelection(playPosition, true);
                }
                final FileEntry item =
                        slideShowGalleryLayout.gallery.getAdapter().getItemAt(playPosition);
                if (!item.isLocalPath() && !(item instanceof VideoItem)) {
                    ServiceLocator.get(BusinessManager.class).uiStateController
                            .openItem(ContentSection.PHOTO, item.getName(), item.getPath());
                    // At position 0 the first photo is sent to a connected cast session here.
                    // Later positions are cast by updateCurrentSlideImage.
                    if (playPosition == 0 && CastLaunchManager.getInstance().isConnected()
                            && item instanceof ImageFile) {
                        CastLaunchManager.getInstance().loadPhoto(getContext(), (ImageFile) item,
                                mParentActivity.getIntent().getExtras());
                    }
                }
            } else {
                AppLogger.getInstance().log(Level.INFO, "### SlideShow START auto advance");
                isInSlideShow = true;
                // A dialog left from an earlier start is dismissed, so only one progress dialog is
                // shown.
                if (progressDialog != null && progressDialog.isShowing()) {
                    wasActivityOnPause = false;
                    progressDialog.dismiss();
                }
                progressDialog =
                        ProgressDialog.show(getContext(),
                                getContext().getString(R.string.loading),
                                getContext().getString(R.string.loading_items_message), true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(true);
                // Cancelling the dialog, for example with the back key, dispatches event 92. This
                // layout does not register for that id itself.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ServiceLocator.get(EventDispatcher.class).dispatch(92);
                    }
                });
                wasActivityOnPause = false;
                doPreload();
            }
        } else {
            // No items: an error dialog is shown, and its Close button finishes the activity in
            // the finally block even if cancelling the dialog throws.
            AppLogger.getInstance().log(
                    Level.INFO,
                    getClass().getName() + "Error: No item found for Slide Show");
            AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
            builder.setTitle(mParentActivity.getString(R.string.error));
            builder.setMessage(mParentActivity
                    .getString(R.string.messageHolder_player_alert_error_dialog_message));
            builder.setNeutralButton(mParentActivity.getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                wasActivityOnPause = false;
                                dialog.cancel();
                            } catch (Exception e) {
                                AppLogger.getInstance().log(
                                        Level.WARNING,
                                        "onCreate in Slide Show no item to play"
                                                + e.getMessage());
                            } finally {
                                mParentActivity.finish();
                            }

                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Registers LoadListener and requests the first paths of the playlist from the image cache.
     * LoadListener removes each finished path from preLoadList and builds the gallery once the
     * list is empty. Example: with 4 items all 4 are requested; with 15 only the first 6 are.
     */
    private void doPreload() {
        boolean preloadRequested = false;
        ServiceLocator.get(ConnectorImageCache.class).addListener(loadListener);
        preLoadList = new ArrayList<String>();
        boolean hasMoreGroups =
                mParentActivity != null && mParentActivity.hasMoreGroups();
        // This branch takes a playlist of two or more items, or a single item when more groups
        // remain.
        if (playList.size() > 0 && !(playList.size() == 1 && !hasMoreGroups)) {
            int mediaCount = playList.size();
            if (mediaCount == 1 && !hasMoreGroups) {
                String url = playList.get(0).getPath();
                preLoadList.add(url);
                ServiceLocator.get(ConnectorImageCache.class).preload(url);
                preloadRequested = true;
            } else {
                int preloadMax = mediaCount > MAX_PRELOAD ? MAX_PRELOAD : mediaCount;
                for (int i = 0; i < preloadMax; i++) {
                    preLoadList.add(playList.get(i).getPath());
                }
                // The requests iterate over a copy, so removals made by LoadListener while they
                // are issued cannot disturb the loop.
                List<String> tmpList = new ArrayList<String>();
                tmpList.addAll(preLoadList);
                if (tmpList.size() > 0) {
                    preloadRequested = true;
                }
                for (String url : tmpList) {
                    ServiceLocator.get(ConnectorImageCache.class).preload(url);
                }
            }
        } else {
            // A lone item with nothing more to load: only the entry at playPosition is preloaded.
            if (preLoadList != null) {
                preLoadList.clear();
            }
            preLoadList.add(playList.get(playPosition).getPath());
            ServiceLocator.get(ConnectorImageCache.class).preload(playList.get(playPosition).getPath());
            preloadRequested = true;
        }
        if (preloadRequested) {
            isInitialPreLoadInProgress = true;
        }
    }

    /**
     * Returns the index of the first entry whose path matches url without case. A null, empty or
     * unmatched url gives 0. Example: with paths [x, Y, z] and url "y" the result is 1.
     */
    private int getPositionByUrl(String url) {
        int startPos = 0;
        if (url != null && !"".equals(url)) {
            for (int i = 0; i < playList.size(); i++) {
                if (playList.get(i).getPath().equalsIgnoreCase(url)) {
                    startPos = i;
                    break;
                }
            }
        }
        return startPos;
    }

    /**
     * Stops both timers so no slide advances while the menu is open.
     */
    public void onMenuOpened() {
        stopTimers();
    }

    /**
     * Applies slide show options. durationInSec is in seconds and is stored in milliseconds.
     * isStartingSlideshow says whether the user asked to start a show that is not running. When
     * nothing is running and no start is requested, the show stays stopped; otherwise it is marked
     * running and resumes after RESUME_DURATION.
     */
    public void onMenuOptionsPicked(TransitionType transitionType, long durationInSec,
            boolean playInLoop, boolean playRandomly, boolean isStartingSlideshow) {
        this.transitionType = transitionType;
        duration = durationInSec * 1000L;
        repeatOn = playInLoop;

        // Compared with the effective shuffle state before it changes, so the queue is rebuilt
        // only when shuffle is switched on and cleared only when it is switched off.
        if (isShuffleOn() != playRandomly) {
            if (playRandomly) {
                generateShuffleQueuePool();
            } else {
                shuffleQueuePool.clear();
            }
        }
        shuffleOn = playRandomly;
        if (!isStartingSlideshow && !isInSlideShow()) {
            setInSlideShowState(false);
        } else {
            // Starting a stopped show with no large image pending resets and resumes the image
            // cache first.
            if (isStartingSlideshow && !isInSlideShow() && !isLargeImageLoading) {
                ConnectorImageCache cacheConn = ServiceLocator.get(ConnectorImageCache.class);
                cacheConn.reset();
                cacheConn.resume();
            }
            setInSlideShowState(true);
            if (isShuffleOn() && shuffleQueuePool.size() == 0) {
                generateShuffleQueuePool();
            }
            if (playList.size() > 0) {
                // The position is taken again from the gallery selection, which must not be null
                // here.
                playPosition =
                        getPositionByUrl(slideShowGalleryLayout.gallery.getSelectedItem()
                                .getPath());
                // Starting while the last item is shown wraps to index 0 and preloads it, so the
                // show begins again from the start rather than ending at once.
                if (isStartingSlideshow && playPosition == playList.size() - 1) {
                    playPosition = 0;
                    startImagePreLoad();
                }
                scheduleResumeSlideShow();
            }
        }
    }

    /**
     * Returns a boxed Boolean; callers that unbox it get the static flag.
     */
    public static Boolean isInSlideShow() {
        return isInSlideShow;
    }

    public static void setInSlideShowState(boolean isSlideShowRunningNow) {
        isInSlideShow = isSlideShowRunningNow;
    }

    /**
     * Only sets a flag, which isRegisteredAddMusicAction reports.
     */
    public void registerAddMusicAction() {
        registerAddMusicAction = true;
    }

    public void unRegisterAddMusicAction() {
        registerAddMusicAction = false;
    }

    public boolean isRegisteredAddMusicAction() {
        return registerAddMusicAction;
    }

    /**
     * Called from the pause timer task on that Timer's background thread. It hides the controls
     * and chooses the next position from the gallery's current item, then preloads it.
     * SingleImageLoadListener later selects it, so the gallery only moves once the image has
     * loaded.
     */
    private void startSlideShow() {
        hideControls();
        isInSlideShow = true;
        isInitialPreLoadInProgress = false;
        if (slideShowGalleryLayout.gallery.getSelectedItem() != null && playList.size() > 0) {
            playPosition = slideShowGalleryLayout.gallery.getCurrentItem();
            // Shuffle takes the next queued index. An empty queue without repeat stops the timers,
            // refills the queue and resets to 0 without preloading, which ends the show.
            if (isShuffleOn()) {
                if (shuffleQueuePool.size() > 0) {
                    playPosition = getRandomPosition();
                    startImagePreLoad();
                } else {
                    if (!isRepeatOn()) {
                        stopTimers();
                        SlideShowContentLayout.generateShuffleQueuePool();
                        playPosition = 0;
                    }
                }
            } else {
                // Sequential case. Example with 5 items and current index 4: the position becomes
                // 5, which is out of bounds, so with repeat it wraps to 0 and preloads, and
                // without repeat the timers stop and the position resets to 0.
                isOutOfBound = playPosition > playList.size() - 1;
                boolean isSingleElement = playPosition == 0 && playList.size() == 1;
                if (isOutOfBound && !isRepeatOn()) {
                    stopTimers();
                    playPosition = 0;
                } else {
                    // A single item stays at 0 and is preloaded again; startImagePreLoad then only
                    // asks for more groups, or does nothing.
                    if (!isSingleElement
                            && !(isOutOfBound && isRepeatOn() && !isShuffleOn())) {
                        playPosition++;
                        isOutOfBound = playPosition > playList.size() - 1;
                    } else {
                        playPosition = 0;
                    }
                    if (isOutOfBound && !isRepeatOn()) {
                        stopTimers();
                        playPosition = 0;
                    } else {
                        if (isOutOfBound && isRepeatOn() && !isShuffleOn()) {
                            playPosition = 0;
                        }
                        startImagePreLoad();
                    }
                }
            }
        }
    }

    /**
     * Asks the cache for the image at playPosition and routes the result to
     * SingleImageLoadListener. A one-item playlist with more groups requests more items instead,
     * and any other case does nothing.
     */
    private void startImagePreLoad() {
        if (playList.size() == 1 && mParentActivity != null
                && mParentActivity.hasMoreGroups()) {
            mParentActivity.loadMore();
        } else if (playList.size() > 1 && playPosition < playList.size()) {
            isInitialPreLoadInProgress = false;
            // Pending loads are cancelled and the resume timer is stopped, so it cannot restart
            // the pause timer while this image is still loading.
            ServiceLocator.get(ConnectorImageCache.class).cancel();
            ServiceLocator.get(ConnectorImageCache.class).addListener(singleImageLoadListener);
            stopResumeTimer();
            ServiceLocator.get(ConnectorImageCache.class).preload(playList.get(playPosition).getPath());
        }
    }

    /**
     * Only the first call after isLargeImageLoading was set has an effect: it marks the first
     * image handled and starts the pause timer.
     */
    @Override
    public void onLargeImageLoaded() {
        if (isLargeImageLoading) {
            isLargeImageLoading = false;
            wasFirstImageHandled = true;
            startPauseTimer();
        }
    }

    // Message ids are the ones registered with the message manager in init()
    @Override
    public boolean handleMessage(Message msg) {
        // Every case returns false, so the Handler's own handleMessage still runs after this
        // callback.
        switch (msg.what) {
            case 85:
                // Absent keys default to 0; updateCurrentSlideImage moves to position_key.
                updateCurrentSlideImage(msg.getData().getInt("count_key", 0),
                        msg.getData().getInt("position_key", 0));
                break;
            case 98:
                startVideoPlayback();
                break;
            case 83:
                toggleControlsViewState();
                break;
            case 81:
                stopPauseTimer();
                break;
            case 82:
                // Before the first image is handled, this only releases the large-image wait
                // without starting a timer. After that, it restarts the pause timer.
                if (wasFirstImageHandled) {
                    startPauseTimer();
                } else {
                    isLargeImageLoading = false;
                    wasFirstImageHandled = true;
                }
                break;
            case 88:
                onMenuOpened();
                break;
            case 89:
                // Acts only once per pause flag, and not during the initial batch preload. Options
                // are reread from preferences, and only the start flag comes from the message
                // data.
                if (wasActivityOnPause) {
                    wasActivityOnPause = false;
                    if (!isInitialPreLoadInProgress) {
                        onMenuOptionsPicked(TransitionType.fromValue(ServiceLocator.get(
                                AppPreferences.class).getTransitionType()),
                                getCurrentAnimationDuration(
                                        CastLaunchManager.getInstance().isConnected()),
                                ServiceLocator.get(AppPreferences.class).isPhotoLoop(),
                                ServiceLocator.get(AppPreferences.class).isPhotoShuffle(), msg
                                        .getData()
                                        .getBoolean(
                                                SlideshowOptionsFragment.KEY_START_SLIDE_SHOW,
                                                false));
                        setNowPlayingVisibility();
                    }
                }
                break;
            case 90:
                registerAddMusicAction();
                setNowPlayingVisibility();
                break;
            case 91:
                // Pausing is only meaningful while a show is running.
                if (isInSlideShow) {
                    pauseSlideShowEvent();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Updates the now playing view only while the activity is neither finishing nor destroyed.
     * isDestroyed exists from API level 17 (JELLY_BEAN_MR1), so older devices check only
     * isFinishing.
     */
    @SuppressLint("NewApi")
    private void setNowPlayingVisibility() {
        boolean isActivityOverlay = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isActivityOverlay =
                    !(mParentActivity.isFinishing() || mParentActivity.isDestroyed());
        } else {
            isActivityOverlay = !mParentActivity.isFinishing();
        }
        if (isActivityOverlay) {
            mParentActivity.setNowPlayingVisibility();
        }
    }

    /**
     * Moves the gallery to an image that has just loaded. It runs on the UI thread because it
     * changes views. The transition animator may return a different position, which is then used.
     * The counter, the loadMore check and the item state update only happen when the position
     * differs from the current selection.
     */
    private void selectNextImage(final int positionInGallery) {
        if (mParentActivity != null) {
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playPosition = positionInGallery;
                    if (transitionType != null) {
                        playPosition =
                                ServiceLocator.get(SlideShowAnimator.class)
                                        .startAnimation(transitionType, playPosition);
                    }
                    if (playPosition != slideShowGalleryLayout.gallery.getSelectedItemPosition()) {
                        slideShowGalleryLayout.gallery.setSelection(playPosition);

                        updateCounter(mParentActivity.isPlayingGroups());

                        // Example: with 40 entries and position 33, 7 remain, which is below
                        // THRESHOLD, so more items are loaded unless a load is already running.
                        if ((playList.size() - playPosition) < THRESHOLD
                                && !mParentActivity.isLoadingData()
                                && !isManualSelection) {
                            mParentActivity.loadMore();
                        }
                        final FileEntry item =
                                slideShowGalleryLayout.gallery.getAdapter().getItemAt(playPosition);
                        if (!item.isLocalPath() && !(item instanceof VideoItem)) {
                            ServiceLocator.get(BusinessManager.class).uiStateController
                                    .openItem(ContentSection.PHOTO, item.getName(), item.getPath());
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes the next queued index, or 0 when the queue is empty. With repeat on, a queue emptied
     * by this poll is refilled and polled again, so shuffle continues with a new random order.
     */
    private int getRandomPosition() {
        int newRandomPosition = 0;
        if (shuffleQueuePool.size() > 0) {
            newRandomPosition = shuffleQueuePool.poll();
            if (isRepeatOn() && shuffleQueuePool.size() == 0) {
                generateShuffleQueuePool();
                newRandomPosition = shuffleQueuePool.poll();
            }
        }
        return newRandomPosition;
    }

    /**
     * Follows a page change reported through message 85. It stores the new position, updates the
     * animator and the counter, may request more items, and reports or casts the new photo. The
     * guard checks the old playPosition against the adapter size. A zoom still in effect is
     * cleared and, while running, the show resumes after RESUME_DURATION.
     */
    public void updateCurrentSlideImage(final int count, final int position) {

        GalleryPagerAdapter gpa = slideShowGalleryLayout.gallery.getAdapter();
        if (gpa != null && gpa.getCount() > playPosition) {
            if (isZoomedIn) {
                isZoomedIn = false;
                if (isInSlideShow) {
                    scheduleResumeSlideShow();
                }
            }
            playPosition = position;
            ServiceLocator.get(SlideShowAnimator.class)
                    .updateCurrentItemPosition(playPosition);
            updateCounter(mParentActivity.isPlayingGroups());
            if ((playList.size() - playPosition) < THRESHOLD && !mParentActivity.isLoadingData()
                    && !isManualSelection) {
                mParentActivity.loadMore();
            }
            FileEntry item = null;
            // An empty adapter leaves item null, which skips the reporting below.
            if (gpa.getCount() > 0) {
                item = gpa.getItemAt(playPosition);
            }
            if (item != null && !item.isLocalPath()
                    && !(item instanceof VideoItem)) {
                ServiceLocator.get(BusinessManager.class).uiStateController
                        .openItem(ContentSection.PHOTO, item.getName(), item.getPath());
                if (CastLaunchManager.getInstance().isConnected() && item instanceof ImageFile) {
                    CastLaunchManager.getInstance().loadPhoto(getContext(), (ImageFile) item,
                            mParentActivity.getIntent().getExtras());
                }
            }
        }
    }

    /**
     * Runs the cast action for the entry at playPosition, if the adapter holds that position.
     */
    public void startVideoPlayback() {
        GalleryPagerAdapter gpa = slideShowGalleryLayout.gallery.getAdapter();
        FileEntry selectedItem = null;
        if (gpa != null && gpa.getCount() > playPosition) {
            selectedItem = gpa.getItemAt(playPosition);
        }
        if (selectedItem != null) {
            ActionFactory.createCastAction(mParentActivity, selectedItem).execute(selectedItem);
        }
    }

    /**
     * Writes the position label to the action bar on the UI thread. In group mode the title is the
     * group name and the subtitle holds the index and size within that group. Otherwise the title
     * holds the index and size in the whole playlist. Indices are shown 1-based, so position 4 of
     * 7 entries shows 5 and 7.
     */
    public synchronized void updateCounter(final boolean isPlayingGroups) {
        if (mParentActivity != null && playList.isEmpty() == false) {
            FileEntry item = playList.get(playPosition);
            String fGroupName = "";
            int fIndex = -1;
            int fSize = -1;
            if (isPlayingGroups) {
                boolean isBreakAllowed = false;
                for (Pair<String, List<FileEntry>> grp : groupsBounds) {
                    for (int i = 0; i < grp.second.size(); i++) {
                        // The group entry is found by identity, not by equals; the playlist holds
                        // the same objects, because it is concatenated from the group lists.
                        // Example: groups A with 3 entries and B with 4, playPosition 4, gives B,
                        // index 2, size 4.
                        if (item == grp.second.get(i)) {
                            fSize = grp.second.size();
                            fGroupName = grp.first;
                            fIndex = i;
                            isBreakAllowed = true;
                            break;
                        }
                    }
                    if (isBreakAllowed) {
                        break;
                    }
                }

            } else {
                fIndex = playPosition;
                fSize = playList.size();
            }

            fIndex++;
            final String fGroupName1 = fGroupName;
            final int fIndex1 = fIndex;
            final int fSize1 = fSize;
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String delim = " " + getContext().getString(R.string.slideshow_counter_of) + " ";
                    if (!isPlayingGroups || fGroupName1.isEmpty()) {
                        mParentActivity.getSupportActionBar().setTitle(
                                fIndex1 + delim + fSize1);
                        mParentActivity.getSupportActionBar().setSubtitle("");
                    } else {
                        mParentActivity.getSupportActionBar().setTitle(fGroupName1);
                        mParentActivity.getSupportActionBar().setSubtitle(
                                fIndex1 + delim + fSize1);
                    }
                }
            });
        }
    }

    /**
     * Stops both timers and, unless zoomed in, schedules a resume, so auto advance continues after
     * RESUME_DURATION plus the slide duration. It returns true only when that resume was
     * scheduled; while zoomed, the show waits for zoomOutFinished.
     */
    public boolean pauseSlideShowEvent() {
        stopTimers();
        if (!isZoomedIn) {
            startResumeTimer();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing until the first image has been handled, so touches or zooms cannot start the
     * timers before the show has shown anything.
     */
    public void scheduleResumeSlideShow() {
        if (wasFirstImageHandled) {
            stopTimers();
            startResumeTimer();
        }
    }

    /**
     * Cancels the task and the Timer's thread and drops both references. A cancelled Timer cannot
     * schedule again, so startPauseTimer always creates a new one.
     */
    public void stopPauseTimer() {
        if (pauseTimerTask != null && pauseTimer != null) {
            try {
                pauseTimerTask.cancel();
                pauseTimer.cancel();
                pauseTimer.purge();
                pauseTimerTask = null;
                pauseTimer = null;
            } catch (Exception e) {
                AppLogger
                        .getInstance()
                        .log(Level.WARNING,
                                "Slide Show PauseTimerTask cancel Error on Slide Show STOP "
                                        + e.getMessage());
            }
        }
    }

    /**
     * Schedules a single advance after duration milliseconds, replacing any pending one. The task
     * runs on the Timer's thread. It advances only while a show runs, no large image is pending,
     * the drawer is closed and the context is not mixed media. Otherwise it cancels its own timer,
     * and the show waits for another start.
     */
    public void startPauseTimer() {
        try {
            stopPauseTimer();
            pauseTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!isLargeImageLoading && isInSlideShow && !isDrawerLayoutOpened
                            && !isMixedMediaContext) {
                        startSlideShow();
                    } else {
                        stopPauseTimer();
                    }
                }
            };
            pauseTimer = new Timer();
            pauseTimer.schedule(pauseTimerTask, duration);
        } catch (Exception e) {
            AppLogger
                    .getInstance()
                    .log(Level.WARNING,
                            "Slide Pause Timer Error for scheduleAtFixedRate "
                                    + e.getMessage());
        }
    }

    /**
     * Same cancel pattern as stopPauseTimer, for the resume timer.
     */
    public void stopResumeTimer() {
        if (resumeTimerTask != null && resumeTimer != null) {
            try {
                resumeTimerTask.cancel();
                resumeTimer.cancel();
                resumeTimer.purge();
                resumeTimerTask = null;
                resumeTimer = null;
            } catch (Exception e) {
                AppLogger
                        .getInstance()
                        .log(Level.WARNING,
                                "Slide Show ResumeTimerTask cancel Error on Slide Show STOP "
                                        + e.getMessage());
            }
        }
    }

    /**
     * Schedules a single restart of the pause timer after RESUME_DURATION. It does not stop an
     * earlier resume timer itself; pauseSlideShowEvent and scheduleResumeSlideShow call stopTimers
     * first.
     */
    public void startResumeTimer() {
        try {
            resumeTimerTask = new TimerTask() {
                @Override
                public void run() {
                    startPauseTimer();
                }
            };
            resumeTimer = new Timer();
            resumeTimer.schedule(resumeTimerTask, RESUME_DURATION);
        } catch (Exception e) {
            AppLogger
                    .getInstance()
                    .log(Level.WARNING,
                            "Slide Pause Timer Error for scheduleAtFixedRate "
                                    + e.getMessage());
        }
    }

    public void stopTimers() {
        stopPauseTimer();
        stopResumeTimer();
    }

    /**
     * Stops both timers; always returns false, so the touch is never consumed.
     */
    public boolean onUserTouchStartEvent() {
        boolean consumed = false;
        stopTimers();
        return consumed;
    }

    /**
     * While zoomed in, lifting the finger does not resume; zoomOutFinished does that instead.
     */
    public void onUserTouchStopEvent() {
        if (!isZoomedIn) {
            scheduleResumeSlideShow();
        }
    }

    /**
     * A finger down pauses a running show, and lifting it resumes unless zoomed. onTouch returns
     * false, so the view still receives the events for its own gestures and zoom.
     */
    public class PauseTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && isInSlideShow) {
                onUserTouchStartEvent();
            }
            if (event.getAction() == MotionEvent.ACTION_UP && !isZoomedIn) {
                onUserTouchStopEvent();
            }
            return false;
        }
    }

    /**
     * Handles results for the batch started by doPreload. Results for an empty url, or that arrive
     * while no show is running, are ignored. When the last pending path has finished, it dismisses
     * the progress dialog, resets the cache and puts a new adapter on the gallery.
     */
    private class LoadListener implements OnCompleteListener {
        @Override
        public synchronized void onComplete(String url, LoadResult result) {
            wasActivityOnPause = false;
            // The lock is on the list object present at this moment; itemsChanged and doPreload
            // replace the object.
            synchronized (preLoadList) {
                if (!TextUtils.isEmpty(url) && isInSlideShow) {
                    if (preLoadList.contains(url)) {
                        preLoadList.remove(url);
                        switch (result) {
                            // A failed path is removed from the stored successfully played media,
                            // while the batch still counts it as finished.
                            case LOAD_FATAL_ERROR:
                            case LOAD_FAILED:
                                ServiceLocator.get(AppPreferences.class)
                                        .removeSuccessfullyPlayedMedia(url);
                                break;
                            case LOAD_OK:
                                wasFirstImageHandled = true;
                                break;
                            default:
                                break;
                        }
                    }
                    if (preLoadList.size() == 0) {
                        ServiceLocator.get(ConnectorImageCache.class).cancel();
                        preLoadList.clear();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        ConnectorImageCache cacheConn = ServiceLocator.get(ConnectorImageCache.class);
                        cacheConn.reset();
                        cacheConn.resume();
                        if (mParentActivity != null) {
                            mParentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter gets a copy of the playlist, so later changes to
                                    // playList reach the gallery only through setItems or a new
                                    // adapter.
                                    if (playList.size() > 0) {
                                        GalleryPagerAdapter pagerAdapter =
                                                new GalleryPagerAdapter(mParentActivity
                                                        .getSupportFragmentManager(),
                                                        new ArrayList<FileEntry>(playList));
                                        slideShowGalleryLayout.gallery.setAdapter(pagerAdapter);
                                        pagerAdapter.notifyDataSetChanged();
                                        isInitialPreLoadInProgress = false;
                                        boolean hasMoreGroups =
                                                mParentActivity != null
                                                        && mParentActivity.hasMoreGroups();
                                        // A lone item with no more groups is only selected and
                                        // reported, and no timer starts. Otherwise the show is
                                        // marked running, the first photo is cast when a session
                                        // is connected, and the pause timer starts.
                                        if (playList.size() == 1 && !hasMoreGroups) {
                                            slideShowGalleryLayout.gallery
                                                    .setSelection(playPosition, true);
                                            final FileEntry item =
                                                    slideShowGalleryLayout.gallery
                                                            .getAdapter()
                                                            .getItemAt(playPosition);
                                            if (!item.isLocalPath() && !(item instanceof VideoItem)) {
                                                ServiceLocator.get(BusinessManager.class)
                                                        .uiStateController
                                                        .openItem(ContentSection.PHOTO,
                                                                item.getName(), item.getPath());
                                            }
                                        } else {
                                            if (playPosition == 0) {
                                                final FileEntry item =
                                                        slideShowGalleryLayout.gallery
                                                                .getAdapter()
                                                                .getItemAt(playPosition);
                                                if (!item.isLocalPath() && item instanceof ImageFile
                                                        && CastLaunchManager.getInstance()
                                                                .isConnected()) {
                                                    CastLaunchManager.getInstance().loadPhoto(
                                                            getContext(), (ImageFile) item,
                                                            mParentActivity.getIntent().getExtras());
                                                }
                                            }
                                            isInSlideShow = true;
                                            startPauseTimer();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the result of the single load requested by startImagePreLoad. Success selects the
     * image. A plain failure forgets the path and tries the next position with the same rules as
     * startSlideShow. A fatal error stops the show and toggles the controls.
     */
    private class SingleImageLoadListener implements OnCompleteListener {
        @Override
        public synchronized void onComplete(String url, LoadResult result) {
            // Cancels remaining cache work so only the current result is acted on.
            ServiceLocator.get(ConnectorImageCache.class).cancel();
            switch (result) {
                case LOAD_OK:
                    selectNextImage(playPosition);
                    break;
                case LOAD_FAILED:
                    ServiceLocator.get(AppPreferences.class).removeSuccessfullyPlayedMedia(url);

                    if (isShuffleOn()) {
                        if (shuffleQueuePool.size() > 0) {
                            playPosition = getRandomPosition();
                            startImagePreLoad();
                        } else {
                            if (!isRepeatOn()) {
                                stopTimers();
                                SlideShowContentLayout.generateShuffleQueuePool();
                                playPosition = 0;
                            }
                        }
                    } else {
                        // While a large image is pending, a failed sequential load is not skipped
                        // past. Unlike startSlideShow, this steps from playPosition itself rather
                        // than from the gallery's current item.
                        if (!isLargeImageLoading) {
                            isOutOfBound = playPosition > playList.size() - 1;
                            boolean isSingleElement =
                                    playPosition == 0 && playList.size() == 1;
                            if (isOutOfBound && !isRepeatOn()) {
                                stopTimers();
                                playPosition = 0;
                            } else {
                                if (isSingleElement
                                        || (isOutOfBound && isRepeatOn() && !isShuffleOn())) {
                                    playPosition = 0;
                                } else {
                                    playPosition++;
                                    isOutOfBound = playPosition > playList.size() - 1;
                                }
                                if (isOutOfBound && !isRepeatOn()) {
                                    stopTimers();
                                    playPosition = 0;
                                } else {
                                    if (isOutOfBound && isRepeatOn() && !isShuffleOn()) {
                                        playPosition = 0;
                                    }
                                    startImagePreLoad();
                                }
                            }
                        }
                    }
                    break;
                case LOAD_FATAL_ERROR:
                    stopTimers();
                    toggleControlsViewState();
                    ServiceLocator.get(AppPreferences.class).removeSuccessfullyPlayedMedia(url);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the queue with a new object and fills it with every playlist index in random order.
     */
    protected static void generateShuffleQueuePool() {
        shuffleQueuePool = new LinkedBlockingQueue<Integer>();
        createShuffleQueuePool();
    }

    /**
     * Adds every playlist index, shuffled, skipping indices already queued, so no index appears
     * twice. Example: a playlist of 4 can give the order 2, 0, 3, 1.
     */
    protected static void createShuffleQueuePool() {
        ArrayList<Integer> shuffleList = new ArrayList<Integer>();
        for (int i = 0; i < playList.size(); i++) {
            shuffleList.add(i);
        }
        Collections.shuffle(shuffleList);
        for (Integer count : shuffleList) {
            if (!shuffleQueuePool.contains(count)) {
                shuffleQueuePool.add(count);
            }
        }
    }

    /**
     * Appends indices from position to the end of the playlist, shuffled, behind the ones already
     * waiting, and skips any already queued. Example: position 20 with 30 entries adds indices 20
     * to 29.
     */
    protected static void updateShuffleQueuePool(int position) {
        ArrayList<Integer> shuffleList = new ArrayList<Integer>();
        for (int i = position; i < playList.size(); i++) {
            shuffleList.add(i);
        }
        Collections.shuffle(shuffleList);
        for (Integer count : shuffleList) {
            if (!shuffleQueuePool.contains(count)) {
                shuffleQueuePool.add(count);
            }
        }
    }

    /**
     * Pauses the show on zoom in and resumes it when zoom out has finished. The private
     * constructor means only the field in this layout creates one.
     */
    public class ImageViewTouchZoomListener implements ImageViewTouch.ZoomListener {

        private ImageViewTouchZoomListener() {
        }

        @Override
        public void zoomedOut() {
        }

        @Override
        public void zoomOutFinished() {
            isZoomedIn = false;
            if (isInSlideShow) {
                scheduleResumeSlideShow();
            }
        }

        @Override
        public void zoomedIn() {
            isZoomedIn = true;
            if (isInSlideShow) {
                pauseSlideShowEvent();
            }
        }

        @Override
        public void zoomInFinished() {
        }
    }

    /**
     * A confirmed single tap toggles the gallery controls.
     */
    public class ImageViewSingleTapListener implements ImageViewTouch.OnImageViewTouchSingleTapListener {

        private ImageViewSingleTapListener() {
        }

        @Override
        public void onSingleTapConfirmed() {
            toggleControlsViewState();
        }
    }

    /**
     * Synchronized on this layout, like hideControls, so toggling from the UI thread and hiding
     * from the pause timer thread do not run at the same time.
     */
    public synchronized void toggleControlsViewState() {
        slideShowGalleryLayout.toggleControlsViewState();
    }

    private synchronized void hideControls() {
        slideShowGalleryLayout.hideControls();
    }
}
