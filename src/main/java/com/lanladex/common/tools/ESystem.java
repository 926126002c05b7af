/*
 * Picks the running platform from JVM system properties.
 */
package com.lanladex.common.tools;

public enum ESystem {
    WINDOWS,
    OSX,
    LINUX,
    ANDROID;


    public static ESystem guess() {

        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("windows")) {
            return WINDOWS;
        }
        if (os.contains("os x")) {
            return OSX;
        }
        // Reached only when os.name names neither Windows nor OS X, and anything else left falls
        // back to LINUX.
        if (System.getProperty("java.runtime.name").contains("Android")) {
            return ANDROID;
        }
        return LINUX;
    }
}
