// Stand-in for Play-services cast's MediaMetadata under its obfuscated name i (not served); the code uses both names.
package com.google.android.gms.cast;

public class i extends MediaMetadata {
    public i(int mediaType) { super(mediaType); }
}
