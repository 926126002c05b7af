/*
 * A named group of MediaItem entries under one MetadataFilter category, with checked-state
 * queries. The methods lock on the item list itself, so replacing, clearing and scanning don't
 * interleave. Equality and hashing use only the category, so two groups with different names but
 * the same filter are equal.
 */
package com.selnobex.seagatemedia.util;

import com.selnobex.seagatemedia.ui.enums.MetadataFilter;

import java.util.ArrayList;
import java.util.List;

public class MediaGroup extends NamedItem {
	
	private MetadataFilter uiCategory = null;
	
	private final List<MediaItem> items = new ArrayList<MediaItem>();
	
	private boolean expanded = false;
	
	public MediaGroup(String name, MetadataFilter uiCategory) {
		// The name doubles as the id.
		super(name, name);		
		this.uiCategory = uiCategory;		
	}

	public MetadataFilter getUiCategory() {
		return uiCategory;
	}	
	
	/**
	 * Returns the live list, not a copy; callers should lock on it as the methods below do.
	 */
	public List<MediaItem> getItems() {
		return items;
	}	
	
	public List<MediaItem> getSelectedItems() {
		List<MediaItem> result = new ArrayList<MediaItem>();
		synchronized (items) {
			for (MediaItem mediaItem : items) {
				if (mediaItem.isChecked()) {
					result.add(mediaItem);
				}
			}
		}		
		return result;
	}
	
	public boolean hasSelectedItems() {
		synchronized (items) {
			for (MediaItem mediaItem : items) {
				if (mediaItem.isChecked()) {
					return true;
				}
			}
		}		
		return false;		
	}

	/**
	 * A null argument leaves the current items untouched instead of clearing them.
	 */
	public void setItems(List<MediaItem> items) {
		synchronized (this.items) {
			if (items != null) {
				this.items.clear();
				this.items.addAll(items);
			}
		}
	}

	public void clearItems() {
		synchronized (this.items) {
			this.items.clear();
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		MediaGroup other = (MediaGroup) obj;
		if (uiCategory != other.uiCategory) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return uiCategory != null ? uiCategory.hashCode() : 0;
	}
	
}
