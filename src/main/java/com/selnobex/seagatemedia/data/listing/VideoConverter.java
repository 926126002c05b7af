/*
 * Loads videos that match the filter categories and language from the screen's arguments, and maps
 * each ServerFile to a VideoItem with title, year, genre, thumbnail and provider. The constructor
 * passes the arguments to the host, hides the footer and stores ascending alphabetical parameters
 * that carry the filters. Auto-load is off and this constructor starts no load. buildLoader wraps
 * the stored parameters in a FilteredItemsRequest2 and sets useTitle, which convert reads to
 * decide whether the caption comes from the title or from the file name.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.FilteredItemsRequest2;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.FiltersArguments;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Converter for filtered video listings.
 *
 */
public class VideoConverter extends BaseConverter<VideoItem, ServerFile, ItemListPresenter> {

	@Override
	public NetworkTask loadPage(LoadParams loadParams, int offset, int limit) {
		return buildLoader(loadParams, offset, limit);
	}

	public VideoConverter(ItemListPresenter itemListPresenter, ContentArguments contentArguments) {
		super(itemListPresenter);

		getHost().setAutoLoad(false);
		// The host keeps the original arguments as well as the filter values taken from them
		// below.
		getHost().setArguments(contentArguments);

		getHost().setShowFooter(false);

		MediaKey key = new MediaKey(null, null, null, null, null);
		SortSpec sort = new SortSpec(SortDirection.ASC, SortField.ALPHA);
		// Passing anything other than FiltersArguments throws ClassCastException at this cast.
		FiltersArguments filtersArguments = (FiltersArguments) contentArguments;
		getHost().setRequest(new LoadParams(key, sort,
				buildFilterCategories(filtersArguments.getFilterCategories()), filtersArguments.getLanguageID()));

	}

	public ApiRequest buildLoader(LoadParams loadParams, int offset, int limit) {
		// After the first request is built, every later converted item is captioned from its
		// title. Nothing in this class sets the field back to false.
		useTitle = true;
		return new FilteredItemsRequest2(loadParams, offset, limit, loadParams.getFilterCategories(), loadParams.getLanguageId());
	}

	/**
	 * Stays false until buildLoader runs, and until then convert uses the file name.
	 */
	private boolean useTitle;

	@Override
	public VideoItem convert(ServerFile item) {
		String displayTitle = useTitle ? item.getTitle() : item.getName();

		// No extension is stripped here, unlike for images. Only a null or empty caption is
		// replaced, with "#Unknown".
		displayTitle = TextUtils.isEmpty(displayTitle) ? "#Unknown" : displayTitle;

		CloudProvider cloudProvider = CloudProvider.NONE;

		// Sync values of 1 or 3 select a provider, and Google Drive, tested last, takes precedence
		// over Dropbox.
		if (item.getDropboxSync() == 3 || item.getDropboxSync() == 1) {
			cloudProvider = CloudProvider.DROPBOX;
		}

		if (item.getGoogleDriveSync() == 3 || item.getGoogleDriveSync() == 1) {
			cloudProvider = CloudProvider.GOOGLE_DRIVE;
		}

		// The thumbnail becomes an absolute URL when the server sends one, and null otherwise.
		String thumbUrl = TextUtils.isEmpty(item.getThumbUrl()) ? null : getBaseUrl() + item.getThumbUrl();
		// The explicit extension comes first, with its dots removed and lowercased (".MP4" becomes
		// "mp4"). Otherwise the name's extension is used, then the URL's, and the value is null if
		// none is found.
		String extension = null;
		if (item.getExtension() != null) {
			extension = item.getExtension().replace(".", "").toLowerCase();
		} else {
			String dotExtension = MediaUtils2.getFileExtension(item.getName());
			if (dotExtension != null) {
				extension = dotExtension.toLowerCase();
			} else {
				dotExtension = MediaUtils2.getFileExtension(item.getUrl());
				if (dotExtension != null) {
					extension = dotExtension.toLowerCase();
				}
			}
		}

		String displayName = !TextUtils.isEmpty(item.getName()) ? item.getName() : "#Unknown";

		// Year and genre each fall back to "#Unknown" when they are null or empty.
		String year = !TextUtils.isEmpty(item.getYear()) ? item.getYear() : "#Unknown";

		String genre = !TextUtils.isEmpty(item.getGenre()) ? item.getGenre() : "#Unknown";

		return new VideoItem(item.getUrl(),
				getBaseUrl() + item.getUrl(),
				cloudProvider,
				thumbUrl,
				displayName,
				displayTitle,
				year,
				genre,
				item.getSize(),
				extension,
				item.getCreationTime());
	}

}
