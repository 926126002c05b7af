/*
 * Pairs a BusEvent model with a Bundle of extras; both are fixed at construction and are only read
 * afterwards.
 */
package com.selnobex.seagatemedia.document.events;

import android.os.Bundle;

import com.selnobex.seagatemedia.BusEvents.BusEvent;

public class DocumentRequest {

    private BusEvent model;
	private Bundle extras;

	public DocumentRequest (BusEvent model, Bundle extras) {
		this.model = model;
		this.extras = extras;
	}

	public BusEvent getModel() {
		return model;
	}

	public Bundle getExtras() {
		return extras;
	}
}
