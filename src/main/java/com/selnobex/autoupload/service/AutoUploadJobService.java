package com.selnobex.autoupload.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.selnobex.autoupload.permission.AutoUploadSettings;
import com.selnobex.autoupload.util.Logger;

/**
 * Job service that schedules itself again on media content changes
 * and triggers a sync when scheduling succeeds.
 */
public class AutoUploadJobService extends JobService{
  private static final String tag = AutoUploadJobService.class.getSimpleName();

  //job Id must be unique
  public static int jobId = 90;


  /**
   * Created in onStartJob; null until then.
   */
  private AutoUploadSettings preferences;


  /**
   * Schedules a new job
   * This is called when a job is scheduled under normal circumstances.
   * Job scheduler listens to 3 types of events.
   * 1.) Content changes for external images through {@link android.provider.MediaStore.Images.Media#EXTERNAL_CONTENT_URI}
   * 2.) Content changes for external videos through {@link android.provider.MediaStore.Video.Media#EXTERNAL_CONTENT_URI}
   * 3.) General change in any media files through {@link MediaStore#AUTHORITY}
   *
   * @param params the jobParameters
   * @return 'true', to continue running.
   */
  @TargetApi(26)
  @Override
  public boolean onStartJob(JobParameters params)
  {
    // Created before scheduling, because a successful schedule calls triggerSync on it.
    preferences = new AutoUploadSettings(this.getApplicationContext(), "defaultAutoUploadPreferences", null);
    Logger.log("INFO", tag, "AutoUpload - onStartJob", "the start JobService");
    // Content-triggered jobs fire once, so each run registers the triggers again to keep watching
    // for media changes.
    scheduleUploadJob();

    //job not finished
    return true;
  } // onStartJob


  /**
   * Builds a new JobInfo request.
   * The job runs at least 10 seconds and at most 30 seconds after a content change.
   * It requires the battery not to be low.
   */
  private void scheduleUploadJob(){
    JobInfo jobInfo;
    Uri mediaContentUri = Uri.parse("content://" + MediaStore.AUTHORITY + "/");

    // Reusing jobId replaces any pending job with that id instead of adding a second one.
    JobInfo.Builder builder =
       new JobInfo.Builder(jobId, new ComponentName(this, AutoUploadJobService.class.getName()));
    // The battery condition applies to the whole job, not just this trigger, and needs API 26.
    builder.addTriggerContentUri(
       new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS)).setRequiresBatteryNotLow(true);
    builder.addTriggerContentUri(
       new JobInfo.TriggerContentUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
          JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
    // Flag 0 fires only for changes to the media root itself, not its descendants.
    builder.addTriggerContentUri(
       new JobInfo.TriggerContentUri(mediaContentUri, 0));

    builder.setTriggerContentUpdateDelay(10000); // wait 10 seconds after a change, at most 30 seconds
    builder.setTriggerContentMaxDelay(30000);
    jobInfo = builder.build();

    JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

    // Sync runs only after scheduling succeeds; a failure is only logged.
    if (jobScheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS) {
      Log.e("AutoUpload-JobScheduler", " JobScheduler OK");
      preferences.triggerSync();
    } else {
      Log.e("AutoUpload-JobScheduler", " JobScheduler fails");
    }

  } // scheduleUploadJob



  /**
   * Called if the job parameters don't match anymore or by calling the {@link JobScheduler#cancel(int)}
   * @param params the jobParameters
   * @return 'false', so the job is not rescheduled
   */
  @Override
  public boolean onStopJob(JobParameters params) {
    return false;
  }
}
