/*
 * Abstract base for list entries, extending MediaItem with a name, a path, a cloud provider,
 * transfer state and search-header state. Whether an entry is local comes only from isLocalPath,
 * and the format answers come only from isSupported. The alias methods delegate to those two, so a
 * subclass override of either changes every alias. Task state changes only through
 * updateTaskState, which also sends analytics on completion. equals and hashCode use name, path,
 * provider and the inherited sticky and archived flags, and leave out the mutable transfer fields.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import android.text.TextUtils;

import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.data.browse.query.ContentType;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Base entry with a name, a path, a cloud provider and a task state.
 */
public abstract class FileEntry extends MediaItem {
    private String name;
    private String path2;
    /**
     * Stays NONE unless the three-argument constructor supplies a provider.
     */
    private CloudProvider provider = CloudProvider.NONE;
    /**
     * -1 until setProgress2 or setTaskHolder(int) stores a value.
     */
    private int progress2 = -1;
    private TaskState taskState = TaskState.NONE;
    private TaskHolder taskHolder;
    private BatchFile batchFile;
    private boolean directory;
    private boolean searchHeader;
    private ContentType headerType;
    /**
     * 0 stands for "no string resource", which is what hasShowAllTitleRes tests.
     */
    private int headerResId;
    private int headerCount;

    protected FileEntry(String name, String path2) {
        this.name = name;
        this.path2 = path2;
    }

    public boolean isLocalPath() {
        // A null path gives false, which makes isRemote report the entry as remote. Any path
        // starting with "http", including "https", is remote. ShareItem overrides this to return
        // true, and every local/remote alias below follows the override.
        return path2 != null && !path2.startsWith("http");
    }

    public FileEntry(String name, String path2, CloudProvider provider) {
        this(name, path2);
        this.provider = provider;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path2;
    }

    public String getTitle() {
        return name;
    }

    public TaskHolder getTransfer() {
        return taskHolder;
    }

    public TaskState getSyncState() {
        return taskState;
    }

    public CloudProvider getCloudProvider() {
        return provider;
    }

    public CloudProvider getCloudSource() {
        return provider;
    }

    public boolean isLocal() {
        return isLocalPath();
    }

    public boolean isLocalFile() {
        return isLocalPath();
    }

    public boolean isOffline() {
        return isLocalPath();
    }

    public boolean isRemote() {
        return !isLocalPath();
    }

    /**
     * isUnsupported, isFormatSupported and isViewable all defer to isSupported, which AudioFile,
     * ImageFile and VideoItem override with extension checks.
     */
    public boolean isUnsupported() {
        return !isSupported();
    }

    public boolean isFormatSupported() {
        return isSupported();
    }

    public boolean isViewable() {
        return isSupported();
    }

    public void setBatchFile(BatchFile batchFile) {
        this.batchFile = batchFile;
    }

    public BatchFile getBatchFile() {
        return batchFile;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /**
     * A search result list groups its items under a header per content type.
     */
    public void setSearchHeader(boolean searchHeader) {
        this.searchHeader = searchHeader;
    }

    public boolean isSearchHeader() {
        return searchHeader;
    }

    public void setHeaderType(ContentType headerType) {
        this.headerType = headerType;
    }

    public ContentType getSource() {
        return headerType;
    }

    public void setHeaderResId(int headerResId) {
        this.headerResId = headerResId;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public boolean hasShowAllTitleRes() {
        return headerResId != 0;
    }

    public int getShowAllTitleRes() {
        return headerResId;
    }

    public boolean hasShowAllTitle() {
        // The entry's name doubles as the show-all title, so a null or empty name means no such
        // title.
        return !TextUtils.isEmpty(name);
    }

    public String getShowAllTitle() {
        return name;
    }

    public String getExtension() {
        // Returns null without calling MediaUtils2 when name is null.
        return name != null ? MediaUtils2.getFileExtension(name) : null;
    }

    public CloudProvider getProvider() {
        return provider;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    /**
     * Any status other than the two handled cases resets the state to NONE. On completion it also
     * sends a cloud-sync event carrying the title, so title must be non-null in that branch.
     */
    public void updateTaskState(int status, String title) {
        // 3 means completed, 1 means in progress
        switch (status) {
            case 3:
                taskState = TaskState.COMPLETED;
                AnalyticsTracker.sendCloudSyncEvent(title);
                // contentEquals is an exact, case-sensitive match. Any other wording sends only
                // the general event.
                if (title.contentEquals("Sync with Dropbox")) {
                    EventTracker.sendEvent("sync_with_dropbox");
                }
                break;
            case 1:
                taskState = TaskState.IN_PROGRESS;
                break;
            default:
                taskState = TaskState.NONE;
                break;
        }
    }

    public TaskHolder getTaskHolder() {
        return taskHolder;
    }

    /**
     * Links an entry made from a share back to its transfer item, by the item's id: the download
     * queued for it carries the id as its progress, which marks it to be shared on when finished.
     */
    public void setTaskHolder(int transferItemId) {
        // Writes only progress2. The TaskHolder field is untouched, so getTaskHolder keeps
        // whatever the other overload stored.
        setProgress2(transferItemId);
    }

    public void setTaskHolder(TaskHolder taskHolder) {
        this.taskHolder = taskHolder;
    }

    public void setProgress2(int newValue) {
        progress2 = newValue;
    }

    public int getProgress2() {
        return progress2;
    }

    public boolean isDirectory() {
        return directory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileEntry fileEntry = (FileEntry) o;
        return sticky == fileEntry.sticky
                && archived == fileEntry.archived
                && !(name != null ? !name.equals(fileEntry.name) : fileEntry.name != null)
                && !(path2 != null ? !path2.equals(fileEntry.path2) : fileEntry.path2 != null)
                && provider == fileEntry.provider;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the five fields equals compares, using the 31-multiplier pattern. A field
        // added to equals must be added here too, or equal entries could hash differently.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (path2 != null ? path2.hashCode() : 0);
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        result = 31 * result + (sticky ? 1 : 0);
        result = 31 * result + (archived ? 1 : 0);
        return result;
    }

    /**
     * Returns whether this kind of file is supported.
     */
    public boolean isSupported() {
        // Base answer for entries without a format check.
        return true;
    }

    /** The URL of the item's image at display size (the slideshow loads it through the image cache). */
    public String getResizeUrl() {
        // Follows whatever getThumbnailUrl the subclass provides. For ImageFile that is the
        // thumbnail path.
        return getThumbnailUrl();
    }
}
