/*
 * Supplies the genre-specific parts of a data view over TrackItem entries, which the base class
 * calls to create a view holder per item type and to bind an entry at a position. Only the
 * VIDEO_GENRES_ITEM type yields a holder. Its layout is chosen by view mode and sends clicks and
 * long clicks to the shared listeners, and binding hands the adapter's entry to both the holder
 * and the genre layout.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.VideoGenreItemLayout;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.TrackItem;

/**
 * Video genres view.
 */
public class VideoGenresDataView extends AbstractDataView<TrackItem> {

	public VideoGenresDataView(Context context) {
		super(context);
	}

	@Override
	protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
	                                                                   int viewModeIndex, ViewMode viewMode) {
		// Delegates with position -1, since the four-argument version never reads the position.
		return onCreateSpecificViewHolder(parent, viewModeIndex, viewMode, -1);
	}

	/**
	 * Inflates video genres item layout
	 *
	 * @param parent
	 * @param viewModeIndex
	 * @param viewMode
	 * @return - new GenericViewHolder, or null for other item types
	 */
	@Override
	protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
	                                                       int viewModeIndex, ViewMode viewMode, int position) {
		GenericViewHolder holder = null;
		// viewModeIndex is read as an ordinal of BaseListAdapter.ItemType, so it must lie within
		// that enum's range or the array lookup throws.
		BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewModeIndex];
		switch (type) {
			// Any other type falls out of the switch and leaves holder null.
			case VIDEO_GENRES_ITEM:
				// With attachToRoot false, inflate returns the item view itself rather than the
				// parent, which the cast to VideoGenreItemLayout relies on.
				VideoGenreItemLayout view = (VideoGenreItemLayout) inflater
						.inflate(
								LayoutResolver.videoGenreItemLayout(
										viewMode),
								parent, false);
				view.setOnClickListener(onItemClickListener);
				view.setOnLongClickListener(onItemLongClickedListener);
				holder = new GenericViewHolder(view);
				break;
		}
		return holder;
	}

	@Override
	protected void onBindSpecificViewHolder(
			AbstractDataView<TrackItem>.DataAdapter adapter,
			GenericViewHolder holder, int position) {
		FileEntry entry = adapter.getItem(position);
		// A null entry leaves the holder untouched.
		if (entry != null) {
			holder.setData(entry, dataDisplayType);
			View view = holder.getHolderView();
			// The entry is cast to TrackItem only for this layout, so entries shown by it must be
			// TrackItems or the cast fails.
			if (view instanceof VideoGenreItemLayout) {
				((VideoGenreItemLayout) view).setValue((TrackItem) entry);
			}
		}
	}
}
