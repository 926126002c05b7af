/*
 * Lists a folder's contents from the server, picking the request type from the firmware generation
 * and the media scanner's state, and maps each ServerFile row to the matching FileEntry subtype.
 * The full constructor configures the host presenter (no count, the given arguments, caching off)
 * and stores LoadParams whose MediaKey carries the section, URL and title. For each page, loadPage
 * hands those params to buildRequest. convert then chooses Folder, ImageFile, AudioFile,
 * CloudDocument, VideoItem or HtmlItem from the folder flag and the MediaCategory, resolving
 * provider, thumbnail and extension the same way before branching.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.types.MediaCategory;
import com.selnobex.seagatemedia.data.beans.ScannerStatusDetails;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.LocalFileRequest;
import com.selnobex.seagatemedia.data.request2.SatelliteRequest;
import com.selnobex.seagatemedia.data.request2.ScanningRequest;
import com.selnobex.seagatemedia.data.request2.ServerFileRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.RemoteContentArguments;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Folder;
import com.selnobex.seagatemedia.uicommon.model.HtmlItem;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class FileListLoader extends BaseConverter<FileEntry, ServerFile, ItemListPresenter> {
    /**
     * Read only when a LocalFileRequest is built; it stays false when the one-argument constructor
     * is used.
     */
    private boolean showSummary;

    /**
     * Only calls super, so no LoadParams is stored on the host and showSummary stays false.
     */
    public FileListLoader(ItemListPresenter host) {
        super(host);
    }

    public FileListLoader(ItemListPresenter host, String url, String title, ContentSection section, boolean showSummary, RemoteContentArguments args) {
        super(host);
        getHost().setShowCount(false);
        getHost().setArguments(args);
        getHost().setCacheEnabled(false);
        this.showSummary = showSummary;
        // The section may be null, and buildRequest reads a null section as the signal to build a
        // LocalFileRequest.
        MediaKey key = new MediaKey(section, null, url, title,null);
        final SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(key, sortSpec));

    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int offset) {
        return buildRequest(params, start, offset);
    }

    public ApiRequest buildRequest(LoadParams params, int start, int offset) {
        // Firmware at or above the satellite second generation always gets a SatelliteRequest and
        // skips the scanner check.
        if (!FirmwareManager.isAtLeast(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW)) {
            final BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
            ScannerStatusDetails scannerStatusDetails = businessManager.appState.getStatusDetails();
            // a media scan is still in progress
            final boolean scanning = scannerStatusDetails != null && scannerStatusDetails.getUiStage() != 0 &&
                    scannerStatusDetails.getUiStage() < 4 &&
                    scannerStatusDetails.getProgress() < 100;
            // For example, a stage of 2 with progress 40 counts as scanning and yields a
            // ScanningRequest. Stage 0, stage 4 or above, progress 100, or a null status all fall
            // through to the section test.
            if (scanning) {
                return new ScanningRequest(params, start, offset);
            } else if (params.getFilter().section == null) {
                // Only this request type receives the showSummary flag.
                LocalFileRequest request = new LocalFileRequest(params, start, offset);
                request.setShowSummary(showSummary);
                return request;
            } else {
                return new ServerFileRequest(params, start, offset);
            }
        } else {
            return new SatelliteRequest(params, start, offset);
        }
    }

    @Override
    public FileEntry convert(ServerFile item) {
        CloudProvider provider = CloudProvider.NONE;
        // A sync value of 1 or 3 marks the provider, and the Google Drive test runs last, so a
        // file matching both tests becomes GOOGLE_DRIVE.
        if (item.getDropboxSync() == 3 || item.getDropboxSync() == 1) {
            provider = CloudProvider.DROPBOX;
        }

        if (item.getGoogleDriveSync() == 3 || item.getGoogleDriveSync() == 1) {
            provider = CloudProvider.GOOGLE_DRIVE;
        }

        // An empty thumbnail stays null instead of a bare base URL.
        String thumbUrl = TextUtils.isEmpty(item.getThumbUrl()) ? null : getBaseUrl() + item.getThumbUrl();

        // The extension comes from the server field, else the name, else the URL, and is
        // lowercased, so ".JPG" becomes "jpg". It stays null if all three sources give nothing.
        String extension = item.getExtension();
        if (extension != null) {
            extension = extension.replace(".", "").toLowerCase();
        } else {
            extension = MediaUtils2.getFileExtension(item.getName());
            if (extension != null) {
                extension = extension.toLowerCase();
            } else {
                extension = MediaUtils2.getFileExtension(item.getUrl());
                extension = (extension != null) ? extension.toLowerCase() : null;
            }
        }

        // Folders are tested before MediaCategory, so a folder row never reaches the switch. A
        // Folder gets the item id and no provider, and its creation time goes through
        // MediaUtils2.formatTimestampSeconds instead of being passed raw.
        if (item.isFolder()) {
            String name = !TextUtils.isEmpty(item.getName()) ? item.getName() : "#Unknown";
            return new Folder(item.getUrl(), getBaseUrl() + item.getUrl(), item.getId(), thumbUrl, name, MediaUtils2.formatTimestampSeconds(item.getCreationTime()));
        } else {
            final MediaCategory mediaCategory = item.getType();
            // A file with no type and an UNRECOGNIZED file both become an HtmlItem built from the
            // same arguments.
            if (mediaCategory == null) {
                String name = !TextUtils.isEmpty(item.getName()) ? item.getName() : "#Unknown";
                return new HtmlItem(item.getUrl(), getBaseUrl() + item.getUrl(), provider, thumbUrl, name,  item.getSize(), extension, item.getCreationTime());
            } else {
                switch (mediaCategory) {
                    case PHOTO:
                        // name is declared in this case and reassigned in each later case, because
                        // all cases share the switch's scope. Only photo names are trimmed, the
                        // name is passed twice, and an empty orientation becomes "".
                        String name = !TextUtils.isEmpty(item.getName()) ? item.getName().trim() : "#Unknown";
                        String orientationPair = TextUtils.isEmpty(item.getOrientation()) ? "" : item.getOrientation();
                        return new ImageFile(item.getUrl(), getBaseUrl() + item.getUrl(), provider, thumbUrl, name, name, item.getSize(), extension, item.getCreationTime(), orientationPair);
                    case MUSIC: {
                        name = !TextUtils.isEmpty(item.getName()) ? item.getName() : "#Unknown";
                        // Two fixed "#Unknown" strings and a null fill the remaining AudioFile
                        // fields, and the name is used twice.
                        return new AudioFile(item.getUrl(), getBaseUrl() + item.getUrl(), provider, thumbUrl, name, name,  "#Unknown", "#Unknown",null, item.getSize(), extension, item.getCreationTime());
                    }
                    case DOC: {
                        name = !TextUtils.isEmpty(item.getName()) ? item.getName() : "#Unknown";
                        // A CloudDocument is built without a thumbnail URL.
                        return new CloudDocument(item.getUrl(), getBaseUrl() + item.getUrl(), provider, name,  item.getSize(), extension, item.getCreationTime());
                    }
                    case VIDEO: {
                        name = !TextUtils.isEmpty(item.getName()) ? item.getName() : "#Unknown";
                        String year = !TextUtils.isEmpty(item.getYear()) ? item.getYear() : "#Unknown";
                        String genre = !TextUtils.isEmpty(item.getGenre()) ? item.getGenre() : "#Unknown";
                        // The file name serves as both name and title, and empty year or genre
                        // become "#Unknown".
                        return new VideoItem(item.getUrl(), getBaseUrl() + item.getUrl(), provider, thumbUrl, name, name, year, genre, item.getSize(), extension, item.getCreationTime());
                    }
                    case UNRECOGNIZED: {
                        name = !TextUtils.isEmpty(item.getName()) ? item.getName() : "#Unknown";
                        return new HtmlItem(item.getUrl(), getBaseUrl() + item.getUrl(), provider, thumbUrl, name,  item.getSize(), extension, item.getCreationTime());
                    }
                    // Any other MediaCategory value makes convert return null, so callers may
                    // receive a null entry.
                    default:
                        return null;
                }
            }
        }
    }
}
