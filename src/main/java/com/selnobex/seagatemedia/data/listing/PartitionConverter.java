/*
 * Lists the storage partitions below the path-like key value and turns each ServerFile into a
 * LocalFile2. buildLoader picks the request type from the firmware generation: SatelliteRequest
 * from the satellite second generation on, LocalFileRequest before it. convert takes the display
 * name from the last URL segment and cleans it for private-folder partitions. It then looks that
 * name up in the partitions held in BusinessManager's app state, and when a partition matches, its
 * free, total and percent-used figures are attached.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.data.beans.json.PartitionInfo;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.LocalFileRequest;
import com.selnobex.seagatemedia.data.request2.SatelliteRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.LocalFile2;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Converter class for Partition.
 *
 */
public class PartitionConverter extends
		BaseConverter<LocalFile2, ServerFile, ItemListPresenter> {

	@Override
	public NetworkTask loadPage(LoadParams loadParams, int offset, int limit) {
		return buildLoader(loadParams, offset, limit);
	}

	public PartitionConverter(ItemListPresenter presenter) {
		super(presenter);

		// setup the host
		getHost().setAutoLoad(false);
		// Auto-load and the footer are both turned off. This constructor stores the request
		// without starting a load.
		getHost().setShowFooter(false);

		// setup the listing parameters
		MediaKey key = new MediaKey(null, null, null, "/static/Data", null);
		SortSpec sort = new SortSpec(SortDirection.ASC, SortField.ALPHA);
		getHost().setRequest(new LoadParams(key, sort));

	}

	public ApiRequest buildLoader(LoadParams loadParams, int offset, int limit) {
		// Newer firmware gets SatelliteRequest; every older firmware falls back to
		// LocalFileRequest.
		if (FirmwareManager
				.isAtLeast(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW)) {
			return new SatelliteRequest(loadParams, offset, limit);
		} else {
			return new LocalFileRequest(loadParams, offset, limit, true);
		}

	}

	@Override
	public LocalFile2 convert(ServerFile item) {
		String partitionURL = item.getUrl();
		// The name is the text after the last slash: "/static/Data/Public" gives "Public". A URL
		// with no slash gives lastIndexOf -1 + 1 = 0, so the whole string is used. A null URL
		// throws here.
		String displayName = partitionURL.substring(item.getUrl()
				.lastIndexOf("/") + 1);

		// For private-folder partitions the part from the last underscore on is dropped before
		// decoding, so "Media_2" becomes "Media". Names without an underscore are left as they
		// are.
		if (!TextUtils.isEmpty(displayName) && item.isPrivateFolderPartition()
				&& displayName.lastIndexOf("_") != -1) {
			displayName = MediaUtils2.decodeUrlComponent(displayName.substring(
					0, displayName.lastIndexOf("_")));
		}

		for (PartitionInfo partitionInfo : ServiceLocator
				.get(BusinessManager.class).appState.getPartitions()) {
			// The match is a case-sensitive equals against the cleaned display name, and the first
			// matching partition decides the result.
			if (partitionInfo.getPartition().equals(displayName)) {
				long free = partitionInfo.getFree();
				long total = partitionInfo.getTotal();
				int percentUsage = partitionInfo.getPercentUsed();
				return new LocalFile2(item.getUrl(), getBaseUrl()
						+ item.getUrl(), item.getId(), displayName, free,
						total, percentUsage, item.isPrivateFolderPartition(),
						item.isPrimaryPartition());
			}
		}

		// When no partition matches, the entry is built without free, total or usage figures.
		return new LocalFile2(item.getUrl(), getBaseUrl() + item.getUrl(),
				item.getId(), displayName, item.isPrivateFolderPartition(),
				item.isPrimaryPartition());
	}

}
