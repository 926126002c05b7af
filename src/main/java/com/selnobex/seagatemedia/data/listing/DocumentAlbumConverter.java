/*
 * Lists document albums and maps each DocumentAlbum to a FolderEntry that holds its name, document
 * count and thumbnail. The constructor stores a request for the DOC section sorted alphabetically
 * in ascending order, and loadPage turns it into a DocAlbumsRequest. When the firmware check
 * passes, setSectionHeader gives each header entry a letter title. The title comes from the first
 * character of the display name, uppercased by getSectionKey, and the entry is marked as
 * continuing the previous entry's section when both keys are of the same character kind.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.data.beans.json.DocumentAlbum;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.DocAlbumsRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.FolderEntry;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Converter for Document album page.
 *
 */
public class DocumentAlbumConverter extends BaseConverter<FolderEntry, DocumentAlbum, ItemListPresenter> {

	@Override
	public NetworkTask loadPage(LoadParams loadParams, int offset, int limit) {
		return buildLoader(loadParams, offset, limit);
	}

	public DocumentAlbumConverter(ItemListPresenter itemListPresenter) {
		super(itemListPresenter);

		// Only the section is set in the key; no album, path or other field is given.
		MediaKey key = new MediaKey(ContentSection.DOC, null, null, null, null);
		SortSpec sort = new SortSpec(SortDirection.ASC, SortField.ALPHA);
		getHost().setRequest(new LoadParams(key, sort));

	}

	public ApiRequest buildLoader(LoadParams loadParams, int offset, int limit) {
		return new DocAlbumsRequest(loadParams, offset, limit);
	}

	@Override
	public FolderEntry convert(DocumentAlbum album) {

		int docCount = album.getNoOfDocs();
		String albumName = album.getAlbum();
		// A null or empty album name becomes "#Unknown".
		albumName = !TextUtils.isEmpty(albumName) ? albumName : "#Unknown";
		// The thumbnail value is read from the album title field, and an empty value is turned
		// into null.
		String thumbUrl = album.getAlbumTitle();
		thumbUrl = !TextUtils.isEmpty(thumbUrl) ? thumbUrl : null;

		return new FolderEntry(albumName, docCount, thumbUrl);
	}

	@Override
	public void setSectionHeader(FolderEntry item, FolderEntry prev) {
		// Section headers are only set for the supported firmware generations.
		if (item.isSectionHeader()
				&& (FirmwareManager.isAtLeastGeneration(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW,
						NasFirmware.CIRRUS_FIRST_GENERATION_FW))) {
			// Create the letter header.
			Character cKey = getSectionKey(item);
			// The first entry has no predecessor, so a null previous key is passed to the kind
			// comparison.
			Character cPrevKey = (prev != null) ? getSectionKey(prev) : null;
			boolean isSameSection = MediaUtils2.isSameCharacterKind(cPrevKey, cKey);

			// If item does not start with a letter, add it to header '#'.
			String headerStr = Character.isLetter(cKey) ? cKey.toString().toUpperCase() : "#";

			item.setSameSection(isSameSection);
			item.setSectionTitle(headerStr);
		}
	}

	/**
	 * Helper method for finding the first character displayed on the section
	 * header.
	 *
	 */
	private Character getSectionKey(FolderEntry item) {
		// Both branches read the display name again. An empty name is replaced by "#Unknown", so
		// the key is always a real character and never null.
		Character cKey;
		String tmpString = item.getDisplayName();
		if (!TextUtils.isEmpty(tmpString)) {
			cKey = tmpString.toUpperCase().charAt(0);
		} else {
			tmpString = item.getDisplayName();
			tmpString = !TextUtils.isEmpty(tmpString) ? tmpString : "#Unknown";
			cKey = tmpString.toUpperCase().charAt(0);
		}
		return cKey;
	}
}
