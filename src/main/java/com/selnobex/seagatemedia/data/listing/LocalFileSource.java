/*
 * Lists the files and folders under a local path and turns each LocalFile into the matching list
 * entry type. The constructor points the host at the path with an ascending alphabetical sort, and
 * disables caching and sections. loadPage builds a FileListRequest, optionally switched to storage
 * roots. convert maps each result to a ShareItem for a folder, or to a video, photo, audio,
 * document or generic entry chosen by media category.
 */
package com.selnobex.seagatemedia.data.listing;

import com.selnobex.seagatemedia.data.beans.LocalFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request2.FileListRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.businesscommon.types.MediaCategory;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.HtmlItem;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.ShareItem;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class LocalFileSource extends BaseConverter<FileEntry, LocalFile, ItemListPresenter> {

    /**
     * Set once in the constructor and read by buildLoader each time a request is built.
     */
    boolean selectable;

    /**
     * Constructor.
     *
     * @param host Host.
     * @param path Path.
     * @param selectable Whether storage roots are used when loading.
     * @param contentArguments Content arguments.
     */
    public LocalFileSource(ItemListPresenter host, String path, boolean selectable,
            ContentArguments.LocalContentArguments contentArguments) {
        super(host);
        // Caching is switched off here; the other sources in this package don't touch it.
        getHost().setCacheEnabled(false);
        getHost().setContentArguments(contentArguments);
        getHost().setSectioned(false);

        // Only the path field of the key is set; the other four stay null.
        MediaKey mediaKey = new MediaKey(null, null, null, path, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        LoadParams loadParams = new LoadParams(mediaKey, sortSpec);
        getHost().setLoadParams(loadParams);
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public FileListRequest buildLoader(LoadParams query, int offset, int pageSize) {
        FileListRequest fileListRequest = new FileListRequest(query);
        // The setter is only called when the flag is true; false leaves the request untouched.
        if (selectable) {
            fileListRequest.setUseStorageRoots(selectable);
        }
        return fileListRequest;
    }

    @Override
    public NetworkTask loadPage(LoadParams query, int offset, int pageSize) {
        return buildLoader(query, offset, pageSize);
    }

    @Override
    public FileEntry convert(LocalFile localFile) {
        return toListItem(localFile);
    }

    public FileEntry toListItem(LocalFile localFile) {
        CloudProvider cloudProvider = CloudProvider.NONE;

        // A name containing a dot loses its extension, and becomes "#Unknown" if what remains is
        // blank. A name without a dot is kept whole.
        String title = localFile.getFile().getName();
        if (title.contains(".")) {
            if (MediaUtils2.removeFileExtension(title,
                    localFile.getFile().isDirectory()).trim().length() > 0) {
                title = MediaUtils2
                        .removeFileExtension(title, localFile.getFile().isDirectory());
            } else {
                title = "#Unknown";
            }
        }
        String url = localFile.getUrl();

        MediaUtils2.formatFileSize(localFile.getSize());

        // The extension comes from the file name, else from the URL, else is empty, so suffix is
        // never null below.
        String suffix = MediaUtils2.getFileExtension(localFile.getFile().getName());
        if (suffix != null) {
            suffix = suffix.toUpperCase();
        } else {
            suffix = MediaUtils2.getFileExtension(localFile.getUrl());
            if (suffix != null) {
                suffix = suffix.toLowerCase();
            } else {
                suffix = "";
            }
        }

        // java.io.File.lastModified returns 0 when the time can't be read or the file doesn't
        // exist; that case is shown as "-".
        String dateTaken = "-";
        if (localFile.getFile().lastModified() != 0) {
            dateTaken = MediaUtils2.formatTimestampMillis(localFile.getFile().lastModified());
        }

        // Folders keep their full name, and carry flags marking SD card and internal storage root
        // folders.
        if (localFile.getFile().isDirectory()) {
            String name = localFile.getFile().getName();
            boolean isSDCardItem = localFile.isSDCardRootFolder();
            boolean isInterStorageItem = localFile.isInternalRootFolder();
            ShareItem fileFolderItem = new ShareItem(name,
                    localFile.getUrl(), url, name,
                    dateTaken, localFile.getSize(), isSDCardItem, isInterStorageItem);
            return fileFolderItem;
        } else {
            MediaCategory mediaCategory = localFile.getType();
            // A file with no media category becomes a generic HtmlItem, the same entry type used
            // for UNRECOGNIZED.
            if (mediaCategory == null) {
                HtmlItem item = new HtmlItem(null, localFile.getUrl(),
                        cloudProvider, url, title, localFile.getSize(), suffix,
                        localFile.getFile().lastModified());
                return item;
            } else {
                VideoItem item;
                ImageFile imageFile;
                AudioFile audioFile;
                CloudDocument document;
                HtmlItem htmlItem;
                // Every case returns, so control leaves the switch only for a category value not
                // listed here.
                switch (mediaCategory) {
                    case VIDEO:
                        item = new VideoItem(title, localFile.getUrl(), cloudProvider,
                                url, localFile.getFile().getName(), title, "", "",
                                localFile.getSize(), suffix, localFile.getFile().lastModified());
                        return item;
                    case PHOTO:
                        imageFile = new ImageFile(title, localFile.getUrl(),
                                cloudProvider, url, localFile.getFile().getName(),
                                title, localFile.getSize(), suffix, localFile.getFile().lastModified());
                        return imageFile;
                    case MUSIC:
                        audioFile = new AudioFile(title, localFile.getUrl(),
                                cloudProvider, url, localFile.getFile().getName(), title, null,
                                null, null, localFile.getSize(), suffix, localFile.getFile().lastModified());
                        return audioFile;
                    case DOC:
                        document = new CloudDocument(title, localFile.getUrl(),
                                cloudProvider, title,
                                localFile.getSize(), suffix, localFile.getFile().lastModified());
                        return document;
                    case UNRECOGNIZED:
                        htmlItem = new HtmlItem(null, localFile.getUrl(), cloudProvider,
                                url, title, localFile.getSize(), suffix, localFile.getFile().lastModified());
                        return htmlItem;
                }
            }
        }
        // Reached only for such an unlisted category, giving a null entry.
        return null;
    }
}
