/*
 * Loads images that match the filter categories and language from the screen's arguments, and maps
 * each ServerFile to an ImageFile. The constructor hands the arguments to the host, hides the
 * footer and stores ascending alphabetical parameters. It then starts the first page load.
 * buildLoader creates a PhotoFilteredItemsRequest and also sets useTitle. convert reads that
 * field, so the caption source changes from the file name to the server title once any request has
 * been built.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.PhotoFilteredItemsRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.FiltersArguments;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Converter for filtered image listings.
 *
 */
public class ImageConverter extends BaseConverter<ImageFile, ServerFile, ItemListPresenter> {

	@Override
	public NetworkTask loadPage(LoadParams loadParams, int offset, int limit) {
		return buildLoader(loadParams, offset, limit);
	}

	public ImageConverter(ItemListPresenter itemListPresenter, ContentArguments contentArguments) {
		super(itemListPresenter);

		getHost().setAutoLoad(false);
		getHost().setArguments(contentArguments);

		getHost().setShowFooter(false);

		// setup the listing parameters
		MediaKey key = new MediaKey(null, null, null, null, null);
		SortSpec sort = new SortSpec(SortDirection.ASC, SortField.ALPHA);
		// The cast fails with ClassCastException for any arguments that are not FiltersArguments.
		FiltersArguments filtersArguments = (FiltersArguments) contentArguments;
		getHost().setRequest(new LoadParams(key, sort,
				buildFilterCategories(filtersArguments.getFilterCategories()), filtersArguments.getLanguageID()));
		// The load starts only after the request parameters are stored, so the first page uses
		// these filters.
		getHost().loadInitialPage();

	}

	public ApiRequest buildLoader(LoadParams loadParams, int offset, int limit) {
		// The first call switches every later convert call to the title field. The field is set
		// only here and is never reset.
		useTitle = true;
		return new PhotoFilteredItemsRequest(loadParams, offset, limit, loadParams.getFilterCategories(), loadParams.getLanguageId());
	}

	/**
	 * Starts false. Until buildLoader has run, convert captions items with their file name.
	 */
	private boolean useTitle;

	@Override
	public ImageFile convert(ServerFile item) {

		String displayTitle = useTitle ? item.getTitle() : item.getName();
		if (displayTitle != null) {
			// The caption is trimmed first, so a blank caption counts as empty in the check below.
			displayTitle = displayTitle.trim();
		}

		// An empty caption becomes "#Unknown", and a caption without a dot is kept as it is. The
		// extension is removed only from file names: with useTitle false, "beach.jpg" goes through
		// removeFileExtension, while a title such as "v1.2" is kept whole.
		if (TextUtils.isEmpty(displayTitle) || !displayTitle.contains(".")) {
			displayTitle = TextUtils.isEmpty(displayTitle) ? "#Unknown" : displayTitle;
		} else if (!useTitle) {
			displayTitle = MediaUtils2.removeFileExtension(displayTitle, false);
		}

		CloudProvider cloudProvider = CloudProvider.NONE;

		// Sync values of 1 or 3 mark a provider, and the later Google Drive test overrides
		// Dropbox.
		if (item.getDropboxSync() == 3 || item.getDropboxSync() == 1) {
			cloudProvider = CloudProvider.DROPBOX;
		}

		if (item.getGoogleDriveSync() == 3 || item.getGoogleDriveSync() == 1) {
			cloudProvider = CloudProvider.GOOGLE_DRIVE;
		}

		// The thumbnail is absolute when present, otherwise null.
		String thumbUrl = TextUtils.isEmpty(item.getThumbUrl()) ? null : getBaseUrl() + item.getThumbUrl();
		// The explicit extension is used first, with its dots removed and lowercased (".PNG"
		// becomes "png"). Otherwise the extension comes from the name and then the URL, and it is
		// null if neither has one.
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

		// A missing orientation is passed on as an empty string rather than null.
		String imageOrientation = !TextUtils.isEmpty(item.getOrientation()) ? item.getOrientation() : "";

		return new ImageFile(item.getUrl(),
				getBaseUrl() + item.getUrl(),
				cloudProvider,
				thumbUrl,
				displayName,
				displayTitle,
				item.getSize(),
				extension,
				item.getCreationTime(),
				imageOrientation);
	}

}
