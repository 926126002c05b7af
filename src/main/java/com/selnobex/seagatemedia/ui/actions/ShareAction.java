/*
 * Shares a list of file entries with other apps, either as plain-text links or as content streams.
 * setItemsToShare must run before perform, and asText switches to link mode. In stream mode the
 * entries first form a transfer batch. If the batch holds remote files, a RemoteShareDialog tied
 * to the batch id is shown instead of sharing directly. Otherwise URIs built by getLocalUri are
 * sent with a MIME type merged by buildMimeType, and share events are recorded through Answers
 * along the way.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.TransferBatch;
import com.selnobex.seagatemedia.businesscommon.TransferBatchManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.dialogs.RemoteShareDialog;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.MediaTypeResolver;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Shares the items set through setItemsToShare, either as a text list of links or as content streams.
 */
public class ShareAction extends FileOperation {
    private List<FileEntry> items;
    /**
     * Stays false unless asText is called, so perform shares streams by default; asText returns
     * this so it can be chained before perform.
     */
    private boolean shareAsText = false;

    public ShareAction asText() {
        shareAsText = true;
        return this;
    }

    @Override
    public boolean runsInBackground() {
        return false;
    }

    @Override
    protected void perform() {
        Intent intent = new Intent();

        // Links are joined with CRLF between entries and none after the last, so two items give
        // "a\r\nb". Local paths become URIs through MediaUtils2.toUri, while remote paths are used
        // as they are. The chooser opens only if a current screen exists and at least one link was
        // built, so an empty list shares nothing.
        if (shareAsText) {
            StringBuffer links = new StringBuffer();
            for (FileEntry item : items) {
                if (links.length() > 0) {
                    links.append("\r\n");
                }
                if (item.isLocalPath()) {
                    links.append(MediaUtils2.toUri(item.getPath()).toString());
                    Answers.getInstance().logCustom(new CustomEvent("Share Source").putCustomAttribute("Send Link", "Local"));
                } else {
                    links.append(item.getPath());
                    Answers.getInstance().logCustom(new CustomEvent("Share Source").putCustomAttribute("Send Link", "Remote"));
                }
            }
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_SEND);
            if (BaseActivity.getCurrentScreen() != null && !TextUtils.isEmpty(links)) {
                intent.putExtra(Intent.EXTRA_TEXT, links.toString());
                BaseActivity.getCurrentScreen().startActivity(Intent.createChooser(intent, BaseActivity.getCurrentScreen().getString(R.string.select_the_app)));
            }
        } else {
            // Stream mode always creates a transfer batch from the items, and its id is what the
            // dialog receives in the remote case.
            TransferBatchManager downloadTaskManager = ServiceLocator.get(TransferBatchManager.class);
            int batchId = downloadTaskManager.createBatch(items);
            TransferBatch batch = downloadTaskManager.getBatch(batchId);
            if (batch.hasRemoteFiles()) {

                if (BaseActivity.getCurrentScreen() != null) {
                    // The remote paths are parsed as URIs only to probe for receiving apps and to
                    // derive a MIME type; in this branch the dialog takes over instead of a share
                    // intent.
                    List<FileEntry> remoteList = batch.getRemoteFiles();
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (FileEntry entry : remoteList) {
                        uris.add(Uri.parse(entry.getPath()));
                    }
                    String mimeType = buildMimeType(uris);

                    RemoteShareDialog alertDialog = RemoteShareDialog.newInstance(BaseActivity.getCurrentScreen().getString(R.string.share),
                            BaseActivity.getCurrentScreen().getString(R.string.cancel),
                            BaseActivity.getCurrentScreen().getString(R.string.download_share));

                    alertDialog.setSessionId(batchId);

                    // If some app can take the remote URIs as streams, the dialog is marked
                    // through markItemsRestored; otherwise it is handed the merged MIME type
                    // through setFileName.
                    if (canShareRemoteFiles(uris, mimeType)) {
                        alertDialog.markItemsRestored();
                    } else {
                        alertDialog.setFileName(mimeType);
                    }
                    alertDialog.show(BaseActivity.getCurrentScreen().getSupportFragmentManager(), RemoteShareDialog.TAG);
                }
            } else {
                ArrayList<Uri> uris = new ArrayList<>();
                // Entries whose URI comes back null, and remote entries without a downloaded local
                // copy, are left out, so uris may be shorter than items.
                for (FileEntry selectedItem : items) {
                    if (selectedItem.isLocalPath()) {
                        Uri uri = getLocalUri(selectedItem.getPath());
                        if (uri != null) {
                            uris.add(uri);
                        }
                    } else {
                        // A remote item is shared only when it is locally available and its task
                        // holder is a DownloadFile; the downloaded local copy is shared.
                        if (MediaUtils2.isLocallyAvailable(selectedItem)) {
                            if (selectedItem.getTaskHolder() instanceof DownloadFile) {
                                Uri uri = getLocalUri(((DownloadFile) selectedItem.getTaskHolder()).getLocalPath());
                                if (uri != null) {
                                    uris.add(uri);
                                }
                            }
                        }
                    }
                }
                String mimeType = buildMimeType(uris);
                // Exactly one URI goes out as ACTION_SEND with a single stream; any other count,
                // including none, uses ACTION_SEND_MULTIPLE with the whole list.
                if (uris.size() == 1) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    Answers.getInstance().logCustom(new CustomEvent("Share Source")
                            .putCustomAttribute("Send", uris.size()));
                } else {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    Answers.getInstance().logCustom(new CustomEvent("Share Source")
                            .putCustomAttribute("Send Multiple", uris.size()));
                }

                if (mimeType != null) {
                    intent.setType(mimeType);
                    if (BaseActivity.getCurrentScreen() != null) {
                        BaseActivity.getCurrentScreen().startActivity(Intent.createChooser(intent, BaseActivity.getCurrentScreen().getString(R.string.select_the_app)));
                    }
                }

            }
        }
    }

    /**
     * Returns a content URI for a local path. Without storage permission, the path is converted by
     * MediaUtils2.toUri. With permission, photos, videos and music are looked up in the matching
     * MediaStore table. Every other type, an unmatched path or any query error falls back to a
     * FileProvider URI under the app's authority.
     */
    private Uri getLocalUri(String path) {
        Uri uri = null;
        if (PermissionManager.isStorageGranted()) {
            switch (MediaTypeResolver.typeFromFile(new File(path))) {
                case PHOTO:
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case VIDEO:
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case MUSIC:
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    return FileProvider.getUriForFile(BaseActivity.getCurrentScreen(),
                            "com.selnobex.goflexsatellite",
                            new File(path));
            }
        } else {
            return MediaUtils2.toUri(path);
        }

        String[] projection = {MediaStore.MediaColumns._ID};
        Cursor cursor = null;
        Uri result;
        try {
            // Selects the _ID of the row whose DATA column matches the path; a found id of 42 in
            // the images table gives that table's URI with /42 appended. The finally block closes
            // the cursor on every exit, including the early returns.
            cursor = BaseActivity.getCurrentScreen().getContentResolver().query(
                    uri,
                    projection,
                    MediaStore.MediaColumns.DATA + " LIKE ?",
                    new String[]{path},
                    null);

            // A null cursor throws here and ends in the catch fallback.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Long itemUri = cursor.getLong(cursor.getColumnIndex(projection[0]));
                result = Uri.withAppendedPath(uri, Long.toString(itemUri));
            } else {
                return FileProvider.getUriForFile(BaseActivity.getCurrentScreen(),
                        "com.selnobex.goflexsatellite",
                        new File(path));
            }
        } catch (Exception ex) {
            AppLogger.getInstance().log(Level.INFO, "error generating uri getLocalUri():", ex);
            return FileProvider.getUriForFile(BaseActivity.getCurrentScreen(),
                    "com.selnobex.goflexsatellite",
                    new File(path));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Must be called before perform; the loops there iterate this list.
     */
    public void setItemsToShare(List<FileEntry> items) {
        // The list is kept by reference, and the same list is passed to createBatch in stream
        // mode.
        this.items = items;
    }

    private String buildMimeType(ArrayList<Uri> uris) {
        String genericType = null;
        String genericSubtype = null;
        for (Uri uri : uris) {
            String type = null;
            String ext = MediaUtils2.getFileExtension(uri.toString());
            if (TextUtils.isEmpty(ext)) {
                if (uri.toString().startsWith("content:")) {
                    if (BaseActivity.getCurrentScreen() != null) {
                        type = BaseActivity.getCurrentScreen().getContentResolver().getType(uri);
                    } else {
                        return "*/*";
                    }
                } else {
                    return "*/*";
                }
            } else {
                type = MediaUtils2.getMimeType(ext);
            }
            if (type != null && type.contains("/")) {
                String currentType = type.substring(0, type.indexOf("/"));
                String currentSubtype = type.substring(type.indexOf("/") + 1);
                if (genericType == null) {
                    genericType = currentType;
                } else {
                    if (!genericType.equals(currentType)) {
                        genericType = "*";
                    }
                }
                if (genericSubtype == null) {
                    genericSubtype = currentSubtype;
                } else {
                    if (!genericSubtype.equals(currentSubtype)) {
                        genericSubtype = "*";
                    }
                }
            } else {
                return "*/*";
            }

        }
        if (genericType == null || genericSubtype == null || "*".equals(genericType)) {
            return "*/*";
        } else {
            return genericType + "/" + genericSubtype;
        }
    }

    /**
     * Probes whether any activity would accept these URIs with the given MIME type, building the
     * same SEND or SEND_MULTIPLE intent that perform uses for local files. No current screen, an
     * exception or an empty match list all give false. The share events are logged when this probe
     * runs.
     */
    private boolean canShareRemoteFiles(ArrayList<Uri> uris, String mimeType) {
        List<ResolveInfo> list = null;
        boolean result = true;

        try {
            if (BaseActivity.getCurrentScreen() != null) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                PackageManager packageManager = BaseActivity.getCurrentScreen().getPackageManager();
                // The type is set first; the action is then replaced by SEND or SEND_MULTIPLE
                // depending on the URI count, mirroring perform.
                intent.setType(mimeType);
                if (uris.size() == 1) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    Answers.getInstance().logCustom(new CustomEvent("Share Source")
                            .putCustomAttribute("Remote Send", uris.size()));
                } else {
                    Answers.getInstance().logCustom(new CustomEvent("Share Source")
                            .putCustomAttribute("Remote Send Multiple", uris.size()));
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            }
        } catch (Exception ex) {
            AppLogger.getInstance().log(Level.WARNING, "error in canShareRemoteFiles():", ex);
        }

        if (list == null || list.size() <= 0) {
            result = false;
        }
        return result;
    }
}
