/*
 * Runs a cloud-service sign-in inside a WebView and reports the outcome as an activity result.
 * show() starts it with a service id, and onCreate fetches an auth URL, through
 * CloudAuthUrlRequest when the app state supports it and DropboxAuthUrlRequest otherwise. The
 * response gets a locale parameter appended and is loaded into a new WebView. CloudWebClient
 * watches each navigation; a URL that isAuthConfirmationUrl accepts stops the load and goes to
 * authConfirmation. On a background thread, authConfirmation calls that URL, optionally on the
 * active device's LAN host, and sets the result from the JSON reply. The static mIsRunning flag
 * keeps show() from starting a second copy while one is visible, and cookies are wiped when the
 * activity is destroyed.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request.ApiErrorCode;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.CloudAuthUrlRequest;
import com.selnobex.seagatemedia.data.request2.DropboxAuthUrlRequest;
import com.selnobex.seagatemedia.data.response.AuthUrlResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.IOHelper;
import com.selnobex.seagatemedia.ui.enums.HelpTopic;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.uicommon.args.CloudItem;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

public class CloudAuthActivity extends BaseActivity {

    /**
     * Shown while the auth URL request runs, and set to null once dismissed on response or error.
     */
    private ProgressDialog       authUrlProgress;
    /**
     * Created by showProgress for page loads. Null means no dialog is up, which keeps at most one
     * of these open at a time.
     */
    private ProgressDialog       cloudPageProgress;
    /**
     * -1 when the starting intent carried no id. It picks the title, the request, the locale
     * parameter and part of the confirmation URL matching.
     */
    private int                  serviceID;
    /**
     * Created with the activity on the main thread, so runnables posted to it move request
     * callbacks and background results onto the UI thread.
     */
    private Handler              mHandler = new Handler();
    public static boolean        mIsRunning = false;

    /**
     * Starts the screen with request code 100 and does nothing while mIsRunning is true.
     */
    public static void show(Activity activity, int serviceID) {

        if (!mIsRunning) {

            Intent intent = new Intent(activity,
                    CloudAuthActivity.class);
            intent.putExtra("serviceID", serviceID);
            activity.startActivityForResult(intent, 100);
            // Set at once rather than waiting for onStart, so a second call right after this one
            // is already blocked.
            mIsRunning = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered here and removed again in onDestroy.
        ActivityStack.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        serviceID = getIntent().getIntExtra("serviceID", -1);
        getSupportActionBar()
                .setTitle(
                        String.format(getString(R.string.settings_dropbox_signin),
                                getString(serviceID != -1 ? CloudItem
                                        .getTitleResource(serviceID)
                                        : R.string.default_title)));
        // The URL request starts immediately. The WebView only exists after it answers.
        getCloudAuthUrl(serviceID);
    }

    /**
     * Each call builds a new WebView and appends it to the container; no earlier WebView is
     * removed.
     */
    private void loadWebView(final String authUrl) {

        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.webview_container);
        WebView cloudWebView = new WebView(this);
        // Clears form data, history and cache, and turns off form saving, so one sign-in leaves no
        // typed data for the next.
        cloudWebView.clearFormData();
        cloudWebView.clearHistory();
        cloudWebView.clearCache(true);
        cloudWebView.getSettings().setSaveFormData(false);

        // setSavePassword is only called up to API 18.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
            cloudWebView.getSettings().setSavePassword(false);
        }

        LinearLayout.LayoutParams wvParam = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        cloudWebView.setLayoutParams(wvParam);
        cloudWebView.getSettings().setJavaScriptEnabled(true);
        cloudWebView.getSettings().setAppCacheEnabled(true);
        cloudWebView.setHorizontalScrollBarEnabled(false);
        cloudWebView.setHorizontalScrollbarOverlay(false);
        cloudWebView.setVerticalScrollbarOverlay(true);
        // The custom client is what routes confirmation URLs to authConfirmation instead of
        // loading them.
        cloudWebView.setWebViewClient(new CloudWebClient());
        cloudWebView.loadUrl(authUrl);
        containerLayout.addView(cloudWebView);
        cloudWebView.requestFocus(View.FOCUS_DOWN);
        // Taking focus on touch lets the page's text fields receive keyboard input. Returning
        // false still lets the WebView handle the touch itself.
        cloudWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });
    }

    private void getCloudAuthUrl(final int serviceId) {

        authUrlProgress = ProgressDialog.show(
                CloudAuthActivity.this,
                (getString(serviceId != -1 ? CloudItem
                        .getTitleResource(serviceId)
                        : R.string.default_title)),
                getString(R.string.getting_auth_url), true);
        // Cancelling the dialog, for example with Back, finishes the whole activity.
        authUrlProgress.setCancelable(true);
        authUrlProgress
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
        ApiRequest<AuthUrlResponse> request = null;
        // Picks the generic request when the app state reports support for it, and the
        // Dropbox-only request otherwise.
        if (ServiceLocator.get(BusinessManager.class).appState
                .isSupported(CloudAuthUrlRequest.class)) {
            request = new CloudAuthUrlRequest(serviceId);
        } else {
            request = new DropboxAuthUrlRequest();
        }
        request.addListener(new ResponseListener<AuthUrlResponse>() {

            @Override
            public void error(int requestId, final AuthUrlResponse response) {

                // The callback can arrive after the user has left this screen. In that case
                // nothing is shown or finished.
                if (getCurrentScreen() == null
                        || !(getCurrentScreen() instanceof CloudAuthActivity)) {
                    return;
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (authUrlProgress != null
                                && authUrlProgress.isShowing()) {
                            authUrlProgress.dismiss();
                            authUrlProgress = null;
                        }

                        // The no-internet message appears only for that exact error code. Any
                        // other error, including a null response, gets the generic message, and
                        // both paths finish.
                        if (response != null
                                && null != response.getApiError()
                                && response.getApiError().getCode() == ApiErrorCode.CLOUD_COULD_NOT_CONNECT_TO_INTERNET
                                        .getCode()) {
                            Toast.makeText(
                                    getCurrentScreen(),
                                    getCurrentScreen().getString(
                                            R.string.cloud_error_no_internet),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(
                                    getCurrentScreen(),
                                    getCurrentScreen().getString(
                                            R.string.cloud_error_unknown),
                                    Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                });

            }

            @Override
            public void timeout(int requestId,
                    final AuthUrlResponse authUrlResponse) {

            }

            @Override
            public void onResponseReceived(int requestId,
                    final AuthUrlResponse authUrlResponse) {

                // Service 0 gets "&locale=" with the Dropbox locale string; every other id gets
                // "&hl=" with the Google locale string. The parameter starts with '&', so the
                // returned URL must already have a query for it to attach as a parameter.
                String google_locale = (serviceId == 0 ? "&locale="
                        + getString(R.string.dropbox_locale) : "&hl="
                        + getString(R.string.google_locale));
                final String authURL = authUrlResponse.getAuthUrl()
                        + google_locale;

                // This check comes after the URL is built, so a response for a screen that has
                // gone still builds it but loads nothing.
                if (getCurrentScreen() == null
                        || !(getCurrentScreen() instanceof CloudAuthActivity)) {
                    return;
                }

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (authUrlProgress != null
                                && authUrlProgress.isShowing()) {
                            authUrlProgress.dismiss();
                            authUrlProgress = null;
                        }
                        loadWebView(authURL);
                    }
                });
            }

        });
        request.executeTaskAsync();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_help:
            // Help opens the storage customization topic.
            HelpActivity.openHelpActivity(HelpTopic.CUSTOMIZE_STORAGE, this, false);
            return true;
        case android.R.id.home:
            finish();
            return true;
        default:
            // Unhandled items return false without reaching the superclass.
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clouds_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shared clouds menu has a logout item that makes no sense before sign-in, so it is
        // hidden here.
        menu.findItem(R.id.action_logout).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {

        mIsRunning = true;
        super.onStart();
    }

    @Override
    protected void onStop() {

        // Cleared here as well as in onDestroy, so show() can open the screen again once this one
        // is no longer visible.
        mIsRunning = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {

        mIsRunning = false;
        // CookieManager cookies are removed so the next sign-in starts without this session.
        // CookieSyncManager needs createInstance before its getInstance can be used.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        ActivityStack.removeActivity(this);
        super.onDestroy();
        dismissDialog();

    }

    /**
     * Only acts while the current screen is a CloudAuthActivity, and then only on the page-load
     * dialog.
     */
    private void dismissDialog() {

        if (getCurrentScreen() != null
                && getCurrentScreen() instanceof CloudAuthActivity) {

            if (cloudPageProgress != null && cloudPageProgress.isShowing()) {
                cloudPageProgress.dismiss();
                cloudPageProgress = null;
            }
        }
    }

    private class CloudWebClient extends WebViewClient {

        /**
         * Returning true means the WebView does not load the URL itself. That happens for
         * confirmation URLs and for mailto links that opened a mail chooser. Every other URL falls
         * through to the default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (isAuthConfirmationUrl(url)) {
                authenticateCall(view, url);
                return true;
            }

            // The progress dialog comes up before the mailto check, so the mailto path has to
            // close it again.
            showProgress();
            if (url.startsWith("mailto:")) {
                if (MediaUtils2
                        .canSendMail(getApplicationContext())) {
                    Intent emailIntent = new Intent(
                            Intent.ACTION_SEND_MULTIPLE);
                    // The message/rfc822 type makes the chooser offer mail apps. The recipient is
                    // the link with the "mailto:" prefix removed.
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[] { url.replace("mailto:", "") });
                    startActivity(Intent
                            .createChooser(
                                    emailIntent,
                                    getResources()
                                            .getString(
                                                    R.string.report_a_problem_client_chooser)));
                    dismissDialog();
                    return true;
                } else {
                    // With no mail client, the link still falls through to the default handling
                    // below after the toast.
                    Toast.makeText(getApplicationContext(),
                            R.string.report_a_problem_no_client,
                            Toast.LENGTH_LONG).show();
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Progress appears for every page start, while the superclass call is skipped for
            // confirmation URLs.
            showProgress();
            if (!isAuthConfirmationUrl(url)) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            dismissDialog();
            // An exact, case-insensitive match on this Dropbox mobile page ends the screen with
            // result code 0, the value of RESULT_CANCELED, carrying the service id.
            if (!TextUtils.isEmpty(url)
                    && url.equalsIgnoreCase("https://www.dropbox.com/m")) {
                Intent intent = new Intent();
                intent.putExtra("serviceID", serviceID);
                setResult(0, intent);
                finish();
            }
        }

        private void showProgress() {

            // A dialog is only created when none is up and this activity is the current screen.
            if (cloudPageProgress == null && getCurrentScreen() != null
                    && getCurrentScreen() instanceof CloudAuthActivity) {

                cloudPageProgress = ProgressDialog.show(
                        getCurrentScreen(),
                        (getString(serviceID != -1 ? CloudItem
                                .getTitleResource(serviceID)
                                : R.string.default_title)),
                        getString(R.string.dropbox_progress_message), true);
                cloudPageProgress.setCancelable(true);
                cloudPageProgress
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
        }

        /**
         * The load is stopped before confirming, so the WebView never shows the confirmation page.
         */
        private void authenticateCall(WebView view, String url) {

            view.stopLoading();
            // The LAN host is used only when serviceID is above 0, a device is connected and an
            // active device exists. In every other case lanHostUrl stays null and the URL is
            // called as given, so service 0 always uses its original host.
            boolean needLocalCall = serviceID > 0;
            boolean hasMedia = ServiceLocator.get(BusinessManager.class).appState
                    .isDeviceConnected();

            String lanHostUrl = null;
            if (hasMedia && needLocalCall) {
                Device2 item = ServiceLocator.get(BusinessManager.class).appState
                        .getActiveDevice();
                if (null != item) {
                    lanHostUrl = item.getUrl();
                }
            }
            authConfirmation(lanHostUrl, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {

            // Only a toast is shown. The WebView stays on whatever it displays, and the dialog is
            // left to onPageFinished.
            Toast.makeText(
                    ServiceLocator.get(SMApplication.class)
                            .getApplicationContext(),
                    getString(R.string.webview_failed_to_load_page_general),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {

            // cancel() tells the WebView not to load the page that raised the certificate error.
            handler.cancel();
            Toast.makeText(
                    ServiceLocator.get(SMApplication.class)
                            .getApplicationContext(),
                    getString(R.string.webview_failed_to_load_page_ssl_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The request runs on its own thread because network I/O cannot run on the main thread.
     * Results that touch views go through mHandler.
     */
    private void authConfirmation(final String lanHostUrl, final String ulrToAppenFor) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Reach the device over the LAN host when one is given
                    String modifiedUrl = ulrToAppenFor;
                    if (!TextUtils.isEmpty(lanHostUrl) && !TextUtils.isEmpty(ulrToAppenFor)) {
                        String lamHostDomain = new URL(lanHostUrl).getHost();
                        String wanHostDomain = new URL(ulrToAppenFor).getHost();
                        modifiedUrl = ulrToAppenFor.replace(wanHostDomain, lamHostDomain);
                    }

                    URLConnection connection = new URL(modifiedUrl).openConnection();
                    connection.connect();
                    // The whole body is read and parsed as one JSON object. A body that is not a
                    // JSON object throws and ends in the catch below.
                    byte[] responseSummary = IOHelper.readFully(connection.getInputStream());

                    final ApiResponse response = new ApiResponse();
                    response.parseResponse(new JsonParser().parse(new String(responseSummary)).getAsJsonObject());
                    // On success the result is RESULT_OK with the service id, and the SETUP_CLOUDS
                    // notification is removed before finishing.
                    if (response.isSuccess()) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("serviceID", serviceID);
                        setResult(RESULT_OK, resultIntent);
                        // Notify observers that cloud config has changed
                        ServiceLocator.get(BusinessManager.class).notificationCenter
                                .removeNotification(NotificationType.SETUP_CLOUDS);
                        finish();
                    } else if (null != response.getApiError()
                            && response.getApiError().equals(ApiErrorCode.INVALID_URL)) {
                        // The toast is posted to the UI thread and checks the current screen
                        // again, since the activity may be finishing by then. A failed reply with
                        // any other error matches neither branch and leaves the activity open.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                if (getCurrentScreen() != null
                                        && getCurrentScreen() instanceof CloudAuthActivity) {
                                    String text = getString(R.string.cloud_access_denied);
                                    String formattedText = String.format(
                                            text,
                                            (serviceID != -1 ? getString(CloudItem
                                                    .getTitleResource(serviceID))
                                                    : getString(R.string.default_title)));
                                    Toast.makeText(getCurrentScreen(), formattedText,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        finish();
                    }
                } catch (Exception e) {
                    // Any failure, from a malformed URL through I/O to JSON parsing, is logged at
                    // WARNING and the activity finishes without setting a result.
                    AppLogger.getInstance().logMessage(Level.WARNING, "Error: Server Callback Failed for Cloud Auth: " + e);
                    finish();
                }
            }
        }).start();
    }

    /**
     * Works on the decoded URL. Dropbox and Google account pages never count; any other URL counts
     * if it contains one of four markers. Only the cloudServiceAuthorized marker with a plain
     * serviceID is tied to the current id. For example "…/cloudServiceAuthorized.psp?serviceID=3"
     * matches only while serviceID is 3, while the not_approved form matches any id.
     */
    private boolean isAuthConfirmationUrl(String url) {
        return(!MediaUtils2.decodeUrlComponent(url).contains(
                "www.dropbox.com")
                && !MediaUtils2.decodeUrlComponent(url).contains(
                        "accounts.google.com")
                && (MediaUtils2.decodeUrlComponent(url).contains(
                        "dropboxAuthorized.psp")
                        || MediaUtils2.decodeUrlComponent(url).contains(
                                "cloudServiceAuthorized.psp?serviceID=" + serviceID)
                        || MediaUtils2.decodeUrlComponent(url).contains(
                                "cloudServiceAuthorized.psp?not_approved=true&serviceID=")
                        || MediaUtils2
                                .decodeUrlComponent(url)
                                .contains(
                                        "authorizeCloudService.psp?serviceID=")));
    }
}
