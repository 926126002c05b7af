package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class PasswordDataResponse extends ApiResponse {
    private String password;

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        // Reads "data" straight from json rather than through getData; password stays null when
        // either guard fails.
        if (isSuccess() && json.a("data")) {
            ac data = json.e("data");
            if (data.a("password")) {
                password = data.c("password").c();
            }
        }
    }

    public String getPassword() {
        return password;
    }
}
