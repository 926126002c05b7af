package com.selnobex.seagatemedia.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.types.MediaCategory;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * With storage access granted, the phone's media store is indexed, so a local file's media
 * type can be told by its path.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaIndexTest {

    /** The phone's media store: one song, one photo, one video. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = uri.getPath();
            if (path.contains("audio")) {
                cursor.addRow(new Object[] {1L, "/sdcard/Music/song.mp3"});
            } else if (path.contains("images")) {
                cursor.addRow(new Object[] {2L, "/sdcard/DCIM/photo.heic"});
            } else if (path.contains("video")) {
                cursor.addRow(new Object[] {3L, "/sdcard/DCIM/clip.bin"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void withStorageGrantedTheMediaStoreIsIndexed() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServiceLocator.get(PermissionManager.class).refreshPermissions();

        MediaIndex index = new MediaIndex(RuntimeEnvironment.getApplication().getContentResolver());

        assertTrue(index.isIndexed("/sdcard/DCIM/clip.bin"));
        assertEquals(MediaCategory.VIDEO, index.mediaTypeOf("/sdcard/DCIM/clip.bin"));
        assertEquals(MediaCategory.PHOTO, index.mediaTypeOf("/sdcard/DCIM/photo.heic"));
        assertEquals(MediaCategory.MUSIC, index.mediaTypeOf("/sdcard/Music/song.mp3"));
        assertFalse(index.isIndexed("/sdcard/notes.txt"));
        assertEquals(MediaCategory.UNRECOGNIZED, index.mediaTypeOf("/sdcard/notes.txt"));
    }
}
