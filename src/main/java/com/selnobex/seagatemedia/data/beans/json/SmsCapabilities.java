package com.selnobex.seagatemedia.data.beans.json;

/**
 * Server capabilities reply with a status string and a nested data object, both public fields with
 * a readable toString.
 */
public class SmsCapabilities {
    public SmsCapabilitiesData data;
    public String stat;

    @Override
    public String toString() {
        return "SmsCapabilities{" +
                "stat='" + stat + '\'' +
                ", data=" + data +
                '}';
    }
}
