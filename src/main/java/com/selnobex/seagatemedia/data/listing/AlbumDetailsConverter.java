/*
 * Loads the items of one album from the server a page at a time and turns each returned ServerFile
 * into a CloudDocument for the list presenter. The constructor stores a request on the host that
 * is keyed on the album and sorted alphabetically in ascending order. Later page loads go through
 * loadPage, which builds a DocAlbumDetailsRequest from those stored parameters with the given
 * offset and limit.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.DocAlbumDetailsRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Converter for the album details listing.
 *
 */
public class AlbumDetailsConverter extends BaseConverter<CloudDocument, ServerFile, ItemListPresenter> {

	/**
	 * Delegates to buildLoader, so the ApiRequest it builds serves directly as the NetworkTask for
	 * the page.
	 */
	@Override
	public NetworkTask loadPage(LoadParams loadParams, int offset, int limit) {
		return buildLoader(loadParams, offset, limit);
	}

	public AlbumDetailsConverter(ItemListPresenter itemListPresenter, String album) {
		super(itemListPresenter);

		// Auto-loading is switched off on the host, and this constructor starts no load itself.
		getHost().setAutoLoad(false);

		// The album name fills the second key slot; the last three key fields stay null.
		MediaKey key = new MediaKey(ContentSection.VIDEO, album, null, null, null);
		SortSpec sort = new SortSpec(SortDirection.ASC, SortField.ALPHA);
		getHost().setRequest(new LoadParams(key, sort));
	}

	public ApiRequest buildLoader(LoadParams loadParams, int offset, int limit) {
		return new DocAlbumDetailsRequest(loadParams, offset, limit);
	}

	@Override
	public CloudDocument convert(ServerFile file) {
		CloudProvider cloudProvider = CloudProvider.NONE;

		// A sync value of 1 or 3 selects the provider. Google Drive is checked second, so a file
		// that matches both ends up as GOOGLE_DRIVE.
		if (file.getDropboxSync() == 3 || file.getDropboxSync() == 1) {
			cloudProvider = CloudProvider.DROPBOX;
		}

		if (file.getGoogleDriveSync() == 3 || file.getGoogleDriveSync() == 1) {
			cloudProvider = CloudProvider.GOOGLE_DRIVE;
		}

		// The extension comes from the first source that gives one: the explicit extension with
		// its dots removed and lowercased (".PDF" becomes "pdf"), else the name, else the URL. It
		// stays null when none of them gives one.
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

		// A null or empty name is shown as "#Unknown".
		String displayName = !TextUtils.isEmpty(file.getName()) ? file.getName() : "#Unknown";

		// The raw server URL is kept next to the same path prefixed with the base URL.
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
