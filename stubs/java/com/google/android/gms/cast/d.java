// Stand-in for Play-services cast's ApplicationMetadata under its obfuscated name d (not served): the receiver app that was launched.
package com.google.android.gms.cast;

public class d {
    protected final String applicationId;
    protected final String name;

    public d(String applicationId, String name) {
        this.applicationId = applicationId;
        this.name = name;
    }

    public String a() { return applicationId; }
    public String b() { return name; }
}
