/*
 * Fetches the most recent items of one media category and turns each ServerFile into the matching
 * model: VideoItem, ImageFile, AudioFile or CloudDocument. The category given to the constructor
 * is used twice. It picks the ContentSection sent to the server, and, kept in mediaType, it picks
 * the branch in convert, so the two always agree for one instance. Search and sorting are turned
 * off on the host and the jump target is set to 20. The cloud provider, thumbnail URL and file
 * type are worked out before the branch and shared by all four result types.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.RecentItemsRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.display.MediaCategory;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class MediaDataSource extends BaseConverter<FileEntry, ServerFile, ItemListPresenter> {

    /**
     * Set once in the constructor. convert switches on it and returns null for any value outside
     * the four handled categories.
     */
    private MediaCategory mediaType;

    public MediaDataSource(ItemListPresenter displayHost, MediaCategory mediaType) {
        super(displayHost);
        getHost().setSearchEnabled(false);
        getHost().setJumpTarget(20);
        getHost().setSortEnabled(false);
        this.mediaType = mediaType;
        // Stays null for any category other than the four below, which leaves the key without a
        // section.
        ContentSection contentSection = null;
        switch (mediaType) {
            case VIDEOS:
                contentSection = ContentSection.VIDEO;
                break;
            case PHOTOS:
                contentSection = ContentSection.PHOTO;
                break;
            case MUSIC:
                contentSection = ContentSection.MUSIC;
                break;
            case DOCUMENTS:
                contentSection = ContentSection.DOC;
                break;
        }
        // Only the section is set. The load parameters carry no sort spec.
        MediaKey mediaKey = new MediaKey(contentSection, null, null, null, null);
        getHost().setRequest(new LoadParams(mediaKey, null));
    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int pageSize) {
        return createMediaPage(params, start, pageSize);
    }

    public ApiRequest createMediaPage(LoadParams params, int start, int pageSize) {
        // Only the section's name and pageSize reach the request. start and the rest of params are
        // not used, so each call asks for the same number of most recent items. The filter's
        // section must be non-null, because name() is called on it directly.
        return new RecentItemsRequest(params.getFilter().section.name(), pageSize);
    }

    @Override
    public FileEntry convert(ServerFile response) {

        CloudProvider dropbox = CloudProvider.NONE;
        // A sync code of 1 or 3 marks Dropbox.
        if (response.getDropboxSync() == 3 || response.getDropboxSync() == 1) {
            dropbox = CloudProvider.DROPBOX;
        }
        CloudProvider googleDrive = dropbox;
        // The Drive check overrides the Dropbox result. A file synced to both is reported as
        // GOOGLE_DRIVE.
        if (response.getGoogleDriveSync() == 3 || response.getGoogleDriveSync() == 1) {
            googleDrive = CloudProvider.GOOGLE_DRIVE;
        }
        String thumbUrl;
        if (TextUtils.isEmpty(response.getThumbUrl())) {
            thumbUrl = null;
        } else {
            thumbUrl = getBaseUrl() + response.getThumbUrl();
        }
        MediaUtils2.formatFileSize(response.getSize());

        String fileType;
        // Extension field first, dots removed and lower-cased. If it is null, the extension is
        // parsed from the name, then from the URL, and the type is null when neither yields one.
        if (response.getExtension() != null) {
            fileType = response.getExtension().replace(".", "").toLowerCase();
        } else if (MediaUtils2.getFileExtension(response.getName()) != null) {
            fileType = MediaUtils2.getFileExtension(response.getName()).toLowerCase();
        } else if (MediaUtils2.getFileExtension(response.getUrl()) != null) {
            fileType = MediaUtils2.getFileExtension(response.getUrl()).toLowerCase();
        } else {
            fileType = null;
        }

        MediaUtils2.formatTimestampSeconds(response.getCreationTime());

        // The branch must match the section that was requested, since each branch reads different
        // fields from the same ServerFile.
        switch (mediaType) {
            case VIDEOS:
                String videoTitle;
                String videoName;
                String videoYear;
                String videoGenre;
                // Video fields are used as received, without trimming. Any null or empty one
                // becomes "#Unknown".
                if (!TextUtils.isEmpty(response.getTitle())) {
                    videoTitle = response.getTitle();
                } else {
                    videoTitle = "#Unknown";
                }
                if (!TextUtils.isEmpty(response.getName())) {
                    videoName = response.getName();
                } else {
                    videoName = "#Unknown";
                }
                if (!TextUtils.isEmpty(response.getYear())) {
                    videoYear = response.getYear();
                } else {
                    videoYear = "#Unknown";
                }
                if (!TextUtils.isEmpty(response.getGenre())) {
                    videoGenre = response.getGenre();
                } else {
                    videoGenre = "#Unknown";
                }
                return new VideoItem(
                        response.getUrl(),
                        getBaseUrl() + response.getUrl(), googleDrive, thumbUrl, videoName, videoTitle,
                        videoYear, videoGenre, response.getSize(), fileType, response.getCreationTime()
                );
            case PHOTOS:
                String imageTitle;
                String imageName;
                String orientation;

                // Photo title and name are trimmed after the emptiness check. A title of only
                // spaces therefore becomes an empty string, not "#Unknown".
                if (!TextUtils.isEmpty(response.getTitle())) {
                    imageTitle = response.getTitle().trim();
                } else {
                    imageTitle = "#Unknown";
                }
                if (!TextUtils.isEmpty(response.getName())) {
                    imageName = response.getName().trim();
                } else {
                    imageName = "#Unknown";
                }
                // A missing orientation becomes an empty string.
                if (!TextUtils.isEmpty(response.getOrientation())) {
                    orientation = response.getOrientation();
                } else {
                    orientation = "";
                }
                return new ImageFile(
                        response.getUrl(),
                        getBaseUrl() + response.getUrl(), googleDrive, thumbUrl, imageName, imageTitle,
                        response.getSize(), fileType, response.getCreationTime(), orientation
                );
            case MUSIC:
                String title;
                String artist;
                String album;
                String name;
                // For music only the name is trimmed; title, artist and album are passed as
                // received or as "#Unknown".
                if (!TextUtils.isEmpty(response.getTitle())) {
                    title = response.getTitle();
                } else {
                    title = "#Unknown";
                }
                if (!TextUtils.isEmpty(response.getArtist())) {
                    artist = response.getArtist();
                } else {
                    artist = "#Unknown";
                }
                if (!TextUtils.isEmpty(response.getAlbum())) {
                    album = response.getAlbum();
                } else {
                    album = "#Unknown";
                }
                if (!TextUtils.isEmpty(response.getName())) {
                    name = response.getName().trim();
                } else {
                    name = "#Unknown";
                }
                // The constructor argument right after album is passed as null.
                return new AudioFile(
                        response.getUrl(), getBaseUrl() + response.getUrl(), googleDrive, thumbUrl,
                        name, title, artist, album, null, response.getSize(), fileType, response.getCreationTime()
                );
            case DOCUMENTS:
                String docName;
                // A document keeps only its trimmed name as text. It gets no thumbnail and no
                // title.
                if (!TextUtils.isEmpty(response.getName())) {
                    docName = response.getName().trim();
                } else {
                    docName = "#Unknown";
                }
                return new CloudDocument(
                        response.getUrl(), getBaseUrl() + response.getUrl(), googleDrive,
                        docName, response.getSize(), fileType, response.getCreationTime()
                );
        }
        // Reached only when mediaType is none of the four handled categories.
        return null;
    }
}
