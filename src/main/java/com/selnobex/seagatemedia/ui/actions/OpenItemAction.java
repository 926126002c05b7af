/*
 * Opens a single file that no media handler covers. Local HTML files are offered through a browser
 * chooser dialog, and every other file goes to an external app found by its MIME type. open skips
 * the inherited onItemClick chain and calls openFile directly, while opening several items at once
 * throws.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.dialogs.BrowserListDialog;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.uicommon.model.HtmlItem;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.io.File;
import java.util.List;

/**
 *  Class that is used to open a file of unknown type
 *
 */
public class OpenItemAction extends ActionHandler<HtmlItem> {

    public OpenItemAction(DataFragment fragment) {
        super(fragment);
    }

    @Override
    public void open(HtmlItem target) {
        openFile(target);
    }

    /**
     * openList in ActionHandler calls openMultiple, so it throws here too.
     */
    @Override
    public void openMultiple(List<HtmlItem> itemList, HtmlItem target, boolean preserveSelection) {
        throw new UnsupportedOperationException("Open multiple unsupported media at once is not supported");
    }

    /**
     * Opens file specified.
     *
     * @param target - file to open.
     */
    public void openFile(HtmlItem target) {
        // A file with no extension cannot be typed and only gets the unsupported-format toast. A
        // local HTML file is exposed through FileProvider under the app's authority so the browser
        // chosen in the dialog can read it; remote files always go to openWithExternalApp.
        if (!TextUtils.isEmpty(target.getExtension())) {
            if (target.isLocalPath()) {
                if (target.isHtml()) {
                    File htmlFile = new File(target.getPath());
                    Uri uri = FileProvider.getUriForFile(fragment.getContext(), "com.selnobex.goflexsatellite", htmlFile);
                    BrowserListDialog browserListDialog = BrowserListDialog.newInstance(activity, uri.toString());

                    browserListDialog.show(fragment.getActivity().getSupportFragmentManager(), BrowserListDialog.TAG);

                } else {
                    openWithExternalApp(target);
                }
            } else {
                openWithExternalApp(target);
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.format_not_supported, Toast.LENGTH_SHORT).show();
        }

    }

    private void openWithExternalApp(HtmlItem target) {

        // The extension is lower-cased before the MIME lookup, so NAME.PDF and name.pdf resolve
        // alike; an unknown extension ends in the toast.
        String type = MediaUtils2.getMimeType(target.getExtension().toLowerCase());
        if ((type == null) || (type.equals(""))) {
            Toast.makeText(fragment.getActivity(), R.string.format_not_supported, Toast.LENGTH_SHORT).show();
        } else {
            PackageManager packageManager = activity.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType(type);
            String path = MediaUtils2.getItemPath(target);
            // Matching activities are looked up for a bare ACTION_VIEW of that type before the
            // file URI is attached, and the full intent is built only if one exists. Any failure
            // while building or starting it falls back to the same toast.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                try {
                    File file = new File(path);
                    intent = MediaUtils.buildOpenFileIntent(activity, intent, file, type);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(fragment.getActivity(), R.string.format_not_supported, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(fragment.getActivity(), R.string.format_not_supported, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
