/*
 * Binds the id-to-callback registry to selections of audio files.
 */
package com.selnobex.seagatemedia.business.service;

import com.selnobex.seagatemedia.uicommon.model.AudioFile;

public final class TrackCallbackRegistry extends CallbackRegistry<AudioFile> {
}
