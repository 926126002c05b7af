/*
 * Holds one update record of product, new version, download url and MD5 checksum, read by Gson
 * through the SerializedName keys and Serializable so it can be passed whole.
 */
package com.selnobex.seagatemedia.data.beans.xml;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Dict implements Serializable{
    @SerializedName("product")
    private String product;

    @SerializedName("newVersion")
    private String newVersion;

    @SerializedName("url")
    private String url;

    @SerializedName("md5")
    private String md5;

    public Dict(String product, String newVersion, String url, String md5) {
        this.product = product;
        this.newVersion = newVersion;
        this.url = url;
        this.md5 = md5;
    }

    public String getProduct() {
        return product;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * newVersion is the only field with a setter, so the other three keep the values given to the
     * constructor.
     */
    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }
}
