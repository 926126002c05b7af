package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * The "info" part of serviceStatus: firmware revision, media server version and database version.
 */
public class Info {

    @SerializedName("revision")
    private String revision;
    @SerializedName("picVersion")
    private String picVersion;
    @SerializedName("version")
    private String version;
    @SerializedName("dbVersion")
    private String dbVersion;
    @SerializedName("uid")
    private String uid;

    public String getRevision() {
        return revision;
    }

    public String getPicVersion() {
        return picVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    public String getUid() {
        return uid;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setPicVersion(String picVersion) {
        this.picVersion = picVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDbVersion(String dbVersion) {
        this.dbVersion = dbVersion;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
