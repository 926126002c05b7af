/*
 * Holds fixed configuration in instance fields and exposes it through getters: firmware versions,
 * checksums, file names and name prefixes, server bases and paths, session values, timeouts,
 * intervals and buffer sizes. bufferSize is the only field with a setter. getServerUrl chooses a
 * server from previewEnabled and a flag in AppPreferences from ServiceLocator. The two
 * visible-threshold getters reuse the poll and refresh intervals.
 */
package com.selnobex.seagatemedia.config;

import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class AppConfig {
    /**
     * Versions, checksums and file names are set at construction and have getters only, so every
     * AppConfig instance holds the same values.
     */
    private String satelliteVersion = "1.3.7.001";

    private String wirelessPlusVersion = "2.3.0.014";

    private String thirdVersion = "3.4.5.311";

    private String fourthVersion = "4.4.5.311";

    private String fifthVersion = "5.4.5.311";

    private String checksum1 = "cd22936998c2ff64d2e8c7c47b920255";

    private String checksum2 = "5be4c34d8487092f79c26cad57673d56";

    private String checksum3 = "52a18ed53dff93d720f385f81193c3f7";

    private String checksum4 = "0d370f773cc8cfd60b2cfac8d944e40e";

    private String checksum5 = "b9f17b26fdfe4cc49a239b0ebb82267";

    private String satelliteFirmwareFile = "satellite_firmware_xf_DVT_1.3.7.001.bin";

    private String wirelessPlusFirmwareFile = "seagate_wirelessplus_2.3.0.014.bin";

    private String fuelPrefix = "lacie_fuel_";

    private String wirelessPrefix = "seagate_wireless_";

    private String productPrefix = "seagate_1ayba5_";

    private String previewBaseUrl = "https://dav-preview.remote.example/";

    private String commBaseUrl = "https://comm.remote.example/";

    private String passthroughPath = "remote/passthrough";

    private String downloadPath = "/download.psp?url=";

    private int timeoutSeconds = 30;

    private int retryCount = 10;

    private String sessionId = "";

    private String sessionKey = "";

    private int requestTimeout = 30;

    private String accountName = "";

    private String accountToken = "";

    private boolean previewEnabled = false;

    private int sessionTimeout = 180;

    private int pollInterval = 60;

    private int refreshInterval = 60;

    private int maxRetries = 5;

    private int bufferCount = 20;

    private int bufferSize = 9;

    /**
     * Computed once at construction from the initial values: (20 * 9) / 3 = 60, the same for
     * chunkCount; integer division drops any remainder.
     */
    private int chunkSize = (bufferCount * bufferSize) / 3;

    private int chunkCount = (bufferCount * bufferSize) / 3;

    public String getPreviewBaseUrl() {
        return previewBaseUrl;
    }

    public String getCommBaseUrl() {
        return commBaseUrl;
    }

    public String getPassthroughPath() {
        return passthroughPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public String getWirelessPlusVersion() {
        return wirelessPlusVersion;
    }

    public String getSatelliteVersion() {
        return satelliteVersion;
    }

    public String getThirdVersion() {
        return thirdVersion;
    }

    public String getFourthVersion() {
        return fourthVersion;
    }

    public String getFifthVersion() {
        return fifthVersion;
    }

    public String getChecksum1() {
        return checksum1;
    }

    public String getChecksum2() {
        return checksum2;
    }

    public String getChecksum3() {
        return checksum3;
    }

    public String getChecksum4() {
        return checksum4;
    }

    public String getChecksum5() {
        return checksum5;
    }

    public String getSatelliteFirmwareFile() {
        return satelliteFirmwareFile;
    }

    public String getWirelessPlusFirmwareFile() {
        return wirelessPlusFirmwareFile;
    }

    public String getFuelPrefix() {
        return fuelPrefix;
    }

    public String getWirelessPrefix() {
        return wirelessPrefix;
    }

    public String getProductPrefix() {
        return productPrefix;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public int getBufferCount() {
        return bufferCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public int getChunkCount() {
        return chunkCount;
    }

    /**
     * Changes bufferSize only; chunkSize and chunkCount keep their construction values, so
     * setBufferSize(12) leaves both at 60, not 80.
     */
    public void setBufferSize(int value) {
        bufferSize = value;
    }

    /**
     * Both fallback branches build the same string, the comm base followed directly by the
     * passthrough path with no separator added, so the base must end with one; with previewEnabled
     * at its default false the preferences are never read.
     */
    public String getServerUrl() {
        // The preview server is used only when enabled and selected in the preferences
        if (isPreviewEnabled()) {
            // The preferences are looked up on each call and used without a null check, so an
            // AppPreferences must be registered whenever previewEnabled is true.
            AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
            if (prefs.isTappinDev()) {
                return getPreviewBaseUrl();
            } else {
                return getCommBaseUrl() + getPassthroughPath();
            }
        } else {
            return getCommBaseUrl() + getPassthroughPath();
        }
    }

    /** Rows left above the first visible one before the previous page loads. */
    public int getVisibleThresholdUp() {
        // Returns the pollInterval value, 60 by default, so changing that field moves this
        // threshold too.
        return getPollInterval();
    }

    /** Rows left below the last visible one before the next page loads. */
    public int getVisibleThresholdDown() {
        // Returns the refreshInterval value, also 60 by default.
        return getRefreshInterval();
    }
}
