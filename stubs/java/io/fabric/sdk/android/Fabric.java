// Stand-in for Fabric (io.fabric.sdk.android.Fabric, not served): with(context, kits) starts
// the kits; here it only keeps them, nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric(kits);
    }
}
