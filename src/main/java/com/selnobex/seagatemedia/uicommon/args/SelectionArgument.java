/*
 * Carries a page window (offset and limit) together with a selection state: the full item list,
 * the chosen items, and space-report data made of full and low partitions plus a system-partition
 * flag.
 */
package com.selnobex.seagatemedia.uicommon.args;

import java.util.ArrayList;
import java.util.List;

public class SelectionArgument implements com.selnobex.seagatemedia.uicommon.args.Argument{

	private long offset;
	private long limit;
	private boolean isSelected;
	/**
	 * Each list starts empty, so getters return an empty list rather than null until a setter
	 * stores something else.
	 */
	private List<FileEntry> items = new ArrayList<>();
	private List<FileEntry> selectedItems = new ArrayList<>();
	private List<FileEntry> fullPartitions = new ArrayList<>();
	private List<FileEntry> lowPartitions = new ArrayList<>();
	private boolean systemPartitionAffected;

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

	public List<FileEntry> getItems() {
		return items;
	}

	public List<FileEntry> getSelectedItems() {
		return selectedItems;
	}

	/**
	 * Setters keep the caller's list reference and getters return the stored list, so a change
	 * made on either side is seen by the other.
	 */
	public void setSelectedItems(List<FileEntry> selectedItems) {
		this.selectedItems = selectedItems;
	}

	public void setItems(List<FileEntry> items) {
		this.items = items;
	}

	/**
	 * The partitions that are full or low on space, when the argument reports the drive's space.
	 */
	public void setFullPartitions(List<FileEntry> fullPartitions) {
		this.fullPartitions = fullPartitions;
	}

	public List<FileEntry> getFullPartitions() {
		return fullPartitions;
	}

	public void setLowPartitions(List<FileEntry> lowPartitions) {
		this.lowPartitions = lowPartitions;
	}

	public List<FileEntry> getLowPartitions() {
		return lowPartitions;
	}

	/**
	 * Set independently of the partition lists; nothing here derives it from their contents.
	 */
	public void setSystemPartitionAffected(boolean systemPartitionAffected) {
		this.systemPartitionAffected = systemPartitionAffected;
	}

	public boolean isSystemPartitionAffected() {
		return systemPartitionAffected;
	}
}
