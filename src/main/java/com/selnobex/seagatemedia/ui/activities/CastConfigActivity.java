/*
 * Lets the user view and edit the properties of a cast route and hand them to CastRouteService.
 * onCreate registers a MediaRouter callback with a selector for this app's cast category and
 * remote playback. The first fill and every provider change call refresh(), which has
 * refreshRoutes() set the data fields and then copies them into the edit texts. refreshRoutes()
 * copies the values from the first route whose id matches, or falls back to built-in defaults.
 * Saving reads the edit texts back into a Bundle and starts the service with it.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.images.WebImage;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.service.CastRouteService;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity transition to CastRouteService
 */
public class CastConfigActivity extends BaseActivity {

    /**
     * Used both in the cast control category and as the suffix of the route id that refreshRoutes
     * looks for, so both uses follow any change here.
     */
    private static final String APP_ID = "YOUR_CAST_APP_ID";

    /**
     * When true, refreshRoutes fills built-in values if no matching route exists, so the form
     * never opens with null strings and zero numbers.
     */
    private static final boolean ENABLE_DEFAULT_SETTINGS = true;

    /**
     * The router, selector and callback live from onCreate until onDestroy, where the callback is
     * removed again.
     */
    private MediaRouter.Callback mMediaRouteCallback;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter mMediaRouter;

    // UI controls
    private EditText mEditTextRouteName;
    private EditText mEditTextDeviceID;
    private EditText mEditTextHostAddress;
    private EditText mEditTextFriendlyName;
    private EditText mEditTextModelName;
    private EditText mEditTextDeviceVersion;
    private EditText mEditTextServicePort;
    private EditText mEditTextIconURL;
    private EditText mEditTextMaxVolume;
    private EditText mEditTextLastReportedVolume;

