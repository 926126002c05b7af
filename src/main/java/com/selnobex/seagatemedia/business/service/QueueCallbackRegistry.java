/*
 * Binds the id-to-callback registry to selections of Collection2 items.
 */
package com.selnobex.seagatemedia.business.service;

import com.selnobex.seagatemedia.uicommon.model.Collection2;

public final class QueueCallbackRegistry extends CallbackRegistry<Collection2> {
}
