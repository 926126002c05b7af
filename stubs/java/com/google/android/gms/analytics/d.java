// Stand-in for Google Analytics' Tracker under its obfuscated name (not served).
package com.google.android.gms.analytics;

public class d extends Tracker {
}
