/*
 * Renders one server connection row from a Connection2: the radio state, icon, name text and
 * color, and a secondary line under the name. When isSecure is true, setValue first recomputes the
 * connection's authenticated flag from the current device held by the network state manager. That
 * flag then selects the error icon, a failed-to-connect prefix and red text. The connection type
 * picks the icon set and the name suffix. It also decides whether the secondary line shows a
 * manually added host (Local, Wireless) or a remote or local network label for a CumulusDevice
 * (Remote, Cellular).
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.uicommon.args.Connection2;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * 
 * Layout view of CheckMark and serverName
 */
public class ServerItemLayout extends RelativeLayout {

    private RadioButton currentServer;
    private TextView serverName;
    private TextView serverIp;
    private ImageView serverIcon;

    public ServerItemLayout(Context context) {
        super(context);
    }

    public ServerItemLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ServerItemLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            currentServer = (RadioButton) findViewById(R.id.currentServer);
            serverName = (TextView) findViewById(R.id.serverName);
            serverIp = (TextView) findViewById(R.id.serverIP);
            serverIcon = (ImageView) findViewById(R.id.serverIcon);
        }
    }

    /**
     * set value for serverName
     * 
     * @param serverValue is Connection2
     */
    public void setValue(Connection2 serverValue) {
        // The radio button is checked exactly when isSecure is true, the same condition that
        // triggers the flag recomputation below.
        currentServer.setChecked(serverValue.isSecure());

        if (serverValue.isSecure()) {
            Device2 device =
                    ServiceLocator.get(BusinessManager.class).networkStateManager
                            .getCurrentDevice();
            // This writes into the passed Connection2, so the change outlives this call. For a
            // UPnPDevice, both isLocalCumulus and isSmsServiceDown must hold. For a CumulusDevice,
            // only isSmsServiceDown matters. Any other device leaves the flag unchanged.
            if (device instanceof UPnPDevice) {
                UPnPDevice upnpDevice = (UPnPDevice) device;
                serverValue.setAuthenticated(upnpDevice.isLocalCumulus() && upnpDevice.isSmsServiceDown());
            } else if (device instanceof CumulusDevice) {
                serverValue.setAuthenticated(((CumulusDevice) device).isSmsServiceDown());
            }
        }
        // Order of precedence: authenticated gives red, then stale gives light gray, otherwise
        // black. The color is applied after the switch.
        int textColor = 0;
        if (serverValue.isAuthenticated()) {
            textColor = Color.RED;
        } else if (serverValue.isStale()) {
            textColor = getResources().getColor(R.color.light_gray);
        } else {
            textColor = getResources().getColor(R.color.black);
        }

        switch (serverValue.getConnectionType()) {
            case Local:
                if (serverValue.isAuthenticated()) {
                    serverIcon.setImageResource(R.drawable.ico_server_select_local_error);
                    String status = getResources().getString(R.string.failed_to_connect_marker);
                    // Strips parentheses from the marker before prefixing it. For example, a
                    // marker written as "(text)" yields "text - " followed by the server name.
                    String marker = status.replaceAll("[()]", "");

                    serverName.setText(marker + " - " + serverValue.getName());
                } else {
                    serverName.setText(serverValue.getName());
                    serverIcon.setImageResource(R.drawable.ico_server_select_local);
                }
                // Local and Wireless rows use the secondary line for a manually entered host.
                showManualAddedInfo(serverValue);
                break;
            case Wireless:
                if (serverValue.isAuthenticated()) {
                    serverIcon.setImageResource(R.drawable.ico_server_select_wireless_error);
                    String status = getResources().getString(R.string.failed_to_connect_marker);
                    String marker = status.replaceAll("[()]", "");

                    serverName.setText(marker + " - " + serverValue.getName());
                } else {
                    serverName.setText(serverValue.getName());
                    serverIcon.setImageResource(R.drawable.ico_server_select_wireless);
                }
                showManualAddedInfo(serverValue);
                break;
            case Remote:
                if (serverValue.isAuthenticated()) {
                    serverIcon.setImageResource(R.drawable.ico_server_select_remote_error);
                    String status = getResources().getString(R.string.failed_to_connect_marker);
                    String marker = status.replaceAll("[()]", "");

                    serverName.setText(marker + " - " + serverValue.getName());
                } else {
                    // The remote suffix is appended only without an error; an error row shows just
                    // the prefix and the name.
                    serverName.setText(serverValue.getName() + " "
                            + getResources().getString(R.string.cirrus_remote_marker));
                    serverIcon.setImageResource(R.drawable.ico_server_select_remote);
                }
                showCumulusWanConnectionType(serverValue);
                break;
            case Cellular:
                if (serverValue.isAuthenticated()) {
                    serverIcon.setImageResource(R.drawable.ico_server_select_cellular_error);
                    String status = getResources().getString(R.string.failed_to_connect_marker);
                    String marker = status.replaceAll("[()]", "");

                    serverName.setText(marker + " - " + serverValue.getName());
                } else {
                    serverName.setText(serverValue.getName() + " "
                            + getResources().getString(R.string.cellular_marker));
                    serverIcon.setImageResource(R.drawable.ico_server_select_cellular);
                }
                showCumulusWanConnectionType(serverValue);
                break;
        }
        // A connection type outside the four cases keeps the icon, name and secondary line from
        // the previous binding, but still gets this color.
        serverName.setTextColor(textColor);
    }

    private void showManualAddedInfo(Connection2 serverValue) {
        // The host is shown only for manually added entries with a non-null host; otherwise the
        // line is hidden.
        if (serverValue.isManuallyAdded() && serverValue.getHost() != null) {
            serverIp.setVisibility(View.VISIBLE);
            serverIp.setText(serverValue.getHost());
        } else {
            serverIp.setVisibility(View.GONE);
        }
    }

    private void showCumulusWanConnectionType(Connection2 serverValue) {
        // Requires the connection's device to be a CumulusDevice with a non-empty URL. The URL
        // itself is not displayed, only a label chosen by isRelay.
        if ((serverValue.getDevice() instanceof CumulusDevice)
                && (!TextUtils.isEmpty(((CumulusDevice)serverValue.getDevice()).getUrl()))) {
            serverIp.setVisibility(View.VISIBLE);
            String url = "";
            if (((CumulusDevice)serverValue.getDevice()).isRelay()) {
                url = getResources().getString(R.string.device_network_remote);
            } else {
                url = getResources().getString(R.string.device_network_local);
            }
            serverIp.setText(url);
        } else {
            // Hiding the line for other devices keeps a host or label from an earlier binding from
            // showing.
            serverIp.setVisibility(View.GONE);
        }
    }
}
