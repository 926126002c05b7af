package com.selnobex.seagatemedia.business.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The version strings a drive reports map to its firmware generation (wireless) or NAS version. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareGenerationTest {

    @Test
    public void wirelessVersionsMapByPrefixThenByLeadingDigit() {
        assertEquals(FirmwareGeneration.PHOENIX_SECOND_GENERATION_FW, FirmwareGeneration.findGeneration("2.1.0.123"));
        // No equal prefix: the highest generation with the same leading digit.
        assertEquals(FirmwareGeneration.GEMINI_SIXTH_GENERATION_FW, FirmwareGeneration.findGeneration("4.9.9.1"));
        // A version shorter than a five-character prefix still goes by its leading digit.
        assertEquals(FirmwareGeneration.SPYGLASS_6_GENERATION_FW, FirmwareGeneration.findGeneration("5.4"));
        // No generation with that digit: the highest one other than Cumulus.
        assertEquals(FirmwareGeneration.SPYGLASS_6_GENERATION_FW, FirmwareGeneration.findGeneration("9.0.0.1"));
        assertEquals(FirmwareGeneration.NOT_APPLY, FirmwareGeneration.findGeneration("2013.0301.0121-F"));
        assertFalse(FirmwareGeneration.isKnownFirmware(""));
    }

    @Test
    public void nasVersionsMapToTheLastLowerKnownVersion() {
        assertEquals(NasFirmware.CIRRUS_SECOND_GENERATION_FW, NasFirmware.findVersion("2013.0321.0162-F"));
        assertEquals(NasFirmware.CIRRUS_SECOND_GENERATION_FW, NasFirmware.findVersion("2013.0321.0163-F"));
        assertEquals(NasFirmware.CIRRUS_FIRST_GENERATION_UPDATE_1_FW, NasFirmware.findVersion("2013.0200.0000-F"));
        assertTrue(NasFirmware.isNasVersion("2014.0101.0001-F"));
        assertFalse(NasFirmware.isNasVersion("2.1.0.123"));
    }
}
