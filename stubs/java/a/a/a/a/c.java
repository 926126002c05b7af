// Stand-in for Fabric (obfuscated io.fabric.sdk.android.Fabric, not served): a(context, kits) starts
// the kits; here it only keeps them, nothing is reported.
package a.a.a.a;

import android.content.Context;

public class c {
    private final Object[] kits;

    private c(Object[] kits) {
        this.kits = kits;
    }

    public static c a(Context context, Object... kits) {
        return new c(kits);
    }
}
