package com.selnobex.seagatemedia.uicommon.args;

import java.util.ArrayList;
import java.util.List;

public class SelectionArgument implements com.selnobex.seagatemedia.uicommon.args.Argument{

	private long offset;
	private long limit;
	private boolean isSelected;
	/**
	 * Both lists start empty and non-null. The setters store whatever reference is passed, null
	 * included, without copying it.
	 */
	private List<FileEntry> items = new ArrayList<>();
	private List<FileEntry> selectedItems = new ArrayList<>();

	public SelectionArgument(long offset, long limit) {
		this.offset = offset;
		this.limit = limit;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	/**
	 * Returns the live list, so callers that add to it change this argument.
	 */
	public List<FileEntry> getItems() {
		return items;
	}

	public List<FileEntry> getSelectedItems() {
		return selectedItems;
	}

	public void setSelectedItems(List<FileEntry> selectedItems) {
		this.selectedItems = selectedItems;
	}

	public void setItems(List<FileEntry> items) {
		this.items = items;
	}
}
