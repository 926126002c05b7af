/*
 * Loads documents that match the filter categories and language passed in the screen's arguments,
 * and maps each ServerFile to a CloudDocument. The constructor turns off auto-load and hides the
 * footer. It then stores ascending alphabetical parameters with the built filter categories and
 * language ID, and as its last step asks the host to load the first page. Each page request is a
 * FilteredItemsRequest built by buildLoader from the stored parameters, with the given offset and
 * limit.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.FilteredItemsRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.FiltersArguments;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Converter for filtered document listings.
 *
 */
public class FilteredDocumentConverter extends BaseConverter<CloudDocument, ServerFile, ItemListPresenter> {

	@Override
	public NetworkTask loadPage(LoadParams loadParams, int offset, int limit) {
		return buildLoader(loadParams, offset, limit);
	}

	public FilteredDocumentConverter(ItemListPresenter itemListPresenter, ContentArguments contentArguments) {
		super(itemListPresenter);

		getHost().setAutoLoad(false);
		getHost().setArguments(contentArguments);

		getHost().setShowFooter(false);

		MediaKey key = new MediaKey(null, null, null, null, null);
		SortSpec sort = new SortSpec(SortDirection.ASC, SortField.ALPHA);
		// A ContentArguments that is not a FiltersArguments makes this cast throw
		// ClassCastException.
		FiltersArguments filtersArguments = (FiltersArguments) contentArguments;
		getHost().setRequest(new LoadParams(key, sort,
				buildFilterCategories(filtersArguments.getFilterCategories()), filtersArguments.getLanguageID()));
		// This is called only after setRequest, so the first page is requested with the filters
		// set just above.
		getHost().loadInitialPage();
	}

	public ApiRequest buildLoader(LoadParams loadParams, int offset, int limit) {
		// The filter categories and language ID are taken back out of the parameters and passed to
		// the request explicitly.
		return new FilteredItemsRequest(loadParams, offset, limit, loadParams.getFilterCategories(), loadParams.getLanguageId());
	}

	@Override
	public CloudDocument convert(ServerFile file) {
		CloudProvider cloudProvider = CloudProvider.NONE;

		// Sync values of 1 or 3 count as a match. The Google Drive test runs last, so it wins when
		// both providers match.
		if (file.getDropboxSync() == 3 || file.getDropboxSync() == 1) {
			cloudProvider = CloudProvider.DROPBOX;
		}

		if (file.getGoogleDriveSync() == 3 || file.getGoogleDriveSync() == 1) {
			cloudProvider = CloudProvider.GOOGLE_DRIVE;
		}

		// The extension is taken in order from the explicit extension (dots stripped, lowercased,
		// ".DOCX" becomes "docx"), then the name, then the URL. It is null if none of them
		// supplies one.
		String extension = null;
		if (file.getExtension() != null) {
			extension = file.getExtension().replace(".", "").toLowerCase();
		} else {
			String dotExtension = MediaUtils2.getFileExtension(file.getName());
			if (dotExtension != null) {
				extension = dotExtension.toLowerCase();
			} else {
				dotExtension = MediaUtils2.getFileExtension(file.getUrl());
				if (dotExtension != null) {
					extension = dotExtension.toLowerCase();
				}
			}
		}

		// A missing or empty name is displayed as "#Unknown".
		String displayName = !TextUtils.isEmpty(file.getName()) ? file.getName() : "#Unknown";

		return new CloudDocument(
				file.getUrl(),
				getBaseUrl() + file.getUrl(),
				cloudProvider,
				displayName,
				file.getSize(),
				extension,
				file.getCreationTime());
	}

}
