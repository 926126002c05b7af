package com.selnobex.seagatemedia.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.connectsdk.service.capability.MediaControl;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.service.TrackInfo;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;

import java.io.File;
import java.util.List;
import java.util.logging.Level;

/**
 * Util class for media feature
 */
public class MediaUtils {

    /**
     * && binds tighter than ||, so isCumulus() alone makes this true, whatever the generation
     * checks say.
     */
    public static boolean isFourthGenerationFirmware() {
        return FirmwareManager.isAtLeast(FirmwareGeneration.LACIE_FUEL_FORTH_GENERATION_FW) &&
                !FirmwareManager.isEqualTo(FirmwareGeneration.GEMINI_FIRST_GENERATION_FW) ||
                FirmwareManager.isCumulus();
    }

    /**
     * Build a TrackInfo object based on audioFile
     *
     * @param audioFile the input audio file
     * @return a track info object
     */
    public static TrackInfo buildMediaItem(AudioFile audioFile) {
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.setAlbum(audioFile.getAlbum());
        trackInfo.setArtist(audioFile.getArtist());
        trackInfo.setTitle(audioFile.getTitle());
        trackInfo.setArtworkUrl(audioFile.getArtworkUrl());
        trackInfo.setStreamUrl(audioFile.getUrl());
        trackInfo.setPlayable(audioFile.isPlayable());
        // Embedded metadata is read only for local files with storage permission. Otherwise the
        // AudioFile values are kept as they are.
        if (audioFile.isLocalPath() && PermissionManager.isStorageGranted()) {
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            String album = null, artist = null, title = null;
            // Any failure is logged and leaves album, artist and title null. The finally block
            // always releases the retriever.
            try {
                m.setDataSource(audioFile.getUrl());
                album = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                artist = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                title = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

            } catch (Exception e1) {
                AppLogger.getInstance().log(Level.WARNING, "Exception when trying to getSongInfo" +
                        " in MediaUtils " + e1);
            } finally {
                // release() declares IOException on current platforms.
                try {
                    m.release();
                } catch (java.io.IOException ignored) {
                }
            }
            // Blank or whitespace-only values count as missing. Album and artist then become
            // "#Unknown" even when the AudioFile had values. Title keeps the AudioFile title and
            // becomes "#Unknown" only if that is empty too.
            if (null != album && !TextUtils.isEmpty(album.trim())) {
                trackInfo.setAlbum(album);
            } else {
                trackInfo.setAlbum("#Unknown");
            }
            if (null != artist && !TextUtils.isEmpty(artist.trim())) {
                trackInfo.setArtist(artist);
            } else {
                trackInfo.setArtist("#Unknown");
            }
            if (null != title && !TextUtils.isEmpty(title.trim())) {
                trackInfo.setTitle(title);
            } else if (TextUtils.isEmpty(trackInfo.getTitle())) {
                trackInfo.setTitle("#Unknown");
            }
            trackInfo.setStreamUrl(audioFile.getUrl());
        }

        return trackInfo;
    }

    /**
     * move an audio file to the top of a replay list
     *
     * @param playUrl       the url of the audio file to move
     * @param audioFileList the input playlist
     */
    public static void moveToFront(String playUrl, List<AudioFile> audioFileList) {
        // Only the first item whose URL matches is moved. Breaking right after the remove keeps
        // the iterator from advancing over the modified list, which would throw. If nothing
        // matches, the list stays unchanged.
        for (AudioFile audioFile : audioFileList) {
            if (audioFile.getUrl().equals(playUrl)) {
                if (audioFileList.remove(audioFile)) {
                    audioFileList.add(0, audioFile);
                    break;
                }
            }
        }
    }

    /** The cast playlist starts with the track at playUrl (see moveToFront). */
    public static void prepareCastPlaylist(String playUrl, List<AudioFile> audioFileList) {
        moveToFront(playUrl, audioFileList);
    }

    /** The player state code of a cast device's play state (see playStateToCode). */
    public static int toPlayerState(MediaControl.PlayStateStatus playState) {
        return playStateToCode(playState);
    }

    /**
     * @param playState playState from connectSDK
     * @return the play state as an int
     */
    public static int playStateToCode(MediaControl.PlayStateStatus playState) {
        // The codes are fixed: 0 is null or unknown, 1 is finished or idle, 2 is playing, 3 is
        // paused and 4 is buffering.
        if (playState == null) {
            return 0;
        }
        switch (playState) {
            case Playing:
                return 2;
            case Buffering:
                return 4;
            case Paused:
                return 3;
            case Finished:
            case Idle:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Build an Intent to open a file through a content uri.
     *
     * @param context    the current context
     * @param in         the intent to modify. If null, a new intent will be generated.
     * @param file       the target file
     * @param targetType the Android mime type
     * @return the new intent
     */
    public static Intent buildOpenFileIntent(Context context, Intent in, File file,
                                             String targetType) {

        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under its configured paths. Otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.selnobex.goflexsatellite", file);

        Intent i;

        if (in == null) {
            i = new Intent(Intent.ACTION_VIEW);
        } else {
            i = in;
        }

        // The read grant lets the receiving app open the content uri. addFlags keeps any flags
        // already set on a passed-in intent, while setDataAndType replaces its data and type.
        int accessFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;

        i.addFlags(accessFlags);
        i.setDataAndType(uri, targetType);

        if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance().log(Level.INFO, "Open document uri: " + uri);
        }
        return i;
    }
}
