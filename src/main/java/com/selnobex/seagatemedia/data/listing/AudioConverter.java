/*
 * Lists audio files that match the filter categories and language carried in the screen's
 * arguments, and maps each ServerFile row to an AudioFile. The constructor hands the arguments to
 * the host, hides the footer and stores ascending alphabetical load parameters. Those parameters
 * include the filter categories built by buildFilterCategories and the language ID. loadPage turns
 * the stored parameters into a MusicFilteredItemsRequest for each offset and limit. Because
 * auto-load is off and no initial load is started here, fetching begins only when something else
 * asks the host for a page.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.MusicFilteredItemsRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.FiltersArguments;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Converter for filtered audio listings.
 *
 */
public class AudioConverter extends BaseConverter<AudioFile, ServerFile, ItemListPresenter> {

	@Override
	public NetworkTask loadPage(LoadParams loadParams, int offset, int limit) {
		return buildLoader(loadParams, offset, limit);
	}

	public AudioConverter(ItemListPresenter itemListPresenter, ContentArguments contentArguments) {
		super(itemListPresenter);

		getHost().setAutoLoad(false);
		getHost().setArguments(contentArguments);

		getHost().setShowFooter(false);

		// setup the listing parameters
		MediaKey key = new MediaKey(null, null, null, null, null);
		SortSpec sort = new SortSpec(SortDirection.ASC, SortField.ALPHA);
		// The cast throws ClassCastException unless the caller passes a FiltersArguments instance.
		FiltersArguments filtersArguments = (FiltersArguments) contentArguments;
		getHost().setRequest(new LoadParams(key, sort,
				buildFilterCategories(filtersArguments.getFilterCategories()), filtersArguments.getLanguageID()));
	}

	public ApiRequest buildLoader(LoadParams loadParams, int offset, int limit) {
		// The filters and language stored in the parameters are passed to the request again as
		// separate arguments.
		return new MusicFilteredItemsRequest(loadParams, offset, limit, loadParams.getFilterCategories(), loadParams.getLanguageId());
	}

	@Override
	public AudioFile convert(ServerFile item) {

		String displayTitle = !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : "#Unknown";
		CloudProvider cloudProvider = CloudProvider.NONE;

		// The provider is chosen from sync values of 1 or 3, and a Google Drive match overrides a
		// Dropbox match.
		if (item.getDropboxSync() == 3 || item.getDropboxSync() == 1) {
			cloudProvider = CloudProvider.DROPBOX;
		}

		if (item.getGoogleDriveSync() == 3 || item.getGoogleDriveSync() == 1) {
			cloudProvider = CloudProvider.GOOGLE_DRIVE;
		}

		// The thumbnail URL is absolute when present and null when the server sends none, so a
		// base URL on its own is never used as a thumbnail.
		String thumbUrl = TextUtils.isEmpty(item.getThumbUrl()) ? null : getBaseUrl() + item.getThumbUrl();
		// Artist, album and length each fall back to "#Unknown" when they are null or empty.
		String artist = !TextUtils.isEmpty(item.getArtist()) ? item.getArtist() : "#Unknown";
		String album = !TextUtils.isEmpty(item.getAlbum()) ? item.getAlbum() : "#Unknown";
		String length = !TextUtils.isEmpty(item.getLength()) ? item.getLength() : "#Unknown";

		// Unlike the other listings, the extension here is taken only from the URL and is not
		// lowercased.
		String extension = MediaUtils2.getFileExtension(item.getUrl());
		String displayName = !TextUtils.isEmpty(item.getName()) ? item.getName() : "#Unknown";

		return new AudioFile(item.getUrl(),
				getBaseUrl() + item.getUrl(),
				cloudProvider,
				thumbUrl,
				displayName,
				displayTitle,
				artist,
				album,
				length,
				item.getSize(),
				extension,
				0L);
	}

}
