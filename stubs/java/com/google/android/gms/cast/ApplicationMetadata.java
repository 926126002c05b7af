// Stand-in for Play-services cast's ApplicationMetadata (not served): the receiver app that was launched.
package com.google.android.gms.cast;

public class ApplicationMetadata {
    protected final String applicationId;
    protected final String name;

    public ApplicationMetadata(String applicationId, String name) {
        this.applicationId = applicationId;
        this.name = name;
    }

    public String getApplicationId() { return applicationId; }
    public String getName() { return name; }
}
