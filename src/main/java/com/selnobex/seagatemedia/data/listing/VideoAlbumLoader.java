/*
 * Loads the video album list and maps each VideoAlbum row to a LinkItem holding the album name,
 * the video count and the album title. The constructor stores LoadParams for the VIDEO section,
 * sorted ascending alphabetically, on the host. For each page, loadPage builds a
 * VideoAlbumsRequest from those params. setSectionHeader, called with an item and the one before
 * it, rewrites the item's URL to a letter-group label and sets its loaded flag on newer firmware.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.data.beans.json.VideoAlbum;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.VideoAlbumsRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.LinkItem;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Converts video albums list server data to domain model.
 */
public class VideoAlbumLoader extends BaseConverter<LinkItem, VideoAlbum, ItemListPresenter> {

    public VideoAlbumLoader(ItemListPresenter host) {
        super(host);
        MediaKey key = new MediaKey(ContentSection.VIDEO, null, null, null,null);
        final SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        getHost().setRequest(new LoadParams(key, sortSpec));
    }

    @Override
    public NetworkTask loadPage(LoadParams params, int start, int offset) {
        return buildRequest(params, start, offset);
    }

    public ApiRequest buildRequest(LoadParams params, int start, int offset) {
        return new VideoAlbumsRequest(params, start, offset);
    }

    @Override
    public LinkItem convert(VideoAlbum item) {
        int count = item.getNumberOfVideos();
        // An empty album name shows as "#Unknown", and an empty thumbnail stays null instead of a
        // bare base URL.
        String title = TextUtils.isEmpty(item.getAlbum()) ? "#Unknown" : item.getAlbum();
        String thumbUrl = TextUtils.isEmpty(item.getThumbUrl()) ? null : getBaseUrl() + item.getThumbUrl();
        return new LinkItem(item.getUrl(), getBaseUrl() + item.getUrl(), thumbUrl, title, count, item.getAlbumTitle());
    }

    @Override
    public void setSectionHeader(LinkItem current, LinkItem prev) {
        // Invisible items, and all items on firmware that fails the generation check, are left
        // untouched.
        if (current.isVisible() && FirmwareManager.isAtLeastGeneration(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW, NasFirmware.CIRRUS_FIRST_GENERATION_FW)) {
            Character letter = firstLetterOf(current);
            Character prevLetter = prev != null ? firstLetterOf(prev) : null;
            // For the first item prev is null, so a null letter goes into the comparison. Its
            // result is stored through setLoaded, and the URL is then overwritten with the group
            // label: "B" for a letter, or "#" for a non-letter such as '7'.
            boolean isBreak = MediaUtils2.isSameCharacterKind(prevLetter, letter);
            String letterString = Character.isLetter(letter) ? letter.toString().toUpperCase() : "#";
            current.setLoaded(isBreak);
            current.setUrl(letterString);
        }
    }

    /**
     * Takes the first character of the uppercased normalized URL. An empty normalized URL makes
     * charAt throw, so items reaching here need a non-empty one.
     */
    private static Character firstLetterOf(LinkItem music) {
        return music.getNormalizedUrl().toUpperCase().charAt(0);
    }

}
