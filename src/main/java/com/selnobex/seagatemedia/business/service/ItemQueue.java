/*
 * CallbackRegistry fixed to FileItem values, adding no members of its own.
 */
package com.selnobex.seagatemedia.business.service;

import com.selnobex.seagatemedia.uicommon.model.FileItem;

public final class ItemQueue extends CallbackRegistry<FileItem> {
}
