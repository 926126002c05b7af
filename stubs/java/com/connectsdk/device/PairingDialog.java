// Stand-in for Connect SDK's PairingDialog (not served): asks for the pairing code a TV shows; the stand-in devices need none.
package com.connectsdk.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

public class PairingDialog {
    private final Activity activity;
    private final ConnectableDevice device;

    public PairingDialog(Activity activity, ConnectableDevice device) {
        this.activity = activity;
        this.device = device;
    }

    public AlertDialog getPairingDialog(String message) {
        return new AlertDialog.Builder(activity).setTitle(device != null ? device.getFriendlyName() : "")
                .setMessage(message).setView(new EditText(activity))
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create();
    }
}
