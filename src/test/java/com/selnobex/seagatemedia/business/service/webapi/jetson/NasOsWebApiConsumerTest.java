package com.selnobex.seagatemedia.business.service.webapi.jetson;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.dto.WebApiCapabilities;
import com.selnobex.seagatemedia.business.service.webapi.dto.WebApiVersions;

import java.io.File;
import java.nio.file.Files;

import nas.NasStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drive's web API (api/external/...) read from the drive stand-in on loopback: a path that
 * the drive answers is parsed, a path it does not answer ends in operationFailed.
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
    public void supportedVersionsAreReadFromTheDriveAndAMissingPathFails() throws Exception {
        File api = new File(folder.getRoot(), "api/external");
        api.mkdirs();
        Files.write(new File(api, "supported_versions").toPath(), "[\"1.0\",\"2.1\"]".getBytes("UTF-8"));
        nas = NasStandIn.start(folder.getRoot(), 0);
        String host = "127.0.0.1:" + nas.getPort();

        Result<WebApiVersions> versions = new Result<>();
        new VersionsWebApiConsumer(host, versions).execute();
        assertFalse(versions.failed);
        assertTrue(versions.value.isVersionSupported(2.1f));
        assertFalse(versions.value.isVersionSupported(3.0f));

        // The stand-in serves no capabilities file: 404, so the consumer reports a failure.
        Result<WebApiCapabilities> capabilities = new Result<>();
        new CapabilitiesWebApiConsumer(host, 2.1f, capabilities).execute();
        assertTrue(capabilities.failed);
        assertNull(capabilities.value);
    }
}
