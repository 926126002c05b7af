package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;
import com.selnobex.seagatemedia.log.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;

/**
 * Gson-mapped description of a remote agent read from capitalised JSON keys: id, cloud server base
 * URL, device name, display name, serial number and last message time. Every field is returned as
 * received except the id, which getId URL-encodes so it can be placed in a request path or query.
 * toString prints the raw, unencoded id and is meant for logging.
 */
public class TappinAgent {
    @SerializedName("AgentId")
    private String id;
    @SerializedName("CloudServerBaseUrl")
    private String cloudServerBaseUrl;
    @SerializedName("DeviceName")
    private String deviceName;
    @SerializedName("Name")
    private String name;
    @SerializedName("DeviceSerialNumber")
    private String serialNumber;
    @SerializedName("LastMessageTime")
    private String lastMessageTime;

    // Returns the agent id URL-encoded
    public String getId() {
        String encodedId = id;
        try {
            // Form encoding, so an id of "a b/c" becomes "a+b%2Fc".
            encodedId = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset, so this branch is not expected; if reached, it logs the
            // exception and the raw id is returned.
            AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
        }
        return encodedId;
    }

    public String getCloudServerBaseUrl() {
        return cloudServerBaseUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return name;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    @Override
    public String toString() {
        return "TappinAgent{" +
                "id='" + id + '\'' +
                ", cloudServerBaseUrl='" + cloudServerBaseUrl + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", name='" + name + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", lastMessageTime='" + lastMessageTime + '\'' +
                '}';
    }
}
