package com.selnobex.seagatemedia.business.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnobex.seagatemedia.businesscommon.TransferItem;
import com.selnobex.seagatemedia.uicommon.model.CloudProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of a SEND or SEND_MULTIPLE intent for IncomingShareManager: each stream that
 * names a phone file becomes a local item (uploaded), each http link in the text a shared item
 * (downloaded).
 */
public class ShareIntentResolver {

    public List<TransferItem> parseShareIntent(Intent intent, Context context) {
        final List<TransferItem> items = new ArrayList<TransferItem>();
        if (intent == null) {
            return items;
        }
        final List<Uri> streams = new ArrayList<Uri>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            final ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                streams.addAll(list);
            }
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            final Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                streams.add(uri);
            }
        }
        for (Uri uri : streams) {
            final String path = toFilePath(uri, context);
            if (path != null) {
                final File file = new File(path);
                items.add(new TransferItem(CloudProvider.NONE, file.getName(), file.length(), path,
                        null, null, false, true));
            }
        }
        final String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (streams.isEmpty() && text != null) {
            for (String word : text.split("\\s+")) {
                if (word.startsWith("http://") || word.startsWith("https://")) {
                    final Uri link = Uri.parse(word);
                    items.add(new TransferItem(CloudProvider.NONE, link.getLastPathSegment(), 0,
                            word, word, null, true, true));
                }
            }
        }
        return items;
    }

    /**
     * A file uri gives its path; a content uri the file path that the provider holds for it, if
     * any. A path inside this app's own data directory gives null.
     */
    private String toFilePath(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            final String path = uri.getPath();
            if (path != null && context != null && isPrivatePath(path, context)) {
                return null;
            }
            return path;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final String path = cursor.getString(0);
                    return path != null && isPrivatePath(path, context) ? null : path;
                }
            } catch (RuntimeException e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** Whether the path, once resolved, lies inside this app's own data directory. */
    private static boolean isPrivatePath(String path, Context context) {
        try {
            final String file = new File(path).getCanonicalPath();
            final String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            return file.equals(dataDir) || file.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }
}
