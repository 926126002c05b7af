/*
 * Rewrites the contents of music or photo playlists on the server after entries are added,
 * reordered or deleted. The setters configure the source type, the operation, the target
 * playlists, cache arguments and a sort order. perform runs applyToItems over the targets, with
 * the inherited selectedItems as the changed entries. For each playlist, applyToItem loads its
 * current contents with caching off. A PlaylistUpdateListener then merges those contents with the
 * selection into a full ordered name list and sends it in an UpdateSongsTask or UpdatePhotosTask.
 * The EDIT_PLAYLIST_REQUEST_STARTED preference flag marks the request as outstanding.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.app.Activity;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.listing.BaseConverter;
import com.selnobex.seagatemedia.data.listing.ContentListener;
import com.selnobex.seagatemedia.data.listing.ListAdapterFactory;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.UpdatePhotosTask;
import com.selnobex.seagatemedia.data.request2.UpdateSongsTask;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.StringArgument;
import com.selnobex.seagatemedia.uicommon.model.Album;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Track;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.model.items.PlaylistItem;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class PlaylistUpdater extends FileOperation {

    /**
     * PHOTO_PLAYLISTS and MUSIC_PLAYLISTS are handled; any other value leaves the contents section
     * null.
     */
    private ContentListType sourceType;

    /**
     * Decides how onItemsUpdated builds the new name list. ADD_TO_PLAYLIST, REORDER_PLAYLIST and
     * DELETE are handled; any other value sends an empty list.
     */
    private ItemAction operation;

    /**
     * The playlists to update. Each must be a PlaylistItem, and an Album or Track according to
     * sourceType, because applyToItems and applyToItem cast it.
     */
    private List<FileEntry> items;

    /**
     * Optional; when null, applyToItem builds a StringArgument for each playlist from its name.
     */
    private ContentArguments cacheArgs;

    /**
     * Applied to the host that loads each playlist when non-null.
     */
    private SortOrder listener;

    public void setSourceType(ContentListType listType) {
        sourceType = listType;
    }

    public void setOperation(ItemAction operation) {
        this.operation = operation;
    }

    public void setPlaylists(List<FileEntry> items) {
        this.items = items;
    }

    public void setCacheArgs(ContentArguments cacheArgs) {
        this.cacheArgs = cacheArgs;
    }

    public void setListener(SortOrder listener) {
        this.listener = listener;
    }

    @Override
    public boolean runsInBackground() {
        return false;
    }

    @Override
    protected void perform() {
        // The entries being added, reordered or deleted are applied to every playlist in items.
        applyToItems(sourceType, items, selectedItems, listener, cacheArgs);
    }

    /**
     * Takes the change as arguments rather than from the fields, but the operation field of this
     * instance is still used.
     */
    public void applyToItems(ContentListType sourceType,List<FileEntry> items, List<FileEntry> sourceItems,
            SortOrder listener, ContentArguments cacheArgs) {
        for (FileEntry item : items) {
            applyToItem(sourceType,(PlaylistItem)item, sourceItems, listener, cacheArgs);
        }
    }

    private void applyToItem(ContentListType sourceType,PlaylistItem item,
            List<FileEntry> selectedItems, SortOrder listener, ContentArguments cacheArgs) {
        // songsSection picks both the list type that is loaded and, later, the request type.
        // controllerId is the playlist id the host jumps to; it stays 0 for an unhandled source
        // type.
        ContentListType songsSection = null;
        int controllerId = 0;

        switch (sourceType) {
            case PHOTO_PLAYLISTS:
                songsSection = ContentListType.PHOTO_PLAYLISTS_PHOTOS;
                controllerId = ((Album) item).getPlaylistId();
                break;
            case MUSIC_PLAYLISTS:
                songsSection = ContentListType.MUSIC_PLAYLIST_SONGS;
                controllerId = ((Track) item).getPlaylistId();
                break;
            default:
                break;
        }
        //decide on file cache argument type
        boolean isCacheArgNullOrEmpty = (cacheArgs != null);
        // With no arguments, a StringArgument holding the playlist's name is created. Arguments
        // that were passed in instead get disable_data_cache_arg as their string cache argument,
        // which changes the caller's object.
        if (!isCacheArgNullOrEmpty) {
            cacheArgs = new StringArgument();
            ((StringArgument) cacheArgs).stringArgument = ((FileEntry) item).getName();
        } else {
            cacheArgs.setStringCacheArgument("disable_data_cache_arg");
        }
        // The adapter's host does the loading, so its sort order, listener, jump target and cache
        // flag are all set before load is called.
        BaseConverter updateTask = ListAdapterFactory.createAdapter(songsSection, cacheArgs);

        if (listener != null) {
            updateTask.getHost().setSortOrder(listener);
        }

        updateTask.getHost().reset();

        updateTask.getHost().setContentListener(new PlaylistUpdateListener(item, selectedItems, updateTask,songsSection, operation));
        ((ItemListPresenter) updateTask.getHost()).setJumpTarget(controllerId);
        // With caching off, the merge below starts from freshly loaded contents.
        updateTask.getHost().setUseCache(false);
        updateTask.getHost().load();
    }

    /**
     * Carries one playlist's update: when its load reports, it builds the new name list and sends
     * it.
     */
    private class PlaylistUpdateListener implements ContentListener {

        private PlaylistItem item;

        private List<FileEntry> items;

        private BaseConverter task;

        private ItemAction operation;

        private ContentListType listType;

        private PlaylistUpdateListener(PlaylistItem bagToUpdate,
                List<FileEntry> selection, BaseConverter updateTask,ContentListType listType, ItemAction opType) {
            task = updateTask;
            // Registers itself as the host's content listener so that onItemsUpdated runs when the
            // load completes.
            task.getHost().setContentListener(this);
            this.listType = listType;
            item = bagToUpdate;
            items = selection;
            operation = opType;
        }

        @Override
        public void onItemsUpdated(LoadInfo loadInfo) {
            // list holds the playlist's current contents and items holds the changed selection.
            List<FileEntry> list = task.getHost().getItems();
            List<String> updatedVideoIds = new ArrayList<>();
            switch (operation) {
                // New entries go first, then every existing one: selection [x] with contents [a,
                // b] gives [x, a, b].
                case ADD_TO_PLAYLIST:
                    for (FileEntry bagItem : items) {
                        updatedVideoIds.add(bagItem.getName());
                    }

                    for (FileEntry item : list) {
                        updatedVideoIds.add(item.getName());
                    }
                    break;
                // The selection sets the order of the leading entries, and contents past that many
                // positions follow unchanged: selection [c, a, b] with contents [a, b, c, d] gives
                // [c, a, b, d].
                case REORDER_PLAYLIST:
                    for (FileEntry item : items) {
                        updatedVideoIds.add(item.getName());
                    }

                    if (items.size() < list.size()) {
                        for (int i = items.size(); i < list.size(); i++) {
                            updatedVideoIds.add(list.get(i).getName());
                        }
                    }
                    break;
                // Removes each content entry whose name matches a selected one, ignoring case, and
                // whose class is the same. The i-- step re-checks the entry shifted into the
                // removed slot. Contents [a, B, c] with selection [b] give [a, c].
                case DELETE:
                    for (FileEntry bagItem : items) {
                        for (int i = 0; i < list.size(); i++) {
                            FileEntry item = list.get(i);
                            if (item.getName().equalsIgnoreCase(bagItem.getName())
                                    && item.getClass() == bagItem.getClass()) {
                                list.remove(i--);
                            }
                        }
                    }
                    for (FileEntry item : list) {
                        updatedVideoIds.add(item.getName());
                    }
                    break;
                default:
                    break;
            }
            ApiRequest updateVideosReq = null;

            // The request type follows the loaded list type; any other type leaves the request
            // null, and executeUpdate then sends nothing.
            switch (this.listType) {
                case MUSIC_PLAYLIST_SONGS:
                    // The playlist's name and rank are sent along with the full ordered name list.
                    updateVideosReq = new UpdateSongsTask(updatedVideoIds, ((FileEntry)item).getName(), item.getRank());
                    break;
                case PHOTO_PLAYLISTS_PHOTOS:
                    updateVideosReq = new UpdatePhotosTask(updatedVideoIds, ((FileEntry)item).getName(), item.getRank());
                    break;
                default:
                    break;
            }
            // The label, not the name, fills the result message.
            executeUpdate(updateVideosReq, item.getLabel());
        }

        private void executeUpdate(ApiRequest updateVideosReq, final String name) {

            // The flag is set only after the callbacks are attached and just before the async
            // start. Each of the three callbacks removes it, so it stays set while the request is
            // outstanding.
            if (updateVideosReq != null) {
                updateVideosReq.addListener(new ResponseListener2() {
                    @Override
                    public void onResponseReceived(int accessCode, Object requestData) {
                        // Each callback casts requestData to ApiResponse.
                        onUpdateSuccess(accessCode, (ApiResponse) requestData);
                    }

                    @Override
                    public void timeout(int accessCode, Object requestData) {
                        onUpdateTimeout(accessCode, (ApiResponse) requestData);
                    }

                    @Override
                    public void error(int accessCode, Object requestData) {
                        onUpdateError(accessCode, (ApiResponse) requestData);
                    }

                    public void onUpdateSuccess(int accessCode, ApiResponse
                            response) {
                        ServiceLocator.get(PreferenceStore.class)
                                .remove("EDIT_PLAYLIST_REQUEST_STARTED");

                        // The toast needs a current screen and runs on its UI thread. Without one,
                        // no message is shown, but the flag removal and refreshes still happen.
                        final Activity currentScreen = BaseActivity.getCurrentScreen();
                        if (currentScreen != null) {
                            currentScreen.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String msg;
                                    // Music playlists get the playlist message and every other
                                    // type gets the slideshow message; the label fills the format
                                    // string.
                                    if (ContentListType.MUSIC_PLAYLIST_SONGS
                                            .equals(listType)) {
                                        msg = currentScreen
                                                .getString(R.string.update_completed_playlist);
                                    } else {
                                        msg = currentScreen
                                                .getString(R.string.update_completed_slideshow);
                                    }
                                    Toast.makeText(currentScreen.getApplicationContext(),
                                            String.format(msg, name), Toast.LENGTH_LONG).show();
                                    ServiceLocator.get(BusinessManager.class)
                                            .uiStateController.requestRefreshAny();
                                }
                            });

                        }
                        ServiceLocator.get(BusinessManager.class)
                                .uiStateController.requestRefreshAny();
                        ServiceLocator.get(BusinessManager.class)
                                .uiStateController.requestRefreshAny();
                    }

                    // A timeout is handled like an error: the flag is removed, refreshes are
                    // requested and the failure message is shown.
                    public void onUpdateTimeout(int accessCode, ApiResponse response) {
                        ServiceLocator.get(PreferenceStore.class)
                                .remove("EDIT_PLAYLIST_REQUEST_STARTED");
                        ServiceLocator.get(BusinessManager.class)
                                .uiStateController.requestRefreshAny();
                        ServiceLocator.get(BusinessManager.class)
                                .uiStateController.requestRefreshAny();
                        final Activity currentScreen = BaseActivity.getCurrentScreen();
                        if (currentScreen != null) {
                            currentScreen.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String msg;
                                    if (ContentListType.MUSIC_PLAYLIST_SONGS
                                            .equals(listType)) {
                                        msg = currentScreen
                                                .getString(R.string.update_failed_playlist);
                                    } else {
                                        msg = currentScreen
                                                .getString(R.string.update_failed_slideshow);
                                    }
                                    Toast.makeText(currentScreen.getApplicationContext(),
                                            String.format(msg, name), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    public void onUpdateError(int accessCode, ApiResponse response) {
                        ServiceLocator.get(PreferenceStore.class)
                                .remove("EDIT_PLAYLIST_REQUEST_STARTED");
                        ServiceLocator.get(BusinessManager.class)
                                .uiStateController.requestRefreshAny();
                        ServiceLocator.get(BusinessManager.class)
                                .uiStateController.requestRefreshAny();

                        final Activity currentScreen = BaseActivity.getCurrentScreen();
                        if (currentScreen != null) {
                            currentScreen.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String msg;
                                    if (ContentListType.MUSIC_PLAYLIST_SONGS
                                            .equals(listType)) {
                                        msg = currentScreen
                                                .getString(R.string.update_failed_playlist);
                                    } else {
                                        msg = currentScreen
                                                .getString(R.string.update_failed_slideshow);
                                    }
                                    Toast.makeText(currentScreen.getApplicationContext(),
                                            String.format(msg, name), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                ServiceLocator.get(PreferenceStore.class)
                        .putBoolean("EDIT_PLAYLIST_REQUEST_STARTED", true);
                updateVideosReq.executeTaskAsync();
            }
        }

        @Override
        public void onItemSelected(Direction direction) {

        }
    }
}
