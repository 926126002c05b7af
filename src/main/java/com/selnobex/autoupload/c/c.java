package com.selnobex.autoupload.c;

import android.content.Intent;

/**
 * Listener of the power and connectivity receivers: a(boolean) power connected or not,
 * a(Intent) a connectivity change, f() battery low, g() battery okay.
 */
public interface c {

    void a(boolean powerConnected);

    void a(Intent intent);

    void f();

    void g();
}
