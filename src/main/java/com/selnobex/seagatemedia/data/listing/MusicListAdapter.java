/*
 * Loads songs from the server as ServerFile records and turns each one into an AudioFile for
 * display. The constructor installs request parameters on the host that ask for music sorted
 * ascending by title, and loadPage builds a SongRequest for each requested offset and limit.
 * convert fills blank text fields with "#Unknown" and makes URLs absolute with the base URL. When
 * the host list is sectioned, setSectionHeader gives each item a one-character section title taken
 * from its title.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.SongRequest;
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

public class MusicListAdapter extends BaseConverter<AudioFile, ServerFile, ItemListPresenter> {

    @Override
    public NetworkTask loadPage(LoadParams loadParams, int offset, int limit) {
        return createMusicLoader(loadParams, offset, limit);
    }

    public MusicListAdapter(ItemListPresenter presenter) {
        super(presenter);
        // Only the section is set on the key; the four other key parts are null.
        final MediaKey key = new MediaKey(ContentSection.MUSIC, null, null, null, null);
        final SortSpec sort = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(key, sort));
    }

    public ApiRequest createMusicLoader(LoadParams loadParams, int offset, int limit) {
        return new SongRequest(loadParams, offset, limit);
    }

    @Override
    public AudioFile convert(ServerFile serverFile) {
        String title =
                TextUtils.isEmpty(serverFile.getTitle()) ? "#Unknown"
                        : serverFile.getTitle();
        // Google Drive is checked last, so a file whose Dropbox and Google Drive sync values are
        // both 1 or 3 is shown as GOOGLE_DRIVE. Values other than 1 and 3 leave NONE.
        CloudProvider provider = CloudProvider.NONE;
        provider =
                (serverFile.getDropboxSync() == 3 || serverFile.getDropboxSync() == 1) ? CloudProvider.DROPBOX
                        : provider;
        provider =
                (serverFile.getGoogleDriveSync() == 3 || serverFile.getGoogleDriveSync() == 1) ?
                        CloudProvider.GOOGLE_DRIVE : provider;
        // The thumbnail stays null when the server sends none, rather than becoming the bare base
        // URL.
        String thumbUrl = TextUtils.isEmpty(serverFile.getThumbUrl()) ? null
                : getBaseUrl() + serverFile.getThumbUrl();
        String artist =
                TextUtils.isEmpty(serverFile.getArtist()) ? "#Unknown" : serverFile
                        .getArtist();
        String album =
                TextUtils.isEmpty(serverFile.getAlbum()) ? "#Unknown" : serverFile
                        .getAlbum();
        String length =
                TextUtils.isEmpty(serverFile.getLength()) ? "#Unknown" : serverFile
                        .getLength();
        // The extension is taken from the URL only, with no fallback to the file name.
        String originalExtension = MediaUtils2.getFileExtension(serverFile.getUrl());
        String fileName =
                TextUtils.isEmpty(serverFile.getName()) ? "#Unknown" : serverFile
                        .getName();
        return new AudioFile(serverFile.getUrl(), getBaseUrl() + serverFile.getUrl(), provider,
                thumbUrl, fileName, title, artist, album, length,
                serverFile.getSize(), originalExtension, serverFile.getCreationTime(), 0L);
    }

    @Override
    public void setSectionHeader(AudioFile file, AudioFile prev) {
        if (getHost().isSectioned()) {
            // prevHeaderChar is null for the first item or for a previous item with no title, and
            // that null is passed on to isSameCharacterKind.
            Character prevHeaderChar = prev == null || TextUtils.isEmpty(prev.getTitle()) ?
                    null : prev.getTitle().toUpperCase().charAt(0);
            Character itemHeaderChar;
            if (!TextUtils.isEmpty(file.getTitle())) {
                itemHeaderChar = file.getTitle().toUpperCase().charAt(0);
            } else {
                // An empty title counts as '#', the first character of "#Unknown", so untitled
                // songs fall under the "#" header.
                itemHeaderChar = "#Unknown".toUpperCase().charAt(0);
            }

            boolean isSameKind = MediaUtils2.isSameCharacterKind(prevHeaderChar, itemHeaderChar);

            // Example: with prev "abba" and file "Beck", the characters are 'A' and 'B' and the
            // header is "B"; a file titled "9 Lives" gets the header "#".
            String header = Character.isLetter(itemHeaderChar) ?
                    itemHeaderChar.toString().toUpperCase() : "#";

            // The loaded flag receives the result of comparing this item's first character with
            // the previous item's.
            file.setLoaded(isSameKind);
            file.setSectionTitle(header);
        }
    }

}
