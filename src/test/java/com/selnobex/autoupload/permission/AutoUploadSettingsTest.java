package com.selnobex.autoupload.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.provider.MediaStore;

import com.selnobex.autoupload.service.AutoUploadJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Turning auto-upload on schedules the job that watches the phone's photos and videos. */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadSettingsTest {

    @Test
    public void enablingAutoUploadSchedulesTheMediaJobAndIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        AutoUploadSettings settings = new AutoUploadSettings(app, "account", "/drive");
        settings.setAutoUploadEnabled(true);

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The app's start schedules its own jobs too; the media job is found by its id.
        JobInfo job = scheduler.getPendingJob(AutoUploadJobService.jobId);
        assertEquals(AutoUploadJobService.class.getName(), job.getService().getClassName());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, job.getTriggerContentUris()[0].getUri());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, job.getTriggerContentUris()[1].getUri());

        assertTrue(new AutoUploadSettings(app, "account", "/drive").isAutoUploadEnabled());
        settings.setAutoUploadEnabled(false);
        assertFalse(new AutoUploadSettings(app, "account", "/drive").isAutoUploadEnabled());
    }
}
