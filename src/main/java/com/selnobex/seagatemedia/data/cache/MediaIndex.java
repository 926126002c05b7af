/*
 * Keeps an in-memory lookup from file paths on shared storage to their MediaStore row IDs, split
 * by kind. Callers use it to ask whether a path is known and whether it is a photo, video or music
 * file. The index is filled by querying the audio, image and video tables of the external content
 * provider, and only while storage permission is granted. Construction registers the object with
 * the PermissionManager and scans at once if permission is already there. Otherwise the maps stay
 * empty until a STORAGE grant arrives through onPermissionResult, which rescans using the resolver
 * kept from the constructor.
 */
package com.selnobex.seagatemedia.data.cache;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.PermissionResultListener;
import com.selnobex.seagatemedia.businesscommon.types.MediaCategory;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.HashMap;

public class MediaIndex implements PermissionResultListener {

    /**
     * Union of the three per-kind maps. A path returned by more than one query keeps the ID from
     * the last query to add it. Nothing is ever removed, so entries survive a rescan even if the
     * file is gone.
     */
    private HashMap<String, Long> allPaths = new HashMap<String, Long>();
    private HashMap<String, Long> photoPaths = new HashMap<String, Long>();
    private HashMap<String, Long> videoPaths = new HashMap<String, Long>();
    private HashMap<String, Long> musicPaths = new HashMap<String, Long>();
    private ContentResolver resolver;

    public MediaIndex(ContentResolver cr) {
        resolver = cr;
        // The listener is registered before the first scan so that a grant arriving later still
        // triggers indexing.
        ServiceLocator.get(PermissionManager.class).addListener(this);
        reindex(cr);
    }

    private void reindex(ContentResolver cr) {
        if (PermissionManager.isStorageGranted()) {
            scanMedia(cr);
        }
    }

    @Override
    public void onPermissionResult(PermissionGroup pGroup, boolean oldAllow, boolean allow) { //  Indexing when resolver is not null && permissions granted afterwards
        // Only a change to an allowed state for the STORAGE group rescans. Revocation leaves the
        // existing entries in place.
        if (pGroup == PermissionGroup.STORAGE) {
            if (oldAllow != allow) { //  Permission statuses differ
                if (allow) { //  Permissions newly granted
                    if (resolver != null) {
                        // refresh the index
                        reindex(resolver);
                    }
                }
            }
        }
    }

    /***
     * Returns true if the item has been indexed, false otherwise
     * @param path
     * @return
     */
    public boolean isIndexed(String path) {
        if (allPaths.containsKey(path)) {
            return true;
        }
        return false;
    }

    /**
     * Checks photo, then video, then music, so a path present in more than one map reports the
     * first match. A path in none of them, including one never scanned, gives UNRECOGNIZED.
     */
    public MediaCategory mediaTypeOf(String path) {
        MediaCategory retval = MediaCategory.UNRECOGNIZED; //  Else unrecognized
        if (photoPaths.containsKey(path)) {
            retval = MediaCategory.PHOTO;
        } else if (videoPaths.containsKey(path)) {
            retval = MediaCategory.VIDEO;
        } else if (musicPaths.containsKey(path)) {
            retval = MediaCategory.MUSIC;
        }
        return retval;
    }

    /*
     * Scans the device media store for media and indexes them
     * @param cr
     */
    private void scanMedia(ContentResolver cr) {
        if (PermissionManager.isStorageGranted()) {

            // Audio
            String[] projectionA = {MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.DATA};
            Cursor cursorA = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projectionA, null, null, null); //  Query Uri, projection, selection, selectionArgs
            if (cursorA != null) {
                if (cursorA.moveToFirst()) {
                    int idC = cursorA.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                    int dataC = cursorA.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                    // Rows are visited by position from 0 to getCount() - 1. moveToFirst above
                    // only guards against an empty result, so a query with no rows adds nothing.
                    for (int i = 0; i < cursorA.getCount(); i++) {
                        cursorA.moveToPosition(i);
                        Long id = cursorA.getLong(idC); // _id
                        String path = cursorA.getString(dataC); // data
                        allPaths.put(path, id); //  Maps a path to its ID
                        musicPaths.put(path, id);
                    }
                }
                // Each cursor is closed after use. A null cursor from the query is skipped, and
                // that kind simply contributes no entries.
                cursorA.close();
            }
            // Photos
            String[] projectionP = {MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA};
            Cursor cursorP = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionP, null, null, null);
            if (cursorP != null) {
                if (cursorP.moveToFirst()) {
                    int idC = cursorP.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    int dataC = cursorP.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    for (int i = 0; i < cursorP.getCount(); i++) {
                        cursorP.moveToPosition(i);
                        Long id = cursorP.getLong(idC);
                        String path = cursorP.getString(dataC);
                        allPaths.put(path, id);
                        photoPaths.put(path, id);
                    }
                }
                cursorP.close();
            }
            // Videos
            String[] projectionV = {MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA};
            Cursor cursorV = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionV, null, null, null);
            if (cursorV != null) {
                if (cursorV.moveToFirst()) {
                    int idC = cursorV.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                    int dataC = cursorV.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    for (int i = 0; i < cursorV.getCount(); i++) {
                        cursorV.moveToPosition(i);
                        Long id = cursorV.getLong(idC);
                        String path = cursorV.getString(dataC);
                        allPaths.put(path, id);
                        videoPaths.put(path, id);
                    }
                }
                cursorV.close();
            }
        }
    }
}
