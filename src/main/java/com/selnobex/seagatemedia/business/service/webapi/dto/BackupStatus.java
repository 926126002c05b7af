/*
 * Gson-mapped fields of a backup status reply: whether it succeeded, size, device name and model,
 * and item count.
 */
package com.selnobex.seagatemedia.business.service.webapi.dto;

import com.google.gson.annotations.SerializedName;

public class BackupStatus {

    @SerializedName(value = "status")
    public boolean status;

    @SerializedName(value = "size")
    public long size;

    @SerializedName(value = "device_name")
    public String deviceName;

    @SerializedName(value = "device_model")
    public String deviceModel;

    @SerializedName(value = "item_count")
    public long itemCount;
}
