package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * A cloud service the drive can sync with (getCloudsStatus): its id, whether an account is
 * linked (1) and that account's e-mail.
 */
public class CloudService {

    @SerializedName("serviceID")
    private int serviceID;
    @SerializedName("isLinked")
    private int isLinked;
    @SerializedName("email")
    private String email;

    public CloudService(int isLinked, String email) {
        this.isLinked = isLinked;
        this.email = email;
    }

    public boolean isLinked() {
        return isLinked == 1;
    }

    public int getServiceID() {
        return serviceID;
    }

    public String getEmail() {
        return email;
    }
}
