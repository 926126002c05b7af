package com.selnobex.seagatemedia.business.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnobex.seagatemedia.businesscommon.store.DataStorage;
import com.selnobex.seagatemedia.businesscommon.store.FwFile;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The firmware a drive reports decides the checks and the update offered. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareManagerTest {

    @Test
    public void wirelessAndNasFirmwareAreDetectedAndCompared() {
        FirmwareManager.detectFirmware("drive", "2.1.0.123", "7");
        assertTrue(FirmwareManager.isSeagateWireless());
        assertTrue(FirmwareManager.isPhoenix());
        assertEquals("2.1.0.123-7", FirmwareManager.getFullVersion());
        assertTrue(FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW, NasFirmware.CIRRUS_FIRST_GENERATION_FW));
        assertFalse(FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW));
        assertEquals(FirmwareManager.UpdateType.TO_A_NEWER_PHOENIX, FirmwareManager.getUpdateType());

        FirmwareManager.detectFirmware("nas", "2013.0321.0162-F", null);
        assertTrue(FirmwareManager.isSeagateNas());
        // A NAS never matches a wireless generation, and gets no update offer.
        assertFalse(FirmwareManager.isAtLeast(FirmwareGeneration.SATELLITE_FIRST_GENERATION_FW));
        assertEquals(FirmwareManager.UpdateType.NONE, FirmwareManager.getUpdateType());
    }

    @Test
    public void eachDriveKeepsTheLatestVersionStoredForIt() {
        DataStorage storage = ServiceLocator.get(DataStorage.class);
        storage.saveFwFile(latest("drive-a", "2.1.0"));
        storage.saveFwFile(latest("drive-b", "2.4.0"));
        storage.saveFwFile(latest("drive-b", "2.5.0"));
        assertEquals("2.1.0", storage.queryByDeviceId("drive-a").getLatestVersion());
        assertEquals("2.5.0", storage.queryByDeviceId("drive-b").getLatestVersion());
        assertEquals(2, storage.queryAllFwFiles().size());
    }

    private static FwFile latest(String deviceId, String version) {
        FwFile file = new FwFile();
        file.setDeviceId(deviceId);
        file.setLatestVersion(version);
        return file;
    }
}
