/*
 * Gson target for the token object inside the data field.
 */
package com.selnobex.seagatemedia.business.service.webapi.dto;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName(value = "token")
    public String token;
}
