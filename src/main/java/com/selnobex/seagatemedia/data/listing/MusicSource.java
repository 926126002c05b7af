/*
 * Loads music tracks from the server, sorted by name ascending, maps each ServerFile to an
 * AudioFile, and groups tracks under album headers. The constructor stores a MUSIC key with the
 * query on the host. loadPage builds a paged MusicLoader. convert fills each track with "#Unknown"
 * for missing text. setSectionHeader compares each track's album with the previous track's to mark
 * where a new section starts.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.MusicLoader;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class MusicSource extends BaseConverter<AudioFile, ServerFile, ItemListPresenter> {

    /**
     * Constructor.
     *
     * @param host Host.
     * @param query Query string.
     */
    public MusicSource(ItemListPresenter host, String query) {
        super(host);

        MediaKey mediaKey = new MediaKey(ContentSection.MUSIC, query,
                null, null, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        LoadParams loadParams = new LoadParams(mediaKey, sortSpec);
        getHost().setLoadParams(loadParams);
    }

    public ApiRequest buildLoader(LoadParams query, int offset, int pageSize) {
        return new MusicLoader(query, offset, pageSize);
    }

    @Override
    public NetworkTask loadPage(LoadParams query, int offset, int pageSize) {
        return buildLoader(query, offset, pageSize);
    }

    @Override
    public AudioFile convert(ServerFile entry) {
        String name = !TextUtils.isEmpty(entry.getTitle()) ? entry.getTitle() : "#Unknown";
        CloudProvider cloudProvider = CloudProvider.NONE;
        // Sync values 1 and 3 both select a provider. The GOOGLE_DRIVE check runs second, so it
        // wins when both fields match.
        if (entry.getDropboxSync() == 3 || entry.getDropboxSync() == 1) {
            cloudProvider = CloudProvider.DROPBOX;
        }
        if (entry.getGoogleDriveSync() == 3 || entry.getGoogleDriveSync() == 1) {
            cloudProvider = CloudProvider.GOOGLE_DRIVE;
        }

        // A thumbnail path is prefixed with the base URL; an empty one leaves thumbUrl null.
        String thumbUrl = null;
        if (!TextUtils.isEmpty(entry.getThumbUrl())) {
            thumbUrl = getBaseUrl() + entry.getThumbUrl();
        }

        String artist = !TextUtils.isEmpty(entry.getArtist()) ? entry.getArtist() : "#Unknown";

        String album = !TextUtils.isEmpty(entry.getAlbum()) ? entry.getAlbum() : "#Unknown";

        String duration = !TextUtils.isEmpty(entry.getLength()) ? entry.getLength() : "#Unknown";

        String format = MediaUtils2.getFileExtension(entry.getUrl());
        // No date is read from the server entry, so every track gets 0.
        long dateTaken = 0;

        String fileName = !TextUtils.isEmpty(entry.getName()) ? entry.getName() : "#Unknown";

        // Both the raw URL and its base-URL-prefixed form are passed, and the size comes straight
        // from the entry.
        AudioFile fileItem = new AudioFile(entry.getUrl(),
                getBaseUrl() + entry.getUrl(), cloudProvider, thumbUrl,
                fileName, name, artist, album, duration, entry.getSize(), format, dateTaken);
        return fileItem;
    }

    @Override
    public void setSectionHeader(AudioFile dst, AudioFile src) {
        // src may be null, for example for the first track, which leaves srcName null for the
        // comparison below.
        String srcName = null;
        if (src != null) {
            srcName = src.getAlbum();
        }
        // A null or empty album gets "#Unknown" as its section title; for example, previous album
        // "A" and an empty current album compare "A" with "#Unknown".
        String name = dst.getAlbum() != null ? dst.getAlbum() : null;
        name = TextUtils.isEmpty(name) ? "#Unknown" : name;
        boolean changeImage = MediaUtils2.isStringDifferent(srcName, name);
        dst.setSectionStart(changeImage);
        dst.setSectionTitle(name);
    }
}
