package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped server status: client count, uptime read from key "uptime" into upTime, and an
 * encryption string.
 */
public class Status {

    @SerializedName("clients")
    private int clients;
    @SerializedName("uptime")
    private int upTime;
    @SerializedName("encryption")
    private String encryption;

    public int getClients() {
        return clients;
    }

    public int getUpTime() {
        return upTime;
    }

    public String getEncryption() {
        return encryption;
    }
}
