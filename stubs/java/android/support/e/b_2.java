// Stand-in for android.support.multidex.MultiDexApplication under its obfuscated name: multidex
// has nothing to install on the JVM, so this is a plain Application.
package android.support.e;

import android.app.Application;

public class b_2 extends Application {
}
