package com.selnobex.seagatemedia.ui.views.dataview;

/**
 * Receives a request to exchange the list elements at two index positions.
 */
public interface DynamicListViewListener {
	/**
	 * Swap the two elements.
	 * @param fromIndex
	 * @param toIndex
	 */
	void swapElements(int fromIndex, int toIndex);
}
