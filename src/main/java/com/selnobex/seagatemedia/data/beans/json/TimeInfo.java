package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped server time reply with date, time and time zone as plain strings; nothing here
 * parses or validates them.
 */
public class TimeInfo {

    @SerializedName("date")
    private String date;
    @SerializedName("timeZone")
    private String timeZone;
    @SerializedName("time")
    private String time;

    public String getDate() {
        return date;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getTime() {
        return time;
    }
}
