/*
 * Collects diagnostics and opens an email chooser so the user can report a problem. On creation it
 * shows a cancellable loading dialog and asks, through LogsRequest, for a firmware log archive.
 * The response callback does one of three things: it polls again while the archive is being built,
 * downloads the archive on a worker thread once it is ready, or gives up. Each path ends in
 * sendEmailWithLogs, which posts to the main thread, logs environment info, dismisses the dialog,
 * attaches the app log and any downloaded firmware log, and finishes. The mFlagActive flag is
 * cleared on stop, on cancel or on the first send, which halts pending retries and callbacks so
 * that only one chooser is started.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.data.request2.LogsRequest;
import com.selnobex.seagatemedia.data.response.LogsArchiveResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.dialogs.LoadingDialog;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements LoadingDialog.CancelListener so that cancelling the progress dialog ends the whole
 * flow through onCancel.
 */
public class ReportAProblemActivity extends BaseActivity implements LoadingDialog.CancelListener{


      /**
       * Shown from onCreate until the first send dismisses it.
       */
      LoadingDialog mLoadingDialog;


      /**
       * Gate for the whole flow. It is true from onCreate until onStop, onCancel or
       * dismissProgressDialog clears it. Retries, listener callbacks, sendNoLogsEmail and the
       * posted send runnable all check it, so once it is false nothing further is requested or
       * sent.
       */
      private boolean mFlagActive = false;

      /**
       * Delay in milliseconds before each re-request. With 20 waits, polling for the archive can
       * last about 60 seconds.
       */
      private static final int RETRY_INTERVAL = 3000;
      /**
       * Budget for failed, timed-out or statusless requests. It is pre-decremented before the
       * test, so 3 allows three retries (values 2, 1 and 0 pass; -1 stops). The counters are
       * fields and are never reset, so the budget spans the activity's lifetime.
       */
      private int mZipRetriesLeft = 3;
      /**
       * Download attempts made back to back on the worker thread. Pre-decrement gives three
       * attempts with no delay between them.
       */
      private int mDownloadRetriesLeft = 3;
      /**
       * Number of polls while the archive is REQUESTED or WAITING_ZIP. Its budget is separate from
       * mZipRetriesLeft.
       */
      private int mWaitForZipRetriesLeft = 20;

      private Handler mRestartHandler;
      /**
       * Archive id taken from a REQUESTED response and passed into every later LogsRequest. It is
       * null at first and is set to "" by the error callback.
       */
      private String mRequestedZipId;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before getFirmwareLogs, because every branch of the request flow checks this
            // flag.
            mFlagActive = true;
            mLoadingDialog = LoadingDialog.newInstance(getResources().getString(R.string.cancel), getResources().getString(R.string.report_a_problem_prepare_progress), true);
            mLoadingDialog.setCancelListener(this);
            mLoadingDialog.show(getFragmentManager(), LoadingDialog.TAG);