    // Data values
    private String mRouteName;
    private String mDeviceId;
    private String mHostAddress;
    private String mFriendyName;
    private String mModelName;
    private String mDeviceVersion;
    private int mServicePort;
    /**
     * Only the first entry is ever shown in the icon field.
     */
    private ArrayList<Uri> mIcons;
    private int mMaxVolume;
    private int mLastReportedVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_config);

        // The Up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the first refresh(), which writes into these EditText fields and would
        // otherwise hit null references.
        setUpViews();

        mMediaRouter = MediaRouter.getInstance(this);

        // Register a callback to discover Chromecast devices
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(APP_ID))
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build();

        // Re-reading on provider change lets the form pick up the route as soon as its provider
        // publishes it.
        mMediaRouteCallback = new MediaRouter.Callback() {
            @Override
            public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {
                super.onProviderChanged(router, provider);
                refresh();
            }
        };
        // Without the matching removeCallback in onDestroy, the router would keep calling
        // refresh() on a destroyed activity.
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouteCallback);

        // Initial fill, from a route already known to the router or from the defaults.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mMediaRouter.removeCallback(mMediaRouteCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.chromecast_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Save button pressed
            case R.id.action_save:
                saveSettings();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setUpViews() {
        mEditTextRouteName = (EditText)findViewById(R.id.editTextRouteName);
        mEditTextDeviceID = (EditText)findViewById(R.id.editTextDeviceID);
        mEditTextHostAddress = (EditText)findViewById(R.id.editTextHostAddress);
        mEditTextFriendlyName = (EditText)findViewById(R.id.editTextFriendlyName);
        mEditTextModelName = (EditText)findViewById(R.id.editTextModelName);
        mEditTextDeviceVersion= (EditText)findViewById(R.id.editTextDeviceVersion);
        mEditTextServicePort = (EditText)findViewById(R.id.editTextServicePort);
        mEditTextIconURL = (EditText)findViewById(R.id.editTextIconURL);
        mEditTextMaxVolume = (EditText)findViewById(R.id.editTextMaxVolume);
        mEditTextLastReportedVolume = (EditText)findViewById(R.id.editTextLastReportedVolume);
    }

    private void refresh() {
        refreshRoutes();

        mEditTextRouteName.setText(mRouteName);
        mEditTextDeviceID.setText(mDeviceId);
        mEditTextHostAddress.setText(mHostAddress);
        mEditTextFriendlyName.setText(mFriendyName);
        mEditTextModelName.setText(mModelName);
        mEditTextDeviceVersion.setText(mDeviceVersion);
        // Numbers are written in decimal so saveSettings can read them back with Integer.parseInt;
        // they show 0 when nothing has been set.
        mEditTextServicePort.setText(String.valueOf(mServicePort));
        // The icon field is only written when there is at least one icon, so an empty list leaves
        // its previous text in place.
        if (mIcons != null && mIcons.size() > 0) {
            mEditTextIconURL.setText(mIcons.get(0).toString());
        }
        mEditTextMaxVolume.setText(String.valueOf(mMaxVolume));
        mEditTextLastReportedVolume.setText(String.valueOf(mLastReportedVolume));
    }

    /**
     * The id to match is the package, a slash, the provider service class, a colon and APP_ID.
     * Only the first match is used, because the method returns right after copying it.
     */
    private void refreshRoutes() {
        for (MediaRouter.RouteInfo route : mMediaRouter.getRoutes()) {
            if (route.getId().equals(
                    "com.selnobex.goflexsatellite/"
                            + "com.selnobex.seagatemedia.business.service.TvMediaRouteProviderService:"
                            + APP_ID
            )) {
                CastDevice device = CastDevice.getFromBundle(route.getExtras());

                mRouteName = route.getName();
                mDeviceId = device.getDeviceId();
                String hostAddress = device.getIpAddress().toString();
                int index = hostAddress.indexOf("/");
                if (index != -1) {
                    hostAddress = hostAddress.substring(index + 1);
                }
                mHostAddress = hostAddress;
                mFriendyName = device.getFriendlyName();
                mModelName = device.getModelName();
                mDeviceVersion = device.getDeviceVersion();
                mServicePort = device.getServicePort();
                // A fresh list on every match, holding at most the URL of the device's first icon.
                mIcons = new ArrayList<>();
                List<WebImage> iconsTemp = device.getIcons();
                if (iconsTemp != null && iconsTemp.size() > 0) {
                    mIcons.add(iconsTemp.get(0).getUrl());
                }
                // Volume values come from the route, not from the CastDevice.
                mMaxVolume = route.getVolumeMax();
                mLastReportedVolume = route.getVolume();

                // Shown on every match, so each provider change that still finds the route shows
                // the toast again.
                Toast.makeText(this, mRouteName + " is now available!",
                        Toast.LENGTH_SHORT).show();

                return;
            }
        }
        // Reached only when no route matched.
        if (ENABLE_DEFAULT_SETTINGS) {
            // Set default values if available
            mRouteName = "Chromecast TV";
            mDeviceId = "57dfac8e6b579d89ad9e1b30b2822aea";
            mHostAddress = "172.25.0.153";
            mFriendyName = "Chromecast enabled TV";
            mModelName = "Chromecast";
            mDeviceVersion = "02";
            mServicePort = 8009;
            mMaxVolume = 20;
            mLastReportedVolume = 10;

            mIcons = new ArrayList<>();
            mIcons.add(Uri.parse(""));
            mIcons.add(Uri.parse(""));
        }
    }

    /**
     * The port and both volume fields must hold decimal integers; on empty or non-numeric text a
     * message is shown and the service is not started.
     */
    private void saveSettings() {
        Bundle extras = new Bundle();

        extras.putString("EXTRA_ROUTE_NAME", mEditTextRouteName.getText().toString());
        extras.putString("EXTRA_DEVICE_ID", mEditTextDeviceID.getText().toString());
        extras.putString("EXTRA_HOST_ADDRESS", mEditTextHostAddress.getText().toString());
        extras.putString("EXTRA_FRIENDLY_NAME", mEditTextFriendlyName.getText().toString());
        extras.putString("EXTRA_MODEL_NAME", mEditTextModelName.getText().toString());
        extras.putString("EXTRA_DEVICE_VERSION", mEditTextDeviceVersion.getText().toString());
        try {
            extras.putInt("EXTRA_SERVICE_PORT",
                    Integer.parseInt(mEditTextServicePort.getText().toString()));
            // The list holds the typed icon URI twice, the same two-entry shape as the default
            // list.
            ArrayList<Uri> icons = new ArrayList<>();
            icons.add(Uri.parse(mEditTextIconURL.getText().toString()));
            icons.add(Uri.parse(mEditTextIconURL.getText().toString()));
            extras.putParcelableArrayList("EXTRA_ICONS", icons);
            extras.putInt("EXTRA_MAX_VOLUME",
                    Integer.parseInt(mEditTextMaxVolume.getText().toString()));
            extras.putInt("EXTRA_LAST_REPORTED_VOLUME",
                    Integer.parseInt(mEditTextLastReportedVolume.getText().toString()));
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Port and volume values must be whole numbers",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The Intent is built only after all three numbers parsed. The extras use plain string
        // keys, so whatever reads them must use the same literals.
        Intent serviceIntent = new Intent(this, CastRouteService.class);
        serviceIntent.putExtras(extras);
        this.startService(serviceIntent);
    }
}
