/*
 * Shows a battery-low message built from the battery value in the alert's IndexArgument and a
 * device name. The name source depends on the firmware generation, and a product name from
 * resources is used when that source returns nothing. The finished text goes into the title view
 * when the view is decorated.
 */
package com.selnobex.seagatemedia.ui.views.notifications;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.IndexArgument;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class BatteryLowUINotification extends UINotification {

    private IndexArgument batteryDetail;

    public BatteryLowUINotification(Alert info) {
        super(info);
        batteryDetail = (IndexArgument) info.getDetails();
    }

    @Override
    public void decorateInflatedView(View notificationView) {
        String name = "";
        // Second-generation firmware or newer takes the name from the network monitor; older
        // firmware takes it from the device held in the app state.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW)) {
            name = ServiceLocator.get(BusinessManager.class).networkMonitor.getDeviceName();
        } else {
            name = ServiceLocator.get(BusinessManager.class).appState.getDevice().getName();
        }

        // A null or empty name falls back to the product name string for the current firmware.
        if (TextUtils.isEmpty(name)) {
            name = notificationView.getContext().getString(FirmwareManager.getProductNameResId());
        }

        // The format receives the battery value first and the device name second, so the resource
        // string must use placeholders in that order.
        String text = String.format(notificationView.getContext().getString(R.string.notification_battery_low_body_enhanced), batteryDetail.getValue(), name);
        TextView notificationTitle = (TextView) notificationView.findViewById(R.id.notificationTitle);
        notificationTitle.setText(text);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_action_battery_low;
    }

    @Override
    public int getNotificationLayout() {
        return R.layout.notification_battery_low;
    }
}
