// Stand-in for Play-services cast's ApplicationMetadata (not served); d is the same under its obfuscated name.
package com.google.android.gms.cast;

public class ApplicationMetadata extends d {
    public ApplicationMetadata(String applicationId, String name) { super(applicationId, name); }

    public String getApplicationId() { return applicationId; }
    public String getName() { return name; }
}
