/*
 * Maps firmware version strings onto known firmware generations. Each constant carries a version
 * pattern whose first five characters identify it. The static block indexes every constant by its
 * pattern once, when the class loads. findGeneration walks that index and returns the first match
 * it can make, in this order: an exact five-character prefix match, then the newest generation
 * sharing the leading digit, then the newest generation other than CUMULUS_GENERATION_FW.
 * isKnownFirmware turns that lookup into a yes/no answer by comparing it against NOT_APPLY.
 */
package com.selnobex.seagatemedia.business.firmware;

import android.text.TextUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum FirmwareGeneration implements FirmwareFamily {

    NOT_APPLY(""),
    SATELLITE_FIRST_GENERATION_FW("1.2.0.xxx"),
    SATELLITE_SECOND_GENERATION_FW("1.3.5.xxx"),
    SATELLITE_THIRD_GENERATION_FW("1.3.6.xxx"),
    SATELLITE_FORTH_GENERATION_FW("1.3.7.xxx"),
    PHOENIX_FIRST_GENERATION_FW("2.0.0.xxx"),
    PHOENIX_SECOND_GENERATION_FW("2.1.0.xxx"),
    PHOENIX_THIRD_GENERATION_FW("2.2.0.xxx"),
    PHOENIX_FORTH_GENERATION_FW("2.3.0.xxx"),
    LACIE_FUEL_GENERATION_FW("3.0.0.xxx"),
    LACIE_FUEL_SECOND_GENERATION_FW("3.1.0.xxx"),
    LACIE_FUEL_THIRD_GENERATION_FW("3.2.0.xxx"),
    LACIE_FUEL_FORTH_GENERATION_FW("3.4.1.xxx"),
    LACIE_FUEL_FIFTH_GENERATION_FW("3.4.2.xxx"),
    LACIE_FUEL_SIXTH_GENERATION_FW("3.4.3.xxx"),
    LACIE_FUEL_SEVENTH_GENERATION_FW("3.4.4.xxx"),
    LACIE_FUEL_EIGHTH_GENERATION_FW("3.4.5.xxx"),
    GEMINI_FIRST_GENERATION_FW("4.0.0.xxx"),
    GEMINI_SECOND_GENERATION_FW("4.4.1.xxx"),
    GEMINI_THIRD_GENERATION_FW("4.4.2.xxx"),
    GEMINI_FOURTH_GENERATION_FW("4.4.3.xxx"),
    GEMINI_FIFTH_GENERATION_FW("4.4.4.xxx"),
    GEMINI_SIXTH_GENERATION_FW("4.4.5.xxx"),
    SPYGLASS_2_GENERATION_FW("5.4.1.xxx"),
    SPYGLASS_3_GENERATION_FW("5.4.2.xxx"),
    SPYGLASS_4_GENERATION_FW("5.4.3.xxx"),
    SPYGLASS_5_GENERATION_FW("5.4.4.xxx"),
    SPYGLASS_6_GENERATION_FW("5.4.5.xxx"),
    CUMULUS_GENERATION_FW("6.0.0.xxx");

    private String firmwareVersion;
    /**
     * Every pattern is distinct, so each constant gets its own entry. HashMap iteration order is
     * unspecified, but findGeneration does not depend on it: the five-character prefixes are all
     * distinct, and both fallbacks choose by ordinal rather than by visit order.
     */
    private static final Map<String, FirmwareGeneration> generationsByVersion = new HashMap<String, FirmwareGeneration>();
    static {
        for (FirmwareGeneration eachGeneration : EnumSet.allOf(FirmwareGeneration.class)) {
            generationsByVersion.put(eachGeneration.getFirmwareVersion(), eachGeneration);
        }
    }

    private FirmwareGeneration(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public static FirmwareFamily findGeneration(String version) {
        // TextUtils.isEmpty also treats null as empty, so null, empty and hyphenated input never
        // reach the substring(0, 1) calls below.
        if (TextUtils.isEmpty(version) || version.contains("-")) {
            return FirmwareGeneration.NOT_APPLY;
        } else {
            int previousMatch = 0;
            int last = 0;
            FirmwareGeneration isMatch = null;
            FirmwareGeneration lastWithoutCumul = null;
            Iterator<FirmwareGeneration> i = generationsByVersion.values().iterator();
            while (i.hasNext()) {
                FirmwareGeneration eachGeneration = i.next();
                String generationVersion = eachGeneration.getFirmwareVersion();

                if (FirmwareGeneration.matchesVersionPrefix(generationVersion, version)) {
                    return eachGeneration;
                } else if (!TextUtils.isEmpty(generationVersion) && generationVersion.substring(0,1).equals(version.substring(0,1))) {
                    if (eachGeneration.ordinal() >= previousMatch) {
                        previousMatch = eachGeneration.ordinal();
                        isMatch = eachGeneration;
                    }
                }

                if (eachGeneration.ordinal() >= last && eachGeneration.ordinal() != FirmwareGeneration.CUMULUS_GENERATION_FW.ordinal()) {
                    last = eachGeneration.ordinal();
                    lastWithoutCumul = eachGeneration;
                }
            }

            if (isMatch != null) {
                return isMatch;
            } else if (!i.hasNext() && lastWithoutCumul != null) {
                return lastWithoutCumul;
            }
        }
        return FirmwareGeneration.NOT_APPLY;
    }

    /**
     * This is true for every non-empty version without a hyphen, because findGeneration always
     * falls back to some generation for those.
     */
    public static boolean isKnownFirmware(String version) {
        FirmwareFamily firmwareGeneration = FirmwareGeneration.findGeneration(version);
        return !firmwareGeneration.equals(FirmwareGeneration.NOT_APPLY);
    }

    /**
     * Compares the first five characters of both firmware versions.
     *
     * @return true if given firmware version is matching the passed firmware version
     */
    private static boolean matchesVersionPrefix(String generationVersion, String version) {
        generationVersion = generationVersion.trim();
        version = version.trim();
        // Shorter strings never match here. For example, "4.4" fails this test and findGeneration
        // then resolves it by its leading digit to GEMINI_SIXTH_GENERATION_FW.
        if (version.length() < 5 || generationVersion.length() < 5) {
            return false;
        } else if (generationVersion.substring(0, 5).equals(version.substring(0, 5))) {
            return true;
        } else {
            return false;
        }
    }
}
