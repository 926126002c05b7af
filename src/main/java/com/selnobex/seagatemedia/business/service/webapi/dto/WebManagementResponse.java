/*
 * Gson envelope for web management replies: a numeric code, a message, and a typed data payload
 * chosen by T.
 */
package com.selnobex.seagatemedia.business.service.webapi.dto;

import com.google.gson.annotations.SerializedName;

public class WebManagementResponse<T> {

    @SerializedName(value = "code")
    public int code;

    @SerializedName(value = "message")
    public String message;

    @SerializedName(value = "data")
    public T data;
}
