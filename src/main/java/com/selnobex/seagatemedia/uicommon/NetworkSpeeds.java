package com.selnobex.seagatemedia.uicommon;

import android.telephony.TelephonyManager;

/**
 * Generation of the phone's mobile network, read from the active network's subtype. The Bundle
 * templates pass it on as an ordinal of NetworkSpeed.
 */
public class NetworkSpeeds {

    public enum NetworkSpeed {
        UNKNOWN,
        TWO_G,
        THREE_G,
        FOUR_G
    }

    public static NetworkSpeed fromNetworkSubtype(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkSpeed.TWO_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkSpeed.THREE_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkSpeed.FOUR_G;
            default:
                return NetworkSpeed.UNKNOWN;
        }
    }
}
