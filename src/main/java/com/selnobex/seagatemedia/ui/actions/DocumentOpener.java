/*
 * Opens a cloud document in another installed app through an ACTION_VIEW intent whose type is the
 * MIME type derived from the document's file name. openDocument first checks that some activity
 * can handle that type. It then either starts the viewer on the local file or, for a network path,
 * hands off to downloadAndOpen. That path shows a progress dialog, starts a DocumentDownloadThread
 * into the app's files directory and finishes on a main-looper Handler, which dismisses the
 * dialog, records a recent item and launches the viewer. The loadingDialog field blocks a second
 * download while one is pending.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.dialogs.ProgressDialogFragment;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.util.List;

public class DocumentOpener extends ActionHandler<CloudDocument> {

    /**
     * Assigned when the progress dialog is created and cleared by dismissLoadingDialog;
     * downloadAndOpen refuses a new download while it is non-null.
     */
    private ProgressDialogFragment loadingDialog;

    public DocumentOpener(DataFragment dataFragment) {
        super(dataFragment);
    }

    @Override
    public void open(CloudDocument media) {
        openDocument(media);
    }

    @Override
    public void openMultiple(List<CloudDocument> mediaList, CloudDocument currentMedia, boolean reverse) {
        // Documents can only be opened one at a time through open.
        throw new UnsupportedOperationException("Open multiple document media at once " +
                "is not supported");
    }

    /**
     * media must be non-null. Each failure path shows the same format_not_supported toast instead
     * of throwing.
     */
    public void openDocument(CloudDocument media) {

        // Returns silently without a live activity, since both the package query and startActivity
        // need one.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(media.getFileName())) {
            Toast.makeText(fragment.getActivity(), R.string.format_not_supported,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Lowercasing means REPORT.PDF and report.pdf give the lookup the same string.
        String mimeType = MediaUtils2.getMimeType(media.getFileName().toLowerCase());

        if (!TextUtils.isEmpty(mimeType)) {

            PackageManager pkManager = activity.getPackageManager();
            Intent docOpenIntent = new Intent(Intent.ACTION_VIEW);
            docOpenIntent.setType(mimeType);

            // Only activities that accept the default category are counted, as startActivity
            // requires for an implicit intent. An empty result means no installed app can view
            // this type.
            List<ResolveInfo> list = pkManager.queryIntentActivities(docOpenIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            if (list.size() > 0) {
                String path = MediaUtils2.getItemPath(media);
                // Remote items are downloaded first; local paths are opened in place.
                if (MediaUtils2.isNetworkUrl(path)) {
                    downloadAndOpen(activity, media, docOpenIntent, mimeType);
                } else {
                    try {
                        File f = new File(path);
                        // Any exception from building the intent or from startActivity is reported
                        // as an unsupported format.
                        Intent intent = MediaUtils.buildOpenFileIntent(activity, docOpenIntent, f,
                                mimeType);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // No application can open this file type.
                        Toast.makeText(fragment.getActivity(), R.string.format_not_supported,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(fragment.getActivity(), R.string.format_not_supported,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.format_not_supported,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadAndOpen(final Context context, final CloudDocument media, final
    Intent docOpenIntent, final String mimeType) {
        final File folder = context.getFilesDir();
        // Runs on the main looper, so its toasts and startActivity happen on the UI thread
        // whatever thread the download uses.
        Handler handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                dismissLoadingDialog();
                // A non-null obj is taken as the downloaded File; null means the download failed.
                if (message.obj != null) {
                    File file = (File) message.obj;
                    // The recent item is recorded under DOC with the document's name and original
                    // path before the viewer is launched, so it is added even if no app then opens
                    // the file.
                    ServiceLocator.get(BusinessManager.class)
                            .uiStateController
                            .addRecentItem(ContentSection.DOC, media.getName(),
                                    media.getPath());
                    try {
                        Intent intent = MediaUtils.buildOpenFileIntent(context, docOpenIntent,
                                file, mimeType);

                        context.startActivity(intent);

                    } catch (Exception e) {
                        // No application can open this file type.
                        Toast.makeText(fragment.getActivity(), R.string.format_not_supported,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.format_not_supported,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Only one download runs at a time. A request made while the dialog field is set is
        // dropped, and the handler built above is never used.
        if (loadingDialog != null) {
            return;
        }
        showLoadingDialog(context);
        new DocumentDownloadThread(this, media, folder, context, handler).start();
    }

    /**
     * Creates and shows the dialog fragment on the UI thread; loadingDialog is assigned inside the
     * runnable, not before it returns.
     */
    private void showLoadingDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = ProgressDialogFragment.newInstance(context.getResources()
                        .getString(R.string.document_loading_message));
                loadingDialog.show(((Activity) context).getFragmentManager(),
                        ProgressDialogFragment.TAG);
            }
        });
    }

    private void dismissLoadingDialog() {
        // The field is cleared first. The dialog is then looked up by tag in the fragment manager
        // of whichever screen is current now, not through the stored reference.
        loadingDialog = null;
        ProgressDialogFragment progressDialog = (ProgressDialogFragment) BaseActivity
                .getCurrentScreen().getFragmentManager().findFragmentByTag(
                        ProgressDialogFragment.TAG);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
