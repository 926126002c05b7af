/*
 * Sets up the generic data fragment for the list of all documents. It supplies the document data
 * view and decides the alpha bar, sorting and item actions from the firmware generation that
 * FirmwareManager reports. A click runs the base click handling and then single-click play
 * handling. The data type falls back to documents unless a custom type was set.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.AllDocumentsDataView;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.ArrayList;
import java.util.List;

public class AllDocumentsFragment extends DataFragment<CloudDocument> {

	@Override
	public AbstractDataView<CloudDocument> getAppropriateDataView() {
		return new AllDocumentsDataView(getActivity());
	}

	public AllDocumentsFragment() {
		// From second-generation satellite firmware on, the alpha bar is off; otherwise the mode
		// DataFragment chose stays in effect.
		if (FirmwareManager
				.isAtLeast(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW)) {
			this.alphaBarMode = AlphaBarMode.NONE;
		}
		this.showGridSwitcher = true;
	}

	@Override
	public void onItemClicked(CloudDocument item) {
		// The base click handling runs before the item is opened through single-click play
		// handling.
		super.onItemClicked(item);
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
		// Without ascending/descending support, a fixed list of four orders is offered, each with
		// a single direction; otherwise the inherited list is used.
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
	public ContentListType getDataType() {
		// A customDataType set on the fragment takes precedence over the documents type.
		return (customDataType == null ? ContentListType.DOCUMENTS_ALL
				: customDataType);
	}

	@Override
	public List<ItemAction> getActionModeOptions() {

		// Options keep this order. DOWNLOAD comes first, DELETE and RENAME are added only from
		// fourth-generation Phoenix firmware, and SHARE_URLS comes last. Older firmware therefore
		// gets two actions and newer firmware four.
		List<ItemAction> options = new ArrayList<ItemAction>();

		options.add(ItemAction.DOWNLOAD);
		if (FirmwareManager
				.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
			options.add(ItemAction.DELETE);
			options.add(ItemAction.RENAME);
		}
		options.add(ItemAction.SHARE_URLS);
		return options;
	}

	@Override
	public int getSearchHint() {
		return R.string.search_hint_documents;
	}

	@Override
	public boolean supportsListAndGrid() {
		return false;
	}

}
