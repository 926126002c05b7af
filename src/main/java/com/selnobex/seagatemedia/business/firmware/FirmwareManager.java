/*
 * Holds the connected device's firmware identity in static fields and answers questions about it.
 * detectFirmware must run first: it stores the version and build strings and classifies the
 * version as a wireless generation, a NAS version or neither, setting deviceType and
 * firmwareVersion together. The family predicates and the isAtLeast, isOlderThan and isEqualTo
 * comparisons read that shared state and compare enum ordinals, so declaration order inside each
 * enum defines what counts as newer. Update decisions, download paths, checksums, product names
 * and analytics reporting build on this state, mixing in values from AppConfig and AppPreferences
 * fetched through ServiceLocator.
 */
package com.selnobex.seagatemedia.business.firmware;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.analytics.CustomDimension;
import com.selnobex.seagatemedia.analytics.DeviceStatsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.beans.xml.Dict;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirmwareManager {

    /**
     * Starts as UnsetFamily.NOT_SET rather than null, so toString and instanceof checks work
     * before detection; detectFirmware stores a FirmwareGeneration, NasFirmware or UnsetFamily
     * constant that matches the deviceType it sets.
     */
    private static FirmwareFamily firmwareVersion = UnsetFamily.NOT_SET;

    /**
     * Raw version string as last passed to detectFirmware or setVersion; parseVersionNumber
     * reduces it to digits for the numeric update checks.
     */
    private static String version;
    /**
     * Optional build suffix; getFullVersion appends it only when it is non-empty.
     */
    private static String build;
    /**
     * Selects the branch in each switch below; NONE makes every comparison return false except
     * isEqualTo with an UnsetFamily argument.
     */
    private static DeviceType deviceType = DeviceType.NONE;

    private static List<String> versionHistory;

    /**
     * Decides which comparison rules apply: wireless devices are compared as FirmwareGeneration,
     * NAS devices as NasFirmware.
     */
    public enum DeviceType {NONE, SEAGATE_WIRELESS, SEAGATE_NAS}

    /**
     * Result of getUpdateType; NONE is also what it returns when a version cannot be parsed.
     */
    public enum UpdateType {NONE, TO_LATEST_SATELLITE, TO_A_NEWER_PHOENIX, TO_A_NEWER_LACIE_FUEL, TO_A_NEWER_GEMINI, TO_A_NEWER_SPY_GLASS}

    /**
     * Wireless detection is tried before NAS, so a string recognised by both is classified as
     * wireless.
     */
    public static void detectFirmware(String productName, String versionName, String firmwareBuildVersion) {
        // Stored before classification so getVersion and getFullVersion reflect the input even
        // when it matches no family.
        version = versionName;
        build = firmwareBuildVersion;
        if (FirmwareGeneration.isKnownFirmware(version)) {
            deviceType = DeviceType.SEAGATE_WIRELESS;
            firmwareVersion = FirmwareGeneration.findGeneration(versionName);
            AppLogger.getInstance().logWithLevel(Level.WARNING, "FwUtil found SW FwVersion: " + firmwareVersion);
        } else if (NasFirmware.isNasVersion(version)) {
            deviceType = DeviceType.SEAGATE_NAS;
            firmwareVersion = NasFirmware.findVersion(versionName);
            AppLogger.getInstance().logWithLevel(Level.WARNING, "FwUtil found Nas FwVersion: " + firmwareVersion);
        } else {
            // Unrecognised strings reset both fields, so a previously detected device does not
            // linger.
            deviceType = DeviceType.NONE;
            firmwareVersion = UnsetFamily.NOT_SET;
            AppLogger.getInstance().logWithLevel(Level.WARNING, "FwUtil found FwVersion: " + firmwareVersion);
        }
    }

    /**
     * Replaces only the version string: deviceType and firmwareVersion keep their detected values,
     * so family checks stay unchanged while the numeric checks in getUpdateType and isNewerVersion
     * see the new string.
     */
    public static void setVersion(String version) {
        FirmwareManager.version = version;
    }

    public static boolean isSeagateWireless() {
        return deviceType.equals(DeviceType.SEAGATE_WIRELESS);
    }

    public static boolean isLacieFuel() {
        // Inclusive ordinal range from LACIE_FUEL_GENERATION_FW to
        // LACIE_FUEL_EIGHTH_GENERATION_FW; the instanceof test comes first so the casts cannot
        // fail.
        return isSeagateWireless() && getFirmwareVersion() instanceof FirmwareGeneration &&
                ((FirmwareGeneration) getFirmwareVersion()).ordinal() >= FirmwareGeneration.LACIE_FUEL_GENERATION_FW.ordinal() &&
                ((FirmwareGeneration) getFirmwareVersion()).ordinal() <= FirmwareGeneration.LACIE_FUEL_EIGHTH_GENERATION_FW.ordinal();
    }

    public static boolean isGen3Version(String version) {
        // Only the first character is tested, so any string beginning with '3' matches; a null
        // argument throws NullPointerException.
        return version.startsWith("3");
    }

    public static boolean isGemini() {
        // isAtLeast returning true already implies firmwareVersion is a FirmwareGeneration, so the
        // following cast cannot fail; Cumulus is excluded explicitly even if its ordinal lies
        // within the range.
        return isSeagateWireless() && isAtLeast(FirmwareGeneration.GEMINI_FIRST_GENERATION_FW) &&
                ((FirmwareGeneration) getFirmwareVersion()).ordinal() <= FirmwareGeneration.GEMINI_SIXTH_GENERATION_FW.ordinal() &&
                !isEqualTo(FirmwareGeneration.CUMULUS_GENERATION_FW);
    }

    public static boolean isGen4Version(String version) {
        // Same leading-character test as isGen3Version.
        return version.startsWith("4");
    }

    public static boolean isSpyglass() {
        // No upper bound: every generation from SPYGLASS_2_GENERATION_FW onward counts except
        // Cumulus.
        return isSeagateWireless() && isAtLeast(FirmwareGeneration.SPYGLASS_2_GENERATION_FW) &&
                !isEqualTo(FirmwareGeneration.CUMULUS_GENERATION_FW);
    }

    public static boolean isGen5Version(String version) {
        return version.startsWith("5");
    }

    public static boolean isSatellite() {
        // Inclusive ordinal range SATELLITE_FIRST_GENERATION_FW to SATELLITE_FORTH_GENERATION_FW.
        return isSeagateWireless() && getFirmwareVersion() instanceof FirmwareGeneration &&
                ((FirmwareGeneration) getFirmwareVersion()).ordinal() >= FirmwareGeneration.SATELLITE_FIRST_GENERATION_FW.ordinal() &&
                ((FirmwareGeneration) getFirmwareVersion()).ordinal() <= FirmwareGeneration.SATELLITE_FORTH_GENERATION_FW.ordinal();
    }

    public static boolean isGen1Version(String version) {
        return version.startsWith("1");
    }

    public static boolean isPhoenix() {
        // Inclusive ordinal range PHOENIX_FIRST_GENERATION_FW to PHOENIX_FORTH_GENERATION_FW;
        // requiresUpdate treats every other wireless device as needing an update.
        return isSeagateWireless() && getFirmwareVersion() instanceof FirmwareGeneration &&
                ((FirmwareGeneration) getFirmwareVersion()).ordinal() >= FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW.ordinal() &&
                ((FirmwareGeneration) getFirmwareVersion()).ordinal() <= FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW.ordinal();
    }

    public static boolean isGen2Version(String version) {
        return version.startsWith("2");
    }

    public static boolean isCumulus() {
        // Exact match only, since Cumulus is excluded from the Gemini and Spyglass checks.
        return isSeagateWireless() && isEqualTo(FirmwareGeneration.CUMULUS_GENERATION_FW);
    }

    public static boolean isSeagateNas() {
        return deviceType.equals(DeviceType.SEAGATE_NAS);
    }

    public static FirmwareFamily getFirmwareVersion() {
        return firmwareVersion;
    }

    public static String getVersion() {
        return version;
    }

    public static String getFullVersion() {
        // Example: version "4.1.0" with build "57" gives "4.1.0-57"; a null or empty build returns
        // the bare version.
        if (!TextUtils.isEmpty(build)) {
            return version + "-" + build;
        } else {
            return getVersion();
        }
    }

    public static boolean isAtLeast(FirmwareFamily firmwareVersion) {
        // Both the argument and the stored value must belong to the enum of the current device
        // type, otherwise the result is false, e.g.
        // isAtLeast(NasFirmware.CIRRUS_FIRST_GENERATION_FW) on a wireless device.
        switch (deviceType) {
            case SEAGATE_WIRELESS:
                return (firmwareVersion instanceof FirmwareGeneration) && (FirmwareManager.firmwareVersion instanceof FirmwareGeneration) &&
                        ((FirmwareGeneration) FirmwareManager.firmwareVersion).ordinal() >= ((FirmwareGeneration) firmwareVersion).ordinal();
            case SEAGATE_NAS:
                return (firmwareVersion instanceof NasFirmware) && (FirmwareManager.firmwareVersion instanceof NasFirmware) &&
                        ((NasFirmware) FirmwareManager.firmwareVersion).ordinal() >= ((NasFirmware) firmwareVersion).ordinal();
            case NONE:
                return false;
        }

        return false;
    }

    public static boolean isAtLeastGeneration(FirmwareGeneration firmwareGeneration, NasFirmware nasFirmware) {
        // Callers pass one threshold per device type and only the one matching deviceType is used;
        // null or NOT_APPLY on that side yields false.
        switch (deviceType) {
            case SEAGATE_WIRELESS:
                return firmwareGeneration != null && !firmwareGeneration.equals(FirmwareGeneration.NOT_APPLY) &&
                        (FirmwareManager.firmwareVersion instanceof FirmwareGeneration) &&
                        ((FirmwareGeneration) FirmwareManager.firmwareVersion).ordinal() >= firmwareGeneration.ordinal();
            case SEAGATE_NAS:
                return nasFirmware != null && !nasFirmware.equals(NasFirmware.NOT_APPLY) &&
                        (FirmwareManager.firmwareVersion instanceof NasFirmware) &&
                        ((NasFirmware) FirmwareManager.firmwareVersion).ordinal() >= nasFirmware.ordinal();
            case NONE:
                return false;
        }

        return false;
    }

    public static boolean isOlderThan(FirmwareFamily firmwareVersion) {
        // Strictly lower ordinal. Not the negation of isAtLeast: both return false for a
        // mismatched family or an undetected device.
        switch (deviceType) {
            case SEAGATE_WIRELESS:
                return (firmwareVersion instanceof FirmwareGeneration) && (FirmwareManager.firmwareVersion instanceof FirmwareGeneration) &&
                        ((FirmwareGeneration) FirmwareManager.firmwareVersion).ordinal() < ((FirmwareGeneration) firmwareVersion).ordinal();
            case SEAGATE_NAS:
                return (firmwareVersion instanceof NasFirmware) && (FirmwareManager.firmwareVersion instanceof NasFirmware) &&
                        ((NasFirmware) FirmwareManager.firmwareVersion).ordinal() < ((NasFirmware) firmwareVersion).ordinal();
            case NONE:
                return false;
        }

        return false;
    }

    public static boolean isEqualTo(FirmwareFamily firmwareVersion) {
        // Ordinal equality within one enum is the same as identity. For an undetected device, any
        // UnsetFamily argument returns true, which is how the unset state can be tested.
        switch (deviceType) {
            case SEAGATE_WIRELESS:
                return (firmwareVersion instanceof FirmwareGeneration) && (FirmwareManager.firmwareVersion instanceof FirmwareGeneration) &&
                        ((FirmwareGeneration) FirmwareManager.firmwareVersion).ordinal() == ((FirmwareGeneration) firmwareVersion).ordinal();
            case SEAGATE_NAS:
                return (firmwareVersion instanceof NasFirmware) && (FirmwareManager.firmwareVersion instanceof NasFirmware) &&
                        ((NasFirmware) FirmwareManager.firmwareVersion).ordinal() == ((NasFirmware) firmwareVersion).ordinal();
            case NONE:
                return firmwareVersion instanceof UnsetFamily;
        }

        return false;
    }

    public static boolean requiresUpdate() {
        // Wireless devices need an update unless they are Phoenix; NAS devices defer to the
        // sourceHelper of the BusinessManager obtained through ServiceLocator.
        switch (deviceType) {
            case SEAGATE_WIRELESS:
                return !isPhoenix();
            case SEAGATE_NAS:
                return !ServiceLocator.get(BusinessManager.class).sourceHelper.isUpToDate();
            case NONE:
                return false;
        }

        return false;
    }

    public static UpdateType getUpdateType() {
        // Decided in two stages: first by detected family and ordinal ranges, then, for anything
        // not matched, by comparing digits-only version numbers with the latest versions in
        // AppConfig. Cumulus, the newest Phoenix and Satellite generations and every NAS device
        // return NONE here; detectFirmware never stores NasFirmware.NOT_APPLY, so any detected NAS
        // is at least CIRRUS_FIRST_GENERATION_FW.
        if (deviceType.equals(DeviceType.NONE) || isEqualTo(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW) ||
                isEqualTo(FirmwareGeneration.SATELLITE_FORTH_GENERATION_FW) || isAtLeast(NasFirmware.CIRRUS_FIRST_GENERATION_FW) || isEqualTo(
                        FirmwareGeneration.CUMULUS_GENERATION_FW)) {
            return UpdateType.NONE;
        } else if (isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW) && isOlderThan(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            return UpdateType.TO_A_NEWER_PHOENIX;
        } else if (isAtLeast(FirmwareGeneration.LACIE_FUEL_GENERATION_FW) && isOlderThan(FirmwareGeneration.LACIE_FUEL_EIGHTH_GENERATION_FW)) {
            return UpdateType.TO_A_NEWER_LACIE_FUEL;
        } else if (isAtLeast(FirmwareGeneration.GEMINI_FIRST_GENERATION_FW) && isOlderThan(FirmwareGeneration.GEMINI_SIXTH_GENERATION_FW)) {
            return UpdateType.TO_A_NEWER_GEMINI;
        } else {
            // Latest known version for each family, reduced to digits by parseVersionNumber.
            String satelliteVersion = parseVersionNumber(ServiceLocator.get(AppConfig.class).getSatelliteVersion());
            String phoenixVersion = parseVersionNumber(ServiceLocator.get(AppConfig.class).getWirelessPlusVersion());
            String lacieFuelVersion = parseVersionNumber(ServiceLocator.get(AppConfig.class).getThirdVersion());
            String geminiVersion = parseVersionNumber(ServiceLocator.get(AppConfig.class).getFourthVersion());
            String spyGlassVersion = parseVersionNumber(ServiceLocator.get(AppConfig.class).getFifthVersion());
            String currentlyInstalledVersion = parseVersionNumber(version);
            // Any value parseVersionNumber rejects, including a null or empty config entry or a
            // hyphenated version, makes the result NONE.
            if (satelliteVersion == null || phoenixVersion == null || lacieFuelVersion == null || geminiVersion == null || spyGlassVersion == null || currentlyInstalledVersion == null) {
                return UpdateType.NONE;
            }
            // Integer.valueOf throws NumberFormatException when a digit string exceeds the int
            // range; that exception is not caught here.
            int latestSatellitePackage = Integer.valueOf(satelliteVersion);
            int latestPhoenixPackage = Integer.valueOf(phoenixVersion);
            int latestLacieFuelPackage = Integer.valueOf(lacieFuelVersion);
            int latestGeminiPackage = Integer.valueOf(geminiVersion);
            int latestSpyGlassPackage = Integer.valueOf(spyGlassVersion);
            int currentVersion = Integer.valueOf(currentlyInstalledVersion);
            // Example: installed "1.2.3" becomes 123 and a latest Satellite "1.3.0" becomes 130,
            // so 123 < 130 selects TO_LATEST_SATELLITE. A value exactly equal to the latest
            // Satellite number skips the Phoenix branch, which needs strictly greater.
            if (currentVersion < latestSatellitePackage) {
                return UpdateType.TO_LATEST_SATELLITE;
            } else if (currentVersion > latestSatellitePackage && currentVersion <= latestPhoenixPackage) {
                return UpdateType.TO_A_NEWER_PHOENIX;
            } else if (isAtLeast(FirmwareGeneration.LACIE_FUEL_GENERATION_FW) && currentVersion < latestLacieFuelPackage &&
                    isOlderThan(FirmwareGeneration.GEMINI_FIRST_GENERATION_FW)) {
                return UpdateType.TO_A_NEWER_LACIE_FUEL;
            } else if (currentVersion < latestGeminiPackage && isAtLeast(FirmwareGeneration.GEMINI_FIRST_GENERATION_FW)) {
                return UpdateType.TO_A_NEWER_GEMINI;
            } else if (currentVersion < latestSpyGlassPackage && isAtLeast(FirmwareGeneration.SPYGLASS_2_GENERATION_FW)) {
                return UpdateType.TO_A_NEWER_SPY_GLASS;
            } else {
                return UpdateType.NONE;
            }
        }
    }

    public static String getFirmwarePath() {
        // The first matching family wins, checked from Spyglass down to Satellite. Spyglass,
        // Gemini and LaCie Fuel prefer the newest version saved in AppPreferences and fall back to
        // the AppConfig version, each under its own path prefix; e.g. a saved new version "5.1.0"
        // on Spyglass gives the download path followed by "5.1.0.bin".
        Dict latestDict = ServiceLocator.get(AppPreferences.class).loadLatestFirmwareVersion();
        if (isSpyglass()) {
            return latestDict != null ?
                    ServiceLocator.get(AppConfig.class).getDownloadPath() + latestDict.getNewVersion() + ".bin" :
                    ServiceLocator.get(AppConfig.class).getDownloadPath() +
                            ServiceLocator.get(AppConfig.class)
                                    .getFifthVersion() + ".bin";
        } else if (isGemini()) {
            return latestDict != null ?
                    ServiceLocator.get(AppConfig.class).getPassthroughPath() + latestDict.getNewVersion() + ".bin" :
                    ServiceLocator.get(AppConfig.class).getPassthroughPath() +
                            ServiceLocator.get(AppConfig.class)
                                    .getFourthVersion() + ".bin";
        } else if (isLacieFuel()) {
            return latestDict != null ?
                    ServiceLocator.get(AppConfig.class).getFuelPrefix() + latestDict.getNewVersion() + ".bin" :
                    ServiceLocator.get(AppConfig.class).getFuelPrefix() +
                    ServiceLocator.get(AppConfig.class)
                        .getThirdVersion() + ".bin";
        } else if (isPhoenix()) {
            // Phoenix and Satellite ignore the saved entry and use fixed file names from
            // AppConfig.
            return (ServiceLocator.get(AppConfig.class)).getWirelessPlusFirmwareFile();
        } else if (isSatellite()) {
            return (ServiceLocator.get(AppConfig.class)).getSatelliteFirmwareFile();
        } else {
            // Every family check requires a wireless device, so NAS and undetected devices always
            // end here with null.
            return null;
        }
    }

    public static String getFirmwareMd5() {
        // Follows the same branch order and the same saved-entry preference as getFirmwarePath, so
        // the checksum belongs to the file that method names; changing one without the other would
        // pair a file with the wrong checksum.
        Dict latestDict = ServiceLocator.get(AppPreferences.class).loadLatestFirmwareVersion();
        if (isSpyglass()) {
            return latestDict != null ? latestDict.getMd5() : ServiceLocator.get(AppConfig.class).getChecksum5();
        } else if (isGemini()) {
            return latestDict != null ? latestDict.getMd5() : ServiceLocator.get(AppConfig.class).getChecksum4();
        } else if (isLacieFuel()) {
            return latestDict != null ? latestDict.getMd5() : ServiceLocator.get(AppConfig.class).getChecksum3();
        } else if (isPhoenix()) {
            return (ServiceLocator.get(AppConfig.class)).getChecksum2();
        } else if (isSatellite()) {
            return (ServiceLocator.get(AppConfig.class)).getChecksum1();
        } else {
            return null;
        }
    }

    public static String getFirmwareFileKey(String versionNumber) {
        // Maps the leading digit of the given string, not the detected device, to an AppConfig
        // version value, checking 5 down to 1; any other first character gives null.
        if (isGen5Version(versionNumber)) {
            return (ServiceLocator.get(AppConfig.class)).getFifthVersion();
        } else if (isGen4Version(versionNumber)) {
            return (ServiceLocator.get(AppConfig.class)).getFourthVersion();
        } else if (isGen3Version(versionNumber)) {
            return (ServiceLocator.get(AppConfig.class)).getThirdVersion();
        } else if (isGen2Version(versionNumber)) {
            return (ServiceLocator.get(AppConfig.class)).getWirelessPlusVersion();
        } else if (isGen1Version(versionNumber)) {
            return (ServiceLocator.get(AppConfig.class)).getSatelliteVersion();
        } else {
            return null;
        }
    }

    public static boolean isNewerVersion(String suggestedVersion) {
        // Parsed with Long, so it accepts longer digit strings than getUpdateType does; an equal
        // or unparseable version returns false. Example: suggested "4.2.1" (421) against installed
        // "4.1.9" (419) returns true.
        String currentlyInstalledVersion = parseVersionNumber(version);
        String suggestedParsedVersion = parseVersionNumber(suggestedVersion);
        return currentlyInstalledVersion != null && suggestedParsedVersion != null && Long.parseLong(suggestedParsedVersion) > Long.parseLong(currentlyInstalledVersion);
    }

    public static int getProductNameResId() {
        if (deviceType != null) {
            switch (deviceType) {
                case SEAGATE_WIRELESS:
                    // If the stored generation is NOT_APPLY, the unknown name is returned before
                    // any family check runs.
                    if (isEqualTo(FirmwareGeneration.NOT_APPLY)) {
                        return R.string.product_name_unknown;
                    }
                    // The first matching family wins, in this order.
                    if (isSatellite()) {
                        return R.string.product_name_satelite;
                    } else if (isPhoenix()) {
                        return R.string.product_name_seagate_wireless_plus;
                    } else if (isLacieFuel()) {
                        return R.string.product_name_lacie;
                    } else if (isGemini()) {
                        return R.string.product_name_gemini;
                    } else if (isSpyglass()) {
                        return R.string.product_name_spyglass;
                    } else if (isCumulus()) {
                        return R.string.product_name_cumulus;
                    } else {
                        return R.string.product_name_unknown;
                    }
                case SEAGATE_NAS:
                    // Every NAS version shares one product name.
                    return R.string.product_name_cirrus;
                case NONE:
                    return R.string.product_name_unknown;
            }
        } else {
            return R.string.product_name_unknown;
        }

        return R.string.product_name_unknown;
    }

    /**
     * Synchronized on the class; does nothing while the list is null.
     */
    public static synchronized void clearVersionHistory() {
        if (versionHistory != null) {
            versionHistory.clear();
        }
    }

    private static String parseVersionNumber(String versionNumber) {
        // Strips dots, then letter runs, then all whitespace, and returns the remainder only if it
        // is non-empty digits. Example: "4.1.0-B12" becomes "410-B12", then "410-12", which fails
        // the pattern because of the hyphen, so null; " 1.2 a" ends as "12".
        if (!TextUtils.isEmpty(versionNumber)) {
            versionNumber = versionNumber.replace(".", "");
            versionNumber = versionNumber.replaceAll("[a-zA-Z]+", "");
            versionNumber = versionNumber.trim();
            versionNumber = versionNumber.replaceAll("\\s+", "");
            versionNumber = versionNumber.trim();
            final String intRegex = "^[0-9]*$";
            Pattern pattern = Pattern.compile(intRegex);
            Matcher matcher = pattern.matcher(versionNumber);
            // The pattern also matches an empty string, so emptiness is rejected separately, e.g.
            // for "v." which reduces to nothing.
            if (!"".equals(versionNumber) && matcher.matches()) {
                return versionNumber;
            }
        }
        return null;
    }

    public static void reportFirmware(String version) {
        //Google Analytics
        (ServiceLocator.get(TrackerHolder.class)).getPrimaryTracker().send(
                new HitBuilders.EventBuilder().setCustomDimension(CustomDimension.FW_NAME.getValue(), FirmwareManager.getFirmwareVersion().toString()).build());

        //Fabric
        Answers.getInstance().logCustom(new CustomEvent("Firmware")
                .putCustomAttribute(CustomDimension.FW_NAME.toString(), MediaUtils2.truncateText(FirmwareManager.getFirmwareVersion().toString()))
        );

        //Google Analytics
        (ServiceLocator.get(TrackerHolder.class)).getPrimaryTracker().send(
                new HitBuilders.EventBuilder().setCustomDimension(CustomDimension.FW_VERSION.getValue(), FirmwareManager.getFullVersion()).build());

        //Fabric
        Answers.getInstance().logCustom(new CustomEvent("Firmware")
                .putCustomAttribute(CustomDimension.FW_VERSION.toString(), MediaUtils2.truncateText(FirmwareManager.getFullVersion()))
        );

        // These two trackers receive the parameter, which shadows the static version field, not
        // the stored value.
        DeviceStatsTracker.sendFwVersion(version);

        EventTracker.sendFwVersion(version);

        // Crashlytics keys carry the same family name and full version into later crash reports.
        Crashlytics.setString(CustomDimension.FW_NAME.toString(), FirmwareManager.getFirmwareVersion().toString());
        Crashlytics.setString(CustomDimension.FW_VERSION.toString(), FirmwareManager.getFullVersion());
    }

}
