/*
 * Shows one local or remote page in an in-app WebView, titled from the launch intent. openBrowser
 * checks the arguments and a static running flag, so only one such screen is started at a time;
 * the flag is cleared again in onStop and onDestroy. BrowserWebClient shows the action bar
 * progress spinner while a page loads and, unless links are to be followed, sends http links to an
 * external app after an internet check.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.InternetAccessDetector;
import com.selnobex.seagatemedia.network.InternetAvailability;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * Activity which contains a web browser.
 */
public class WebBrowserActivity extends BaseActivity {
    /**
     * OPEN_LICENSES_URI.
     */
    private static String OPEN_LICENSES_URI = "file:///android_asset/licenses/licenses.htm";
    /**
     * Static, so it is shared by every launch; set true when an intent is sent and cleared in
     * onStop or onDestroy, which keeps a second request from starting a duplicate screen.
     */
    private static boolean sIsRunningFlag = false;
    private boolean mFollowLinks;
    private WebView mWebView;
    private ProgressDialog progressDialog;

    /**
     * Show opensource licences activity.
     *
     * @param context Context param.
     */
    public static void showOpenLicenses(Context context) {
        openBrowser(context, OPEN_LICENSES_URI,
                context.getString(R.string.open_source_licenses), false);
    }

    /**
     * Show local help activity.
     *
     * @param context Context param.
     * @param uri     Uri for opening browser.
     */
    public static void showLocalHelpItem(Context context, String uri) {
        openBrowser(context, uri,
                context.getString(R.string.help_and_support_notification_title), false);
    }

    /**
     * Open browser method.
     *
     * @param context   Context param
     * @param uri       Uri for opening browser
     * @param title     Title shown in the action bar
     * @param keepLinks Whether links are followed inside the browser
     */
    public static void openBrowser(Context context, String uri,
                                   String title, boolean keepLinks) {
        Intent intent = new Intent(context, WebBrowserActivity.class);

        // A request made while the flag is set is only logged.
        if (!sIsRunningFlag) {
            // An empty uri or title is refused with a log warning and the flag stays unchanged.
            if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(title)) {
                sIsRunningFlag = true;
                intent.putExtra("uri", uri);
                intent.putExtra("title", title);
                intent.putExtra("follow_links", keepLinks);
                // Needed because the given context may not be an activity, and starting an
                // activity from another context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                AppLogger.getInstance().log(
                        Level.WARNING,
                        "Won't open browser: invalid parameters");
            }
        } else {
            AppLogger.getInstance().log(
                    Level.WARNING,
                    "Won't open browser: is running");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.addActivity(this);
        // Window features must be requested before super.onCreate and setContentView add the
        // content.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(
                getIntent().getStringExtra("title")); // get title from intent

        mFollowLinks = getIntent().getBooleanExtra("follow_links", false);

        // Calls to the progress spinner are wrapped in try-catch and any exception is ignored,
        // here and in the web client.
        try {
            setSupportProgressBarIndeterminate(true);
            setSupportProgressBarIndeterminateVisibility(true);
        } catch (Exception e) {
            // consume ex
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.webview_container);
        // The WebView is built in code and added to the container, then cleared of form data,
        // history and cache before the page loads.
        mWebView = new WebView(this);
        // flush data from prev. session
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.getSettings().setSaveFormData(false);

        mWebView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setWebViewClient(new BrowserWebClient());
        layout.addView(mWebView);

        mWebView.loadUrl(getIntent().getStringExtra("uri")); // get uri from intent
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                // Other menu items return false and are not passed to the superclass.
                return false;
        }
    }

    @Override
    protected void onStop() {
        // Cleared here as well as in onDestroy, so a screen that is stopped but not destroyed no
        // longer blocks a new launch.
        sIsRunningFlag = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        sIsRunningFlag = false;
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes the screen only when nothing is left to go
        // back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * WebBrowser client.
     */
    private class BrowserWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                setSupportProgressBarIndeterminateVisibility(true);
            } catch (Exception e) {
                // catch ex
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                setSupportProgressBarIndeterminateVisibility(false);
            } catch (Exception e) {
                // catch ex
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            try {
                setSupportProgressBarIndeterminateVisibility(false);
            } catch (Exception e) {
                // catch ex
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        // "Normal" links are opened in the default internet browser
        // once internet access has been verified
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // With mFollowLinks false, any URL starting with "http" (https too) is opened outside;
            // all other links, and every link when mFollowLinks is true, load in the WebView.
            if (!mFollowLinks && url.startsWith("http")) {
                // Open in default application
                ServiceLocator.get(BusinessManager.class).networkStateManager
                        .checkInternetAccess(new InternetAccessDetector.InternetAccessListener() {
                            @Override
                            public void onInternetVerified(final InternetAvailability
                                                                   internetAvailability) {
                                if (Looper.getMainLooper() != null) {
                                    // The result is posted to the main thread so that starting the
                                    // activity and showing the toast run on the UI thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (InternetAvailability.INTERNET_AVAILABLE
                                                    == internetAvailability) {
                                                view.getContext().startActivity(
                                                        new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(url)));
                                            } else {
                                                Toast.makeText(ServiceLocator.get(
                                                        SMApplication.class)
                                                        .getApplicationContext(),
                                                        BaseActivity.getCurrentScreen()
                                                                .getText(R.string.cannot_load_url),
                                                        Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    });
                                }
                            }
                        });
                // Returning true at once stops the WebView from loading the link while the
                // internet check is still running.
                return true;

            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

}