            getFirmwareLogs();
      }

      @Override
      protected void onResume() {
            super.onResume();
            if(mLoadingDialog != null)
            {
                  mLoadingDialog.setCancelListener(this);
            }
      }

      public static void showReportAProblemActivity(Context context) {
            if(MediaUtils2.canSendMail(context)) {
                  Intent intent = new Intent(context, ReportAProblemActivity.class);
                  // NEW_TASK is needed because the context passed in may not be an Activity.
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(intent);
            }
            else {
                  // With no mail client the activity is never started; only a toast appears.
                  Toast.makeText(context, R.string.report_a_problem_no_client, Toast.LENGTH_LONG).show();
            }

      }

      /**
       * Entry point of the flow and the target of every delayed restart. Each call builds a new
       * LogsRequest with the current mRequestedZipId.
       */
      public void getFirmwareLogs() {
            // Send "Get Logs" request
            if(TextUtils.isEmpty(mRequestedZipId))
            {
                  AppLogger.getInstance().logMessage(Level.WARNING, "SendReportEmailHandler start getFirmwareLogs!");
            }
            else
            {
                  AppLogger.getInstance().logMessage(Level.WARNING, "Restarting with id: ");
            }

            try {
                  // If logs are unsupported or the flow is inactive, it goes straight to the
                  // no-logs path.
                  if(LogsRequest.isEnabled() && mFlagActive) {
                        AppLogger.getInstance().logMessage(Level.WARNING, "Firmware logs are available");
                        LogsRequest request = new LogsRequest(mRequestedZipId);
                        request.addListener(new ResponseListener2<LogsArchiveResponse>() {

                              @Override
                              public void onResponseReceived(int requestCode, LogsArchiveResponse response) {
                                    LogsArchiveResponse.ArchiveStatus status = response.getArchiveStatus();
                                    // A null status counts as a failed request and uses the
                                    // mZipRetriesLeft budget, not the waiting budget.
                                    if(status != null && mFlagActive) {
                                          AppLogger.getInstance().logMessage(Level.INFO, "SendReportEmailHandler GetLogsRequest onResponse ");
                                          switch (status) {
                                                // READY uses no retry budget; it moves straight to
                                                // the download.
                                                case READY:
                                                      String url = response.getUrl();
                                                      // Initiate download...
                                                      downloadFirmwareLogs(url);
                                                      return;
                                                // REQUESTED saves the archive id, then falls through
                                                // into WAITING_ZIP, so both statuses schedule a
                                                // poll.
                                                case REQUESTED:
                                                      mRequestedZipId = response.getArchiveId();
                                                case WAITING_ZIP:
                                                      AppLogger.getInstance().logMessage(Level.WARNING, "ZIP in progress.");
                                                      retryWaitingZipRequest();
                                                      return;
                                                case INVALID:
                                                      AppLogger.getInstance().logMessage(Level.WARNING, "ZIP is invalid.");
                                                      sendNoLogsEmail();
                                                      return;
                                                default:
                                                      AppLogger.getInstance().logMessage(Level.WARNING, "Response is invalid.");
                                                      sendNoLogsEmail();
                                                      return;
                                          }
                                    } else {
                                          AppLogger.getInstance().logMessage(Level.WARNING, "Invalid response. Retry.");
                                          retryRequest();
                                    }
                              }

                              @Override
                              public void timeout(int requestCode, LogsArchiveResponse response) {
                                    AppLogger.getInstance().logMessage(Level.WARNING, "SendReportEmailHandler GetLogsRequest TIMEOUT");
                                    retryRequest();
                              }

                              @Override
                              public void error(int requestCode, LogsArchiveResponse response) {
                                    AppLogger.getInstance().logMessage(Level.WARNING, "SendReportEmailHandler GetLogsRequest ERROR");
                                    // Clearing the id makes the next attempt log as a fresh start
                                    // and pass an empty id.
                                    mRequestedZipId = "";
                                    retryRequest();
                              }
                        });
                        // The request runs asynchronously; the listener above handles its outcome.
                        request.executeTaskAsync();
                  } else {
                        // No firmware logs available:
                        AppLogger.getInstance().logMessage(Level.WARNING, "Firmware logs are NOT available!");
                        sendNoLogsEmail();
                  }
            } catch(Exception ex) {
                  AppLogger.getInstance().logWithThrowable(Level.SEVERE,
                            "SendReportEmailHandler/getFirmwareLogs:", ex);
                  sendNoLogsEmail();
            }
      }

      /**
       * Turns the relative archive path into a local file and downloads it off the main thread. An
       * empty path, or any exception before the thread starts, sends the email without firmware
       * logs.
       */
      private void downloadFirmwareLogs(String path) {
            if(!TextUtils.isEmpty(path)) {
                  try {
                        final BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                        String baseUrl = businessManager.sourceHelper.getBaseUrl();
                        // The relative path is joined to the source's base URL with a single
                        // slash.
                        final String urlString = baseUrl + "/" + path;
                        String fileName = MediaUtils2.getFileName(MediaUtils2.decodeUrlComponent(path), false);
                        String fileExt = MediaUtils2.getFileExtension(path);
                        // The file name comes from the decoded path and the extension from the raw
                        // path, joined with a dot.
                        fileName = fileName + "." + fileExt;

                        final File destinationFile = new File(MediaUtils2.getOtherFolder(), fileName);
                        // Removes a copy left by an earlier run before the new download.
                        if (destinationFile.exists()) {
                              destinationFile.delete();
                        }

                        // Network I/O must stay off the Android main thread, so the download and
                        // its retries run on a new thread.
                        Thread thread = new Thread(new Runnable() {
                              // Returns true only when the server answers 200 and the body has
                              // been written to destinationFile. Any other status or exception
                              // returns false.
                              private boolean download() {
                                    FileOutputStream out = null;
                                    DefaultHttpClient httpClient = null;
                                    try {
                                          out = new FileOutputStream(destinationFile);
                                          httpClient = new DefaultHttpClient();
                                          NasCredentialManager.configureClient(httpClient);
                                          HttpResponse response = null;
                                          HttpGet requestGet = new HttpGet(urlString);
                                          response = httpClient.execute(requestGet);
                                          if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                                response.getEntity().writeTo(out);
                                          } else {
                                                AppLogger.getInstance().logMessage(Level.SEVERE,
                                                          "Exception on downloading file. Status not "
                                                                    + HttpStatus.SC_OK + " "
                                                                    + response.getStatusLine().getStatusCode());
                                                return false;
                                          }
                                          AppLogger.getInstance().logMessage(Level.WARNING, "Download done. Proceed to send mail. ");

                                    } catch (Exception ex) {
                                          AppLogger.getInstance().logWithThrowable(Level.SEVERE, "Exception on downloading file.", ex);
                                          return false;
                                    } finally {
                                          if(out != null) {
                                                try {
                                                      out.close();
                                                } catch (IOException ex) {
                                                      AppLogger.getInstance().logWithThrowable(Level.WARNING, "IOException on closing file", ex);
                                                }
                                          }
                                          if(httpClient != null) {
                                                httpClient.getConnectionManager().shutdown();
                                          }
                                    }
                                    return true;
                              }

                              @Override
                              public void run() {
                                    // Example: with the counter at 3, attempts run at 2, 1 and 0,
                                    // and the fourth decrement to -1 ends the loop. The loop does
                                    // not check mFlagActive; a send after stop is dropped by the
                                    // posted runnable.
                                    while (--mDownloadRetriesLeft >= 0) {
                                          if (download()) {
                                                // Mail with logs
                                                if (destinationFile.exists()) {
                                                      sendEmailWithLogs(destinationFile);

                                                } else {
                                                      AppLogger.getInstance().logMessage(Level.WARNING,
                                                                "SendReportEmailHandler/downloadFirmwareLogs: Incorrect filename.");
                                                      sendNoLogsEmail();
                                                }
                                                return;
                                          }
                                    }
                                    // Could not download file
                                    // Mail without logs
                                    AppLogger.getInstance().logMessage(Level.WARNING, "Too many download attempts.");
                                    sendNoLogsEmail();
                              }
                        });
                        thread.start();
                  } catch(Exception ex) {
                        AppLogger.getInstance().logWithThrowable(Level.SEVERE,
                                  "SendReportEmailHandler/downloadFirmwareLogs: Could not download file.", ex);
                        sendNoLogsEmail();
                  }
            } else {
                  AppLogger.getInstance().logMessage(Level.INFO,
                            "SendReportEmailHandler/downloadFirmwareLogs: invalid path.");
                  sendNoLogsEmail();
            }
      }
      /**
       * Schedules getFirmwareLogs on the main looper after RETRY_INTERVAL. Both retry paths use
       * it; only the budget each one uses differs.
       */
      public void restartRequest() {
            Runnable restartTask = new Runnable() {
                  @Override
                  public void run() {
                        getFirmwareLogs();
                  }
            };

            mRestartHandler = new Handler(getMainLooper());
            mRestartHandler.removeCallbacks(null);
            mRestartHandler.postDelayed(restartTask, RETRY_INTERVAL);
      }

      /**
       * Polls again while the archive is being prepared. Once the 20 waits are used up or the flow
       * is inactive, it falls back to the no-logs email.
       */
      public void retryWaitingZipRequest() {
            if (--mWaitForZipRetriesLeft >= 0 && mFlagActive) {
                  AppLogger.getInstance().logMessage(Level.WARNING, "retryWaitingZipRequest. retries left: " + mWaitForZipRetriesLeft);
                  restartRequest();
            } else {
                  AppLogger.getInstance().logMessage(Level.WARNING, "Generating logs is taking too long. Aborting.");
                  sendNoLogsEmail();
            }
      }

      /**
       * Retries after errors, timeouts or statusless responses until mZipRetriesLeft runs out or
       * the flow is inactive.
       */
      public void retryRequest() {
            if (--mZipRetriesLeft >= 0 && mFlagActive) {
                  restartRequest();
            } else {
                  // Mail without logs
                  AppLogger.getInstance().logMessage(Level.WARNING, "No more retries left.");
                  sendNoLogsEmail();
            }
      }

      /**
       * Logs its intent to send, but only sends while active.
       */
      private void sendNoLogsEmail() {
            AppLogger.getInstance().logMessage(Level.WARNING, "SendReportEmailHandler/sendNoLogsEmail: sending mail without firmware logs");
            if(mFlagActive)
                  sendEmailWithLogs(null);
      }

      /**
       * Called both from the main thread and from the download thread, so the work is posted to
       * the main looper before it touches the UI. A null file means only the app log is attached.
       */
      private void sendEmailWithLogs(final File firmwareLogFile) {
            Looper looper = Looper.getMainLooper();
            if(looper != null)
            {
                  Handler handler = new Handler(looper);
                  handler.post(new Runnable() {
                        @Override
                        public void run() {
                              // Runnables run one at a time on the main thread. The first one
                              // clears mFlagActive through dismissProgressDialog, so any later one
                              // returns here.
                              if(!mFlagActive) {
                                    return;
                              }

                              // Writes the environment record to the app log before the
                              // attachments are gathered.
                              printInLogsEnvironmentInfo();
                              dismissProgressDialog();

                              Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                              sendIntent.setType("message/rfc822");

                              sendIntent.putExtra(Intent.EXTRA_EMAIL, getEmailAddresses());
                              sendIntent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject());

                              // The body is put both as a string list and as a plain string.
                              ArrayList<String> emailTextBody = new ArrayList<String>();
                              emailTextBody.add(getEmailBody());
                              sendIntent.putStringArrayListExtra(Intent.EXTRA_TEXT,emailTextBody);

                              sendIntent.putExtra(Intent.EXTRA_TEXT,  getEmailBody());

                              ArrayList<Uri> attachmentsUri = getAttachments(getAppLogFile(), firmwareLogFile);

                              // EXTRA_STREAM is added only when at least one attachment exists.
                              if(attachmentsUri.size() > 0) {
                                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentsUri);
                              }

                              // A failure to start the chooser is only logged; the activity
                              // finishes either way.
                              try {
                                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.report_a_problem_client_chooser)));
                              }
                              catch (Exception ex){
                                    AppLogger.getInstance().logMessage(Level.WARNING, "Report a problem exception: " + ex.getMessage());
                              }

                              finish();
                        }
                  });
            }
      }

      /**
       * Returns zero, one or two content URIs, app log first. A file is included only if it is
       * non-null, exists and is readable; each one skipped is logged.
       */
      private ArrayList<Uri> getAttachments(File logFile, File fwLogFile) {
            ArrayList<Uri> uriList = new ArrayList<>();
            if(logFile != null && logFile.exists() && logFile.canRead()) {
                  Uri uri = FileProvider.getUriForFile(this, "com.selnobex.goflexsatellite", logFile);
                  uriList.add(uri);
            } else {
                  AppLogger.getInstance().logMessage(Level.WARNING, "Attachment Error - App Log File is missing");
            }
            if(fwLogFile != null && fwLogFile.exists() && fwLogFile.canRead()) {
                  Uri uri = FileProvider.getUriForFile(this, "com.selnobex.goflexsatellite", fwLogFile);
                  uriList.add(uri);
            } else {
                  AppLogger.getInstance().logMessage(Level.WARNING, "Attachment Error - FW Log File is missing");
            }
            return uriList;
      }

      /**
       * Looks for the app log, named AppLogger.appName plus ".txt", in the media "other" folder.
       * Returns null if it is absent.
       */
      private File getAppLogFile() {
            String logName = AppLogger.appName + ".txt";
            File otherFolder = MediaUtils2.getOtherFolder();
            File logFile = new File(otherFolder, logName);
            if(logFile.exists()) {
                  return logFile;
            }

            return null;
      }

      private String[] getEmailAddresses() {
            return new String[] { getString(R.string.report_a_problem_email) };
      }

      /**
       * Appends a space and the app's versionName to the subject resource. If the name is empty or
       * the lookup throws, the subject is the resource string alone.
       */
      private String getEmailSubject() {
            String appVersion = "";
            try {
                  PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                  if (packageInfo != null) {
                        appVersion = packageInfo.versionName;
                  }
            } catch (Exception ex) {
                  AppLogger.getInstance().logMessage(Level.WARNING, "Error: Could not obtain application version!");
            }
            StringBuilder subject = new StringBuilder();
            subject.append(getResources().getString(R.string.report_a_problem_email_subject));
            if (!TextUtils.isEmpty(appVersion)) {
                  subject.append(" ");
                  subject.append(appVersion);
            }
            return subject.toString();
      }

      /**
       * Joins four body resources with "\n\r" separators and ends with a dashed line and blank
       * lines.
       */
      private String getEmailBody() {
            String body = getString(R.string.report_a_problem_email_body);
            body += "\n\r\n\r";
            body += getString(R.string.report_a_problem_email_body4);
            body += "\n\r";
            body += getString(R.string.report_a_problem_email_body5);

            body += "\n\r\n\r\n\r";
            body += getString(R.string.report_a_problem_email_body3);
            body += "\n\r--------------------------------------------\n\r\n\r\n\r";
            return body;
      }

      /**
       * Builds app, firmware, device and display details into one multi-line record and logs it at
       * WARNING level.
       */
      private void printInLogsEnvironmentInfo()
      {
            // Create a formatted string builder.
            StringBuilder deviceInfoLogRecord = new StringBuilder();

            Resources resources = getResources();

            // Any exception, such as a failed package lookup, drops the whole record and only logs
            // the failure.
            try {

                  String firmwareVersion = FirmwareManager.getFullVersion();

                  DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                  PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                  deviceInfoLogRecord
                            .append("\r\n")
                            .append(" --- " + resources.getString(R.string.report_a_problem_app_info) + " --- \r\n")
                            .append(resources.getString(R.string.report_a_problem_app_version_name) + " " + packageInfo.versionName+"\r\n")
                            .append(resources.getString(R.string.report_a_problem_app_version_code) + " " + packageInfo.versionCode+"\r\n")
                            .append(resources.getString(R.string.report_a_problem_app_version_db) + " 12\r\n")
                            .append("\r\n")
                            .append(" --- " + resources.getString(R.string.report_a_problem_fw_info) + " --- \r\n")
                            .append(resources.getString(R.string.report_a_problem_fw_version) + " " + firmwareVersion + "\r\n")
                            .append("\r\n")
                            .append(" --- " + resources.getString(R.string.report_a_problem_device_info) + " --- \r\n")
                            .append(resources.getString(R.string.report_a_problem_manufacturer) + " " + Build.MANUFACTURER+"\r\n")
                            .append(resources.getString(R.string.report_a_problem_model) + " " + Build.MODEL + "\r\n")
                            .append(resources.getString(R.string.report_a_problem_release) + " " + Build.VERSION.RELEASE + "\r\n")
                            .append(resources.getString(R.string.report_a_problem_brand) + " " + Build.BRAND + "\r\n")
                            .append("\r\n")
                            .append(" --- " + resources.getString(R.string.report_a_problem_display_metrics) + " --- \r\n")
                            .append(resources.getString(R.string.report_a_problem_density) + " " + displayMetrics.density+"\r\n")
                            .append(resources.getString(R.string.report_a_problem_density_dpi) + " " + displayMetrics.densityDpi+"\r\n")
                            .append(resources.getString(R.string.report_a_problem_scaledDensity) + " " + displayMetrics.scaledDensity+"\r\n")
                            .append(resources.getString(R.string.report_a_problem_xdpi) + " " + displayMetrics.xdpi+"\r\n")
                            .append(resources.getString(R.string.report_a_problem_ydpi) + " " + displayMetrics.ydpi+"\r\n")
                            .append(resources.getString(R.string.report_a_problem_widthPixels) + " " + displayMetrics.widthPixels+"\r\n")
                            .append(resources.getString(R.string.report_a_problem_heightPixels) + " " + displayMetrics.heightPixels + "\r\n");

                  // Written as a single log record.
                  AppLogger.getInstance().logMessage(Level.WARNING, deviceInfoLogRecord.toString());
            }
            catch(Exception ex)
            {
                  AppLogger.getInstance().logWithThrowable(Level.WARNING, "Failed to get device info.", ex );
            }
      }

      @Override
      protected void onStop() {
            super.onStop();
            mFlagActive = false;
      }

      /**
       * Clears the flag first so that later callbacks and posted sends do nothing.
       */
      private void dismissProgressDialog() {

            mFlagActive = false;

            // dismiss is called only when the dialog is visible.
            if(mLoadingDialog != null && mLoadingDialog.isVisible()) {
                  mLoadingDialog.dismiss();
            }
      }

      @Override
      public void onCancel() {
            mFlagActive = false;

            finish();
      }

}
