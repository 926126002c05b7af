/*
 * Runs a network-connection screen around one fragment container. It opens on
 * NetworkScanningFragment and switches to NetworkListFragment when onTemplateChanged delivers a
 * non-empty scanned-network list. The add-network action pushes NetworkDetailsFragment onto the
 * back stack. The activity registers with ActivityStack in onCreate and unregisters in onDestroy,
 * where it also dispatches UI_STOP_SCANNING_NETWORKS. Which fragment is current decides both
 * whether the add action is visible and whether Up pops back or finishes.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.fragments.NetworkDetailsFragment;
import com.selnobex.seagatemedia.ui.fragments.NetworkListFragment;
import com.selnobex.seagatemedia.ui.fragments.NetworkScanningFragment;

public class ConnectToActivity extends BaseActivity {

    /**
     * Starts the screen with no extras, so a fresh start always begins on the scanning fragment.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, ConnectToActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);

        setContentView(R.layout.connect_to_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation; after recreation the fragment manager has already restored the
        // previous fragment, and replacing it would reset the flow to scanning.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, new NetworkScanningFragment());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
        // Stops the network scan when the screen goes away, whichever fragment was showing.
        dispatchUiEvent(BusEvents.UiEvent.UI_STOP_SCANNING_NETWORKS, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.connect_to_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Fragment currentFragment =
                getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        // Show "Add network (+)" icon.
        boolean enable = FirmwareManager.isAtLeast(FirmwareGeneration
                .PHOENIX_FIRST_GENERATION_FW);

        // The add action appears only on firmware at least PHOENIX_FIRST_GENERATION_FW and only
        // while the list or scanning fragment is shown, so it is hidden on the details form
        // itself.
        menu.findItem(R.id.action_add_network)
                .setVisible(enable && (currentFragment instanceof NetworkListFragment ||
                        currentFragment instanceof NetworkScanningFragment));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_add_network:
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragmentContainer, new NetworkDetailsFragment());
                // Adding to the back stack lets Up and Back pop the details form and return to the
                // list or scanning fragment beneath it.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return true;
            case android.R.id.home:
                Fragment currentFragment =
                        getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                // Up from the details form goes back one step; from any other fragment it closes
                // the activity.
                if (currentFragment instanceof NetworkDetailsFragment) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
                // Runs after either path, so a keyboard opened for a text field does not stay up
                // after leaving.
                softHideKeyboard();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onTemplateChanged(Bundle params) {
        super.onTemplateChanged(params);
        // Acts only when the params carry a scanned-network list; the title is filled from
        // param_template_wifi_name in the same params.
        if (params.containsKey(getString(R.string.param_template_scanned_networks))) {
            String connectedSsid = params.getString(getString(R.string.param_template_wifi_name));
            getSupportActionBar().setTitle(String
                    .format(getString(R.string.conn_actions_connect_sw_to_internet),
                            connectedSsid));
            DocumentLists
                    scannedNetworks =
                    (DocumentLists) params
                            .getSerializable(getString(R.string.param_template_scanned_networks));
            // The switch happens only if the current screen is a ConnectToActivity that is not
            // finishing, and on API 17 and later not destroyed; isDestroyed is not available below
            // that level, hence the version check.
            BaseActivity currentActivity = BaseActivity.getCurrentScreen();
            // if there is open activity
            boolean hasOpenActivity =
                    currentActivity instanceof ConnectToActivity
                            && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                            !(currentActivity.isFinishing() || currentActivity.isDestroyed()) :
                            !currentActivity.isFinishing());
            // if there are available networks
            if (hasOpenActivity &&
                    getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                            instanceof NetworkScanningFragment
                    && scannedNetworks.getItems().size() > 0) {
                // The list replaces the scanning fragment only once networks exist; an empty list
                // leaves scanning in place.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragmentContainer, new NetworkListFragment());
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Unlike commit, commitAllowingStateLoss does not throw if instance state was
                // already saved when this event arrives.
                fragmentTransaction.commitAllowingStateLoss();
                Toast.makeText(currentActivity, getText(R.string.select_network).toString(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the keyboard only when the IME is taking text and the focused view is an EditText with
     * a window token; otherwise the call is skipped.
     */
    private void softHideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText() && getCurrentFocus() != null && getCurrentFocus()
                .getWindowToken() != null && getCurrentFocus() instanceof EditText) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
