/*
 * Names each hint that ShowcaseManager can show and record as completed.
 */
package com.selnobex.seagatemedia.ui;

public enum ShowcaseType {
    BROWSE_CONTENT,
    CONNECT_TO_INTERNET,
    PLAY_DEMO_VIDEO,
    NOTIFICATIONS,
    DEVICE_SECURITY,
    SETUP_CLOUDS,
    SETUP_REMOTE_ACCESS,
    GETTING_STARTED_AUTO_UPLOAD
}
