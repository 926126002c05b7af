package com.selnobex.seagatemedia.business.service.webapi.jetson;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.dto.WebApiCapabilities;
import com.selnobex.seagatemedia.business.service.webapi.dto.WebApiVersions;

import nas.NasStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drive's web API (api/external/...) read from the drive stand-in on loopback: its API versions
 * and the capabilities of the backup-status version; a drive that is gone ends in operationFailed.
 */
@RunWith(RobolectricTestRunner.class)
public class NasOsWebApiConsumerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NasStandIn nas;

    @After
    public void stopDrive() {
        if (nas != null) {
            nas.stop();
        }
    }

    private static class Result<T> implements AsyncResult<T> {
        T value;
        boolean failed;

        public void operationCompleted(T result) {
            value = result;
        }

        public void operationFailed() {
            failed = true;
        }
    }

    @Test
    public void versionsAndCapabilitiesAreReadFromTheDriveAndAGoneDriveFails() throws Exception {
        nas = NasStandIn.start(folder.getRoot(), 0);
        String host = "127.0.0.1:" + nas.getPort();

        Result<WebApiVersions> versions = new Result<>();
        new VersionsWebApiConsumer(host, versions).execute();
        assertFalse(versions.failed);
        assertTrue(versions.value.isVersionSupported(BackupStatusWepApiConsumer.getMinApiVersion()));
        assertFalse(versions.value.isVersionSupported(3.0f));

        Result<WebApiCapabilities> capabilities = new Result<>();
        new CapabilitiesWebApiConsumer(host, BackupStatusWepApiConsumer.getMinApiVersion(), capabilities).execute();
        assertTrue(capabilities.value.isCapabilitySupported(BackupStatusWepApiConsumer.getAssociatedCapability()));

        nas.stop();
        Result<WebApiCapabilities> gone = new Result<>();
        new CapabilitiesWebApiConsumer(host, BackupStatusWepApiConsumer.getMinApiVersion(), gone).execute();
        assertTrue(gone.failed);
        assertNull(gone.value);
    }
}
