/*
 * Sets up the generic data fragment for the list of all photos. It opens in grid mode sorted
 * newest first, with the alpha bar always off. Sort availability, sort options and item actions
 * follow the firmware generation from FirmwareManager. A click runs the base click handling and
 * then single-click play handling.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.AllPhotosDataView;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.ArrayList;
import java.util.List;

public class AllPhotosFragment extends DataFragment<ImageFile> {

	@Override
	public void onAttach(Activity activity) {
		// Only forwards to the base class; the fragment adds no attach-time work.
		super.onAttach(activity);
	}

	public AllPhotosFragment() {
		// The alpha bar is disabled for photos regardless of firmware, unlike the documents list.
		this.alphaBarMode = AlphaBarMode.NONE;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // No photo-specific view setup; the base class does all of it.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
	public ViewMode getDefaultDisplayType() {
		// Photos open in the grid layout by default.
		return ViewMode.GRID;
	}

	@Override
	public AbstractDataView<ImageFile> getAppropriateDataView() {
		return new AllPhotosDataView(getActivity());
	}

	@Override
	public void onItemClicked(ImageFile item) {
		super.onItemClicked(item);
		// The base click handling runs first, then the image opens through single-click play
		// handling.
		onSingleClickPlayHandling(item);
	}

	@Override
	public boolean isSortAvailable() {
		// Sorting depends on FirmwareManager.isAtLeastGeneration with the third-generation
		// satellite and first-generation cirrus NAS thresholds.
		return FirmwareManager.isAtLeastGeneration(
				FirmwareGeneration.SATELLITE_THIRD_GENERATION_FW,
				NasFirmware.CIRRUS_FIRST_GENERATION_FW);
	}

	@Override
	public List<SortOrder> getSortOptions() {
		// Without ascending/descending support, a fixed four-entry list is offered; otherwise the
		// inherited list is used.
		if (!supportsAscDescSorting()) {
			List<SortOrder> options = new ArrayList<SortOrder>();
			options.add(SortOrder.TITLE_ASC);
			options.add(SortOrder.DATE_DESC);
			options.add(SortOrder.SIZE_ASC);
			options.add(SortOrder.EXTENSION_ASC);
			return options;
		} else {
			return super.getSortOptions();
		}
	}

	@Override
	public SortOrder getDefaultSortType() {
		// Newest first, matching DATE_DESC in the fallback list.
		return SortOrder.DATE_DESC;
	}

	@Override
	public ContentListType getDataType() {
		// A customDataType set on the fragment takes precedence over the photos type.
		return (customDataType == null ? ContentListType.PHOTOS_ALL
				: customDataType);
	}

	@Override
	public List<ItemAction> getActionModeOptions() {

		// The list holds three to five actions. PLAY and DOWNLOAD always come first and SHARE_URLS
		// always comes last. DELETE needs fourth-generation Phoenix firmware, and ADD_TO_PLAYLIST
		// needs first-generation Phoenix firmware or a Seagate NAS.
		List<ItemAction> options = new ArrayList<ItemAction>();

		options.add(ItemAction.PLAY);
		options.add(ItemAction.DOWNLOAD);
		if (FirmwareManager
				.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
			options.add(ItemAction.DELETE);
		}
		if (FirmwareManager
				.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
				|| FirmwareManager.isSeagateNas()) {
			options.add(ItemAction.ADD_TO_PLAYLIST);
		}
		options.add(ItemAction.SHARE_URLS);
		return options;
	}

	@Override
	public int getSearchHint() {
		return R.string.search_hint_photos;
	}

}
