/*
 * Lists the recognised NAS firmware strings and resolves an arbitrary version string to one of
 * them. A static block fills versionsByName in declaration order; findVersion walks that map and
 * uses compareVersions, a dot-segment comparison, to pick an exact match or else the last constant
 * in declaration order whose string compares lower. isNasVersion treats any result other than
 * NOT_APPLY as a NAS device.
 */
package com.selnobex.seagatemedia.business.firmware;

import android.text.TextUtils;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

public enum NasFirmware implements FirmwareFamily {
    /**
     * Ordinal 0 and the fallback result; its empty string never matches because compareVersions
     * returns -1 for empty input.
     */
    NOT_APPLY(""),
    CIRRUS_FIRST_GENERATION_FW("2013.0301.0121-F"),
    CIRRUS_FIRST_GENERATION_UPDATE_1_FW("2013.0104.0005-F"),
    CIRRUS_SECOND_GENERATION_FW("2013.0321.0162-F");

    private String versionString;

    /**
     * Insertion-ordered, so findVersion sees constants in declaration order, which decides which
     * lower match is kept.
     */
    private static final Map<String, NasFirmware> versionsByName = new LinkedHashMap<String, NasFirmware>();

    static {
        for (NasFirmware firmware : EnumSet.allOf(NasFirmware.class)) {
            NasFirmware.versionsByName.put(firmware.getVersionString(), firmware);
        }
    }

    private NasFirmware(String versionString) {
        this.versionString = versionString;
    }

    public String getVersionString() {
        return this.versionString;
    }

    public static boolean isNasVersion(String version) {
        // Also true for unlisted strings that compare higher than a known version, not only for
        // exact matches.
        return !NasFirmware.findVersion(version).equals(NOT_APPLY);
    }

    public static FirmwareFamily findVersion(String version) {
        FirmwareFamily defaultVersion = NOT_APPLY;
        // A hyphen is required before any comparison, so strings without one never count as NAS.
        if (TextUtils.isEmpty(version) || !version.contains("-")) {
            return defaultVersion;
        }
        for (String knownVersion : NasFirmware.versionsByName.keySet()) {
            // Integer.parseInt throws on a digit segment too large for int; the exception is
            // swallowed and that known version is skipped.
            try {
                // Example: "3000.1-F" against each known string compares 2013 < 3000 at the first
                // segment, so every constant except NOT_APPLY returns 1 and the last one,
                // CIRRUS_SECOND_GENERATION_FW, is kept.
                int comparison = NasFirmware.compareVersions(knownVersion, version);
                if (comparison == 1) {
                    defaultVersion = NasFirmware.versionsByName.get(knownVersion);
                } else if (comparison == 0) {
                    defaultVersion = NasFirmware.versionsByName.get(knownVersion);
                    break;
                }
            } catch (NumberFormatException nfe) {}
        }
        return defaultVersion;
    }

    /**
     * Returns 0 when equal, 1 when version1's number is lower, and -1 when it is higher. Text
     * segments are ordered by String.compareTo.
     */
    private static int compareVersions(final String version1, final String version2) {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return -1; // definitely not equals
        }
        final String str1 = version1.trim();
        final String str2 = version2.trim();
        final String[] str1Segments = NasFirmware.splitVersion(str1);
        final String[] str2Segments = NasFirmware.splitVersion(str2);
        final int minLength = (str1Segments.length < str2Segments.length) ? str1Segments.length : str2Segments.length;
        // compare segment by segment until find inequality
        for (int i = 0; i < minLength; i++) {
            // Example: "2013.0301.0121-F" against "2013.0321.0162-F" ties on 2013, then 301 < 321
            // returns 1. A segment mixing digits and text, such as "0121-F", is compared as text.
            final String segment1 = str1Segments[i];
            final String segment2 = str2Segments[i];
            int seg1type = NasFirmware.segmentType(segment1);
            int seg2type = NasFirmware.segmentType(segment2);
            if (seg1type == seg2type) {
                if (seg1type == 1) {
                    // int
                    final int seg1int = Integer.parseInt(segment1);
                    final int seg2int = Integer.parseInt(segment2);
                    if (seg1int > seg2int) {
                        return -1;
                    } else if (seg1int < seg2int) {
                        return 1;
                    }
                } else if (seg1type == 2) {
                    // string
                    final int compareResult = segment1.compareTo(segment2);
                    if (compareResult != 0) {
                        return (compareResult < 0) ? 1 : -1;
                    }
                }
            } else {
                // A numeric segment ranks above a text segment at the same position.
                if (seg1type != 2 && seg2type == 2) {
                    return -1;
                } else if (seg1type == 2 && seg2type != 2) {
                    return 1;
                } else if (seg1type == 1) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
        // still equals, but we need to compare segment lengthes to reveal final result
        if (str1Segments.length != str2Segments.length) {
            final int returnValue;
            final int whatSegment;
            if (str1Segments.length > str2Segments.length) {
                returnValue = -1;
                whatSegment = 1;
            } else {
                returnValue = 1;
                whatSegment = 2;
            }
            String nonEmptySegment = null;
            switch (whatSegment) {
                case 1:
                    nonEmptySegment = str1Segments[minLength];
                    break;
                case 2:
                    nonEmptySegment = str2Segments[minLength];
                    break;
            }
            // Only the first extra segment is inspected.
            int seg1type = NasFirmware.segmentType(nonEmptySegment);
            if (seg1type == 2) {
                return -returnValue;
            }
            return returnValue;
        }
        return 0;
    }

    private static String[] splitVersion(final String version) {
        return version.split("\\.");
    }

    private static int segmentType(final String segment) {
        // Any non-digit character, including a hyphen, makes the segment text.
        if (TextUtils.isDigitsOnly(segment)) {
            return 1; // int
        }
        return 2; // str
    }

}
