/*
 * Stores selection callbacks under integer ids, so code can pass an id around and later fetch the
 * callback with getSelection. register and add are aliases of addCallback.
 */
package com.selnobex.seagatemedia.business.service;

import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.util.HashMap;
import java.util.Map;

public abstract class CallbackRegistry<T extends FileEntry> {
	private Map<Integer, ItemSelection<T>> callbacks = new HashMap<>();

	public ItemSelection<T> getSelection(int callId) {
		return callbacks.get(callId);
	}

	public int addCallback(ItemSelection<T> callback) {
		// The id is the callback's hashCode, so a callback with an equal hash replaces the earlier
		// one.
		int callId = callback.hashCode();
		callbacks.put(callId, callback);

		return callId;
	}

	/** The names the action handlers use for addCallback. */
	public int register(ItemSelection<T> callback) {
		return addCallback(callback);
	}

	public int add(ItemSelection<T> callback) {
		return addCallback(callback);
	}
}
