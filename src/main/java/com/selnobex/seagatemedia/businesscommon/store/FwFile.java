package com.selnobex.seagatemedia.businesscommon.store;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The latest firmware version reported for a device, kept in the fwUpgrade database
 * (DatabaseHelper, DataStorage) so a later firmware check can compare against it.
 */
@DatabaseTable(tableName = "fw_file")
public class FwFile {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "deviceId")
    private String deviceId;

    @DatabaseField(columnName = "deviceName")
    private String deviceName;

    @DatabaseField(columnName = "latestVersion")
    private String latestVersion;

    @DatabaseField(columnName = "lastCheck")
    private long lastCheck;

    public FwFile() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public long getLastCheck() {
        return lastCheck;
    }

    public void setLastCheck(long lastCheck) {
        this.lastCheck = lastCheck;
    }
}
