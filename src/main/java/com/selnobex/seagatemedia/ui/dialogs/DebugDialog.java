/*
 * Offers a short debug menu with five actions. It can send battery actions to the auto-upload
 * service, store a preference that picks the old or the custom Chromecast receiver, or schedule
 * the firmware download job. onCreateDialog builds a plain AlertDialog list. The click handler
 * maps the tapped index onto a DeviceStatus constant and acts on it.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.selnobex.autoupload.service.AutoUploadService;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.service.FwUpgradeJobService;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.ui.enums.DeviceStatus;

public class DebugDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.action_debug)
            .setItems(new String[]{"Battery OK", "Battery LOW", "CustomChromecastReceiver", "OldChromecastReceiver", "Debug FW Download Test (html)"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceStatus deviceStatus = DeviceStatus.values()[which];
                        // Any constant without a case here does nothing.
                        switch(deviceStatus) {
                            case BATTERY_OK:
                                // Starts AutoUploadService directly with the same action names the
                                // system uses for its battery broadcasts.
                                Intent batteryOkIntent = new Intent(getActivity(), AutoUploadService.class);
                                batteryOkIntent.setAction(Intent.ACTION_BATTERY_OKAY);
                                getActivity().startService(batteryOkIntent);
                                break;
                            case BATTERY_LOW:
                                Intent batteryLowIntent = new Intent(getActivity(), AutoUploadService.class);
                                batteryLowIntent.setAction(Intent.ACTION_BATTERY_LOW);
                                getActivity().startService(batteryLowIntent);
                                break;
                            case CUSTOM_CHROMECAST_RECEIVER:
                            case OLD_CHROMECAST_RECEIVER:
                                // Both receiver items write the same preference: true for the old
                                // receiver and false for the custom one.
                                PreferenceStore preferenceStore = ServiceLocator.get(PreferenceStore.class);
                                preferenceStore.putBoolean("oldChromecastReceiver",
                                                deviceStatus==DeviceStatus.OLD_CHROMECAST_RECEIVER);
                                Toast.makeText(getContext(), "In order to change the Chromecast Receiver, a restart is necessary", Toast.LENGTH_LONG).show();
                                break;
                            case DEBUG_DOWNLOAD_TEST:
                                // The listener is called right after the job is scheduled, so the
                                // toast appears before any download work has run.
                                downloadServiceFirmware(new DebugDownloadListener(){
                                    @Override
                                    public void onDownloadTestFinished() {
                                        Toast.makeText(getContext(), "DebugDownloadTask finished.", Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;
                        }
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Download test: hands the firmware download to the firmware job (FwUpgradeJobService) and
     * reports back once it is scheduled.
     */
    private static void downloadServiceFirmware(DebugDownloadListener listener) {
        FwUpgradeJobService.scheduleJob();
        listener.onDownloadTestFinished();
    }

    /**
     * A single callback that downloadServiceFirmware uses to tell the caller the test step is
     * done.
     */
    public interface DebugDownloadListener {
        public void onDownloadTestFinished();
    }
}
