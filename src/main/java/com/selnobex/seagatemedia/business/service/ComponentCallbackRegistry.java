/*
 * Binds the id-to-callback registry to plain file entries.
 */
package com.selnobex.seagatemedia.business.service;

import com.selnobex.seagatemedia.uicommon.model.FileEntry;

public final class ComponentCallbackRegistry extends CallbackRegistry<FileEntry> {
}
