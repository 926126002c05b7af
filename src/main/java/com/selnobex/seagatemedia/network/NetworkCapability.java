/*
 * Holds two settable facts about the current network: whether SMS can be sent, and how internet
 * availability was judged.
 */
package com.selnobex.seagatemedia.network;

/**
 * Network capabilities: SMS support and internet availability.
 */
public class NetworkCapability {

    private boolean isSms; // true if smsCapable
    private InternetAvailability internetAvailability;

    public NetworkCapability(boolean isSms, InternetAvailability internetAvailability) {
        super();
        this.isSms = isSms;
        this.internetAvailability = internetAvailability;
    }

    public boolean isSms() {
        return isSms;
    }

    public void setIsSms(boolean smsCapable) {
        this.isSms = smsCapable;
    }

    public boolean isInternetAvailable() {
        // A null value counts as no internet; of the enum values, only INTERNET_AVAILABLE gives
        // true.
        return internetAvailability != null && internetAvailability == InternetAvailability.INTERNET_AVAILABLE;
    }

    public InternetAvailability getInternetAvailability() {
        return internetAvailability;
    }

    public void setInternetAvailability(InternetAvailability internetAvailability) {
        this.internetAvailability = internetAvailability;
    }

    @Override
    public String toString() {
        // A null availability is printed as the text "null" instead of failing.
        return "NetworkCapability{" +
                "isSms=" + isSms +
                ", internetAvailability=" + (internetAvailability != null ? internetAvailability : "null") +
                '}';
    }
}
