package com.selnobex.seagatemedia.business.service;

import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.util.HashMap;
import java.util.Map;

public abstract class CallbackRegistry<T extends FileEntry> {
	private Map<Integer, ItemSelection<T>> callbacks = new HashMap<>();

	public ItemSelection<T> getCallback(int callId) {
		return callbacks.get(callId);
	}

	public int addCallback(ItemSelection<T> callback) {
		// Callbacks are keyed by hashCode, so two with equal hash codes overwrite each other;
		// entries are never removed.
		int callId = callback.hashCode();
		callbacks.put(callId, callback);

		return callId;
	}
}
