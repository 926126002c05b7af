package com.selnobex.seagatemedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.connectivity.ConnectionState;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.PoliciesAndPrivacyActivity;
import com.selnobex.seagatemedia.ui.beans.ActionEntry;
import com.selnobex.seagatemedia.ui.dialogs.AddManualIPDialog;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.ui.activities.Splash;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import nas.NasStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Test helper: the drive stand-in on port 80 of a loopback address of this JVM's own, and the app
 * connected to it the way a user does it on Wi-Fi "Home": Splash (policies accepted on a first
 * start), the main screen's connection screen, "Add a drive by IP address", the address typed and
 * confirmed. Or the phone on the drive's own Wi-Fi, where the app finds the drive by itself (onDriveWifi).
 */
public final class DriveScreens {

    private final NasStandIn nas;
    private final String address;
    private final MainActivity main;

    private DriveScreens(NasStandIn nas, String address, MainActivity main) {
        this.nas = nas;
        this.address = address;
        this.main = main;
    }

    public static DriveScreens connect(File folder) throws IOException {
        NasStandIn nas = standIn(folder);
        String address = URI.create(nas.getBaseUrl()).getHost();
        try {
            return new DriveScreens(nas, address, connect(address));
        } catch (RuntimeException | Error e) {
            nas.stop();
            throw e;
        }
    }

    /**
     * The phone joined to the drive's own Wi-Fi "Drive", whose network hands out the drive's
     * address as its gateway, and the app started there (Splash, the policies on a first start).
     */
    public static DriveScreens onDriveWifi(File folder) throws IOException {
        NasStandIn nas = standIn(folder);
        String address = URI.create(nas.getBaseUrl()).getHost();
        try {
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.serverAddress = ByteBuffer.wrap(InetAddress.getByName(address).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
            dhcp.gateway = dhcp.serverAddress;
            shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
            return new DriveScreens(nas, address, startApp(ConnectivityManager.TYPE_WIFI, "Drive"));
        } catch (RuntimeException | Error e) {
            nas.stop();
            throw e;
        }
    }

    /** The stand-in on port 80 of a free loopback address: parallel test JVMs each take their own, starting from the pid. */
    private static NasStandIn standIn(File folder) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return NasStandIn.start(folder, "127.0.0." + (2 + (ProcessHandle.current().pid() + i) % 250), 80);
            } catch (java.net.BindException taken) {
                if (i >= 250) {
                    throw taken;
                }
            }
        }
    }

    private static MainActivity connect(String address) {
        DialogFragment dialog = addByAddress();
        MainActivity main = (MainActivity) dialog.getActivity();
        ((EditText) dialog.getDialog().findViewById(R.id.ipInput)).setText(address);
        dialog.getDialog().findViewById(R.id.btn_affirmative).performClick();
        BusinessManager business = ServiceLocator.get(BusinessManager.class);
        String status = main.getString(R.string.param_template_connection_status);
        if (!idleUntil(() -> business.connectionStateMachine.getState() == ConnectionState.CONNECTED_TO_A_SERVER
                && BaseActivity.getUiTemplateTags().getInt(status, -1) == NetworkStatus.CONNECTED_TO_MEDIA_SERVER.ordinal(), 20000)) {
            throw new AssertionError("the drive at " + address + " did not connect: " + business.connectionStateMachine.getState()
                    + " / " + business.connectivityStateMachine.getCurrentState());
        }
        return main;
    }

    /** The app started on Wi-Fi "Home", its connection screen's "Add a drive by IP address" tapped: the dialog. */
    public static DialogFragment addByAddress() {
        MainActivity main = startApp(ConnectivityManager.TYPE_WIFI);
        tapAction(main, R.string.conn_actions_add_manual_ip_for_device);
        DialogFragment[] dialog = new DialogFragment[1];
        if (!idleUntil(() -> (dialog[0] = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(AddManualIPDialog.TAG)) != null && dialog[0].getDialog() != null, 20000)) {
            throw new AssertionError("no dialog to add a drive by its address");
        }
        return dialog[0];
    }

    /** Taps the action labelled labelRes once the connection screen offers it. */
    public static void tapAction(MainActivity main, int labelRes) {
        tapAction(main, main.getString(labelRes));
    }

    /** Taps the action labelled label once the connection screen offers it. */
    public static void tapAction(MainActivity main, String label) {
        ListView[] actions = new ListView[1];
        if (!idleUntil(() -> (actions[0] = actionsList(main.getWindow().getDecorView(), label)) != null, 20000)) {
            throw new AssertionError("the connection screen doesn't offer " + label);
        }
        for (int i = 0; i < actions[0].getAdapter().getCount(); i++) {
            if (label.equals(((ActionEntry) actions[0].getAdapter().getItem(i)).getLabel())) {
                shadowOf(actions[0]).performItemClick(i);
            }
        }
    }

    /** The phone on a network of the given type (Wi-Fi: "Home"; mobile: 4G); the launcher Splash, the policies on a first start, then the main screen. */
    public static MainActivity startApp(int networkType) {
        return startApp(networkType, "Home");
    }

    private static MainActivity startApp(int networkType, String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setSSID(ssid);
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        }
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType,
                networkType == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_LTE : 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);

        Robolectric.buildActivity(Splash.class).setup();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(PoliciesAndPrivacyActivity.class.getName())) {
            PoliciesAndPrivacyActivity policies = Robolectric.buildActivity(PoliciesAndPrivacyActivity.class, next).setup().get();
            ((SwitchCompat) policies.findViewById(R.id.toggle_terms_and_condition)).setChecked(true);
            ((SwitchCompat) policies.findViewById(R.id.toggle_end_user_license_agreement)).setChecked(true);
            ((SwitchCompat) policies.findViewById(R.id.toggle_privacy_statement)).setChecked(true);
            policies.findViewById(R.id.agree_policies).performClick();
            idleUntil(() -> policies.findViewById(R.id.continue_usage_data) != null, 20000);
            policies.findViewById(R.id.continue_usage_data).performClick();
            next = shadowOf(app).getNextStartedActivity();
        }
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The visible list of connection actions that offers the labelled one. */
    private static ListView actionsList(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ListView && view.getId() == R.id.actionsList) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (label.equals(((ActionEntry) list.getAdapter().getItem(i)).getLabel())) {
                    return list;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = actionsList(((ViewGroup) view).getChildAt(i), label);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    public MainActivity main() {
        return main;
    }

    public NasStandIn nas() {
        return nas;
    }

    /** The drive's address as typed in the dialog, "127.0.0.x". */
    public String address() {
        return address;
    }

    public void close() {
        nas.stop();
    }

    /**
     * Idles the main looper until the condition holds or the time is up; says whether it held. The
     * time is stretched threefold, as a machine running the whole suite beside it is slow.
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + 3 * millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
