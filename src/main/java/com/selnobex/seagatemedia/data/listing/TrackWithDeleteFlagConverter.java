/*
 * Turns server file records into AudioFile items that also carry the server's deleted flag, and
 * supplies the PlaylistSongsRequest that pages them in. The constructor registers with the
 * BrowseConfig through the base class, turns sections off, and puts the delete flag filter in the
 * default MediaKey with the music section and ascending alphabetical sort. convert builds the same
 * fields as TrackConverter and adds getIsDeleted as the final AudioFile argument.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.listing.config.BrowseConfig;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.PlaylistSongsRequest;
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

/**
 * There is no setSectionHeader override, so items keep the base class's empty section handling, in
 * line with sections being disabled in the constructor.
 */
public class TrackWithDeleteFlagConverter
extends BaseConverter<AudioFile, ServerFile, BrowseConfig> {
	
	   /**
     * Create a loader to load tracks.
     * 
     * @param owner
     *            the owner description of loaded.
     * @param deleteFlag
     *            the delete flag filter.
     */
    public TrackWithDeleteFlagConverter(BrowseConfig owner, String deleteFlag) {
        super(owner);
        // Turned off on the shared config, since this converter assigns no section headers.
        owner.setSectionsEnabled(false);
        // The delete flag goes in the fourth key slot; every slot other than the music section and
        // that flag stays null.
        MediaKey key = new MediaKey(ContentSection.MUSIC, null,
                null, deleteFlag, null);
        SortSpec sortSpec = new SortSpec(SortDirection.ASC,
                        SortField.ALPHA);
        LoadParams request = new LoadParams(key, sortSpec);
        owner.setRequest(request);
    }

    // ============================================================================
    // Implements abstract methods.
    // ============================================================================
    @Override
    public NetworkTask loadPage(LoadParams filter, int offset, int limit) {
        NetworkTask result;
        result = createLoader(filter, offset, limit);
        return result;
    }

	public ApiRequest createLoader(LoadParams filter,
            int offset, int limit) {
        ApiRequest result;
        // Paging values pass straight through; unlike TrackConverter, no id is read from the
        // filter's extra field.
        result = new PlaylistSongsRequest(filter, offset, limit);
        return result;
    }
    
    // ============================================================================
    // Implements conversion method
    // ============================================================================
    @Override
    public AudioFile convert(ServerFile audioFile) {
        final String title = (!TextUtils.isEmpty(audioFile.getTitle())) ? audioFile.getTitle() : "#Unknown";
        final CloudProvider currentCloud;
        CloudProvider tmp = CloudProvider.NONE;
        if (audioFile.getDropboxSync()== 3 ||
               audioFile.getDropboxSync() == 1) {
            tmp = CloudProvider.DROPBOX;
        }

        // As in the other converters, a Google Drive flag of 1 or 3 overrides a Dropbox match, and
        // other values leave NONE.
        if (audioFile.getGoogleDriveSync()== 3 ||
               audioFile.getGoogleDriveSync() == 1) {
            tmp = CloudProvider.GOOGLE_DRIVE;
        }
        currentCloud=tmp;
        
        final String thumbUrl = (!TextUtils.isEmpty(audioFile.getThumbUrl())) ? getBaseUrl()+audioFile.getThumbUrl() : null;
        final String artist = (!TextUtils.isEmpty(audioFile.getArtist())) ? audioFile.getArtist() : "#Unknown";
        final String album =  (!TextUtils.isEmpty(audioFile.getAlbum())) ? audioFile.getAlbum() : "#Unknown";
        // Length is kept as the server's string, with "#Unknown" when missing, and is not parsed
        // into a number.
        final String duration = (!TextUtils.isEmpty(audioFile.getLength())) ? audioFile.getLength() :"#Unknown";
        final String format = MediaUtils2.getFileExtension(audioFile.getUrl());
        final String name  = (!TextUtils.isEmpty(audioFile.getName())) ? audioFile.getName() : "#Unknown";
        
        // getIsDeleted is passed through unchanged as the extra argument that sets this call apart
        // from the one in TrackConverter.
        return new AudioFile(audioFile.getUrl(), getBaseUrl()+audioFile.getUrl(), currentCloud, 
            thumbUrl, name, title,artist, album, duration, audioFile.getSize(), 
            format,
            0l,
            audioFile.getIsDeleted());
    }
}
