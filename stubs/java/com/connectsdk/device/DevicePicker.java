// Stand-in for Connect SDK's DevicePicker (not served): an AlertDialog listing the devices discovery found.
package com.connectsdk.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import com.connectsdk.discovery.DiscoveryManager;
import java.util.ArrayList;

public class DevicePicker {
    private final Activity activity;

    public DevicePicker(Activity activity) { this.activity = activity; }

    public AlertDialog getPickerDialog(String title, final AdapterView.OnItemClickListener listener) {
        final ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(DiscoveryManager.getInstance().getCompatibleDevices().values())));
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(list)
                .setNegativeButton(android.R.string.cancel, null).create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                listener.onItemClick(parent, view, position, id);
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
