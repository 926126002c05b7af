/*
 * Opens help for a HelpTopic either online or from local pages, and lists the topics.
 * openHelpActivity checks internet access first. With a connection it opens the topic's web URL;
 * without one it opens this list screen and, if asked, the topic's local page. Local pages live in
 * a help folder on external storage or in app files. When a page or the version marker is missing,
 * the pages are extracted from the APK assets on a background thread before WebBrowserActivity
 * shows them. Both the folder lookup and item clicks need a current screen from BaseActivity.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.cache.image.ImageCache;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.network.InternetAccessDetector;
import com.selnobex.seagatemedia.network.InternetAvailability;
import com.selnobex.seagatemedia.ui.enums.HelpTopic;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;

import java.io.File;

public class HelpActivity extends BaseActivity {

  /**
   * Shows a non-cancellable progress dialog until the internet check reports back. The result is
   * handled through runOnUiThread, and only an Activity context is acted on.
   */
  public static void openHelpActivity(final HelpTopic guideItem, final Context context, final boolean forceOpenFile) {

    final ProgressDialog progressDlg = ProgressDialog.show(context, null,
        context.getText(R.string.loading_items_message), true);
    progressDlg.setCancelable(false);
    BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
    businessManager.networkStateManager.checkInternetAccess(new InternetAccessDetector.InternetAccessListener() {
      @Override
      public void onInternetVerified(InternetAvailability internetAvailability) {
        if ((context != null) && (context instanceof Activity)) {
          ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              progressDlg.dismiss();
              if (InternetAvailability.INTERNET_AVAILABLE == internetAvailability) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context
                    .getString(guideItem.getUrlRes())));
                context.startActivity(browseIntent);
              } else {
                Intent intent = new Intent(context, HelpActivity.class);
                context.startActivity(intent);

                // forceOpenFile also opens the topic's local page, posted to the main thread's
                // queue rather than run inline.
                if (forceOpenFile) {
                  if ((context != null) && (Looper.getMainLooper() != null)) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                      @Override
                      public void run() {
                        openLocalHelpItem(guideItem, context);
                      }
                    });
                  }
                }
              }
            }
          });
        }
      }
    });
  }

  public static void openLocalHelpItem(HelpTopic guideItem, final Context context) {
    final String fileName = context.getString(guideItem.getFileRes());
    String localePrefix = context.getString(R.string.prefix);
    String helpPath = getHelpDir();
    if (TextUtils.isEmpty(helpPath)) {
      return;
    }
    File itemFile = new File(helpPath + "/" + localePrefix + "/" + fileName);
    File versionFile = new File(helpPath + "/" + 15 + ".ver");
    final String filePath = "file://" + itemFile.getAbsolutePath();
    // Both the page and the version marker must exist for the page to be shown at once. Otherwise
    // the assets are copied again off the main thread, and then the page path is shown on the UI
    // thread whether or not the copy succeeded.
    if ((itemFile.exists()) && (versionFile.exists())) {
      WebBrowserActivity.showLocalHelpItem(context, filePath);
    } else {
      final ProgressDialog progressDlg = ProgressDialog.show(context,
          context.getString(R.string.loading_items_message),
          context.getString(R.string.document_loading_message), true);
      progressDlg.setCancelable(false);
      new Thread(new Runnable() {
        @Override
        public void run() {
          extractHelpFiles(context);
          if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                progressDlg.dismiss();
                WebBrowserActivity.showLocalHelpItem(context, filePath);
              }
            });
          }
        }
      }).start();
    }
  }

  public static String getHelpDir() {
    Context curContext = BaseActivity.getCurrentScreen();
    if (curContext == null) {
      return null;
    }
    // Uses the app folder on external storage when storage is mounted or when ImageCache does not
    // use removable storage. Only with removable storage unmounted does it fall back to internal
    // files. Returns null when no screen is current.
    File helpDir = ("mounted".equals(Environment.getExternalStorageState())) || (!ImageCache.usesRemovableStorage()) ? getExternalHelpDir(curContext) : curContext
        .getFilesDir();
    return helpDir.getPath();
  }

  /**
   * Copies the help pages bundled under assets/help into the help folder and writes the version
   * marker "15.ver" that openLocalHelpItem checks. Missing assets leave the folder as it is.
   */
  private static void extractHelpFiles(Context context) {
    String helpDir = getHelpDir();
    if (TextUtils.isEmpty(helpDir)) {
      return;
    }
    try {
      copyAssetFolder(context, "help", new File(helpDir));
      // The marker is written only if the copy did not throw, so a failed copy leaves no marker
      // and the next request extracts again. createNewFile leaves an existing marker as it is.
      new File(helpDir).mkdirs();
      new File(helpDir, 15 + ".ver").createNewFile();
    } catch (java.io.IOException e) {
      android.util.Log.w("HelpActivity", "help pages not extracted", e);
    }
  }

  private static void copyAssetFolder(Context context, String assetPath, File target) throws java.io.IOException {
    // AssetManager.list returns no entries for a file, so a leaf is copied byte for byte and a
    // folder recurses into each child. Example: asset help/en/a.html lands at <helpDir>/en/a.html,
    // since the top call maps help onto helpDir itself.
    String[] children = context.getAssets().list(assetPath);
    if (children == null || children.length == 0) {
      java.io.InputStream in = context.getAssets().open(assetPath);
      try {
        target.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(target);
        try {
          byte[] buffer = new byte[8192];
          for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
          }
        } finally {
          out.close();
        }
      } finally {
        in.close();
      }
      return;
    }
    for (String child : children) {
      copyAssetFolder(context, assetPath + "/" + child, new File(target, child));
    }
  }

  private static File getExternalHelpDir(Context context) {
    String folderPath = "/Android/data/" + context.getPackageName() + "/files/help/";
    return new File(Environment.getExternalStorageDirectory().getPath() + folderPath);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    ActivityStack.addActivity(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.help_base_layout);
    setTitle(R.string.help_and_support_notification_title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ListView helpList = (ListView) findViewById(R.id.helpListView);
    GuideAdapter adapter = new GuideAdapter(this);
    helpList.setAdapter(adapter);
    helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (BaseActivity.getCurrentScreen() != null) {
          // Reading the pages needs the storage permission because the help folder may be on
          // external storage. Without it, a toast is shown instead.
          if(PermissionManager.isStorageGranted()) {
            openLocalHelpItem(HelpTopic.values()[position], BaseActivity.getCurrentScreen());
          }else {
            PermissionManager.showNotGrantedToast(BaseActivity.getCurrentScreen(), PermissionGroup.STORAGE);
          }
        }
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return false;
  }

  @Override
  public void onDestroy() {
    ActivityStack.removeActivity(this);
    super.onDestroy();
  }

  private static class GuideAdapter extends ArrayAdapter<HelpTopic> {

    private LayoutInflater mInflater;

    public GuideAdapter(Context context) {
      super(context, R.layout.help_list_item, HelpTopic.getAvailable());
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView textContent;
      HelpTopic guideItem = getItem(position);
      // The inflated row's TextView is kept in the view tag so recycled rows skip findViewById.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.help_list_item, null);
        textContent = (TextView) convertView.findViewById(R.id.textContent);
        convertView.setTag(textContent);
      } else {
        textContent = (TextView) convertView.getTag();
      }
      textContent.setText(getContext().getString(guideItem.getTitleRes()));

      return convertView;
    }
  }
}
