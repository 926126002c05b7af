/*
 * Runs the cloud storage settings screen by swapping one fragment slot between a list of available
 * clouds and a settings view for the linked service. Picking an unlinked cloud starts Google
 * sign-in for service 1 and opens CloudAuthActivity for any other; both report back through
 * onActivityResult. For Google Drive, the server auth code is exchanged for a token by
 * OAuthTokenRequest, that token is sent on by AuthorizeCloudServiceRequest, and only then does
 * onLinkedCloudSelected show the settings view. The fields cloudSignedIn and cloudServiceID are
 * shared by the menu, logout, back handling and the presenter's upload setting, and they survive
 * recreation through the saved state.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents.UiEvent;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.data.beans.json.GoogleDriveToken;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.AuthorizeCloudServiceRequest;
import com.selnobex.seagatemedia.data.request2.OAuthTokenRequest;
import com.selnobex.seagatemedia.data.response.GoogleDriveTokenResponse;
import com.selnobex.seagatemedia.data.response.RawJsonResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.dialogs.CloudLogoutDialog;
import com.selnobex.seagatemedia.ui.fragments.CloudStorageFragment;
import com.selnobex.seagatemedia.ui.fragments.SettingsCloudFragment;
import com.selnobex.seagatemedia.ui.enums.HelpTopic;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.uicommon.args.CloudItem;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.util.logging.Level;

/**
 * Acts as its own back-stack listener, Google API connection-failure listener and the list
 * fragment's selection listener, so every screen change passes through the callbacks below.
 */
public class CloudsSettingsActivity extends BaseActivity implements
        FragmentManager.OnBackStackChangedListener, GoogleApiClient.OnConnectionFailedListener,
        CloudStorageFragment.CloudListListener {
    private ProgressDialog progressDlg;

    private CloudLogoutDialog logoutDialog;

    /**
     * Controls whether the logout menu item shows. It is set true only in onLinkedCloudSelected
     * and cleared whenever the list fragment is put back.
     */
    private boolean cloudSignedIn = false;

    /**
     * Holds -1 while no service has been chosen. Title choices show Dropbox for 0 and Google Drive
     * for any other value, and only 1 triggers the Drive-specific revoke on logout.
     */
    private int cloudServiceID = -1;

    /**
     * Created with the activity, so posted runnables run on the main thread; the async request
     * callbacks use it before touching fragments and the action bar.
     */
    private Handler mHandler = new Handler();

    /**
     * Lowest device value, read from appState, at which Drive linking is allowed; for example a
     * value of 1.5 is refused and 2.0 passes.
     */
    private static final int AUTHORIZE_TOKEN_API_VERSION = 2;

    private ProgressDialog authProgress;

    /**
     * Request code the result handler checks to pick the Dropbox access-denied message.
     */
    private static final int DROPBOX_LOGIN_REQUEST_CODE = 100;

    /**
     * Request code for the Google sign-in intent; it marks the result as Drive and the data as a
     * sign-in result.
     */
    private static final int GOOGLE_DRIVE_LOGIN_REQUEST_CODE = 101;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Updated from onTemplateChanged; when false, leaving a linked cloud finishes the activity
     * instead of showing a list with a single entry.
     */
    private boolean multipleCloudsSupported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // add current activity in stack when it created.
        ActivityStack.addActivity(this);

        getSupportActionBar().setTitle(
                getText(R.string.settings_cloud_storage).toString());

        setContentView(R.layout.activity_clouds);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        dispatchUiEvent(UiEvent.UI_DETERMINE_CLOUD_STATUS, null);

        // After recreation, a saved linked service reopens its settings view; otherwise the list
        // of available clouds is shown.
        if (savedInstanceState != null) {
            cloudServiceID = savedInstanceState.getInt("serviceID");
            cloudSignedIn = savedInstanceState
                    .getBoolean("cloudSignedIn");
            if (cloudServiceID != -1 && cloudSignedIn) {
                //show connected cloud settings
                onLinkedCloudSelected(cloudServiceID);
            } else {
                //show available clouds screen
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.cloudFragment, new CloudStorageFragment())
                        .commit();
            }
        } else {
            //show available clouds screen
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.cloudFragment, new CloudStorageFragment()).commit();
        }

        // Decides which of the two web client IDs below receives the server auth code.
        final boolean isGemini = FirmwareManager.isGemini();
        // Asks for the Drive, email and profile scopes and for a server auth code; passing true as
        // the second argument forces a code that can yield a refresh token, and this code is what
        // setGoogleDriveToken later exchanges.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive"), new Scope("email"), new Scope("profile"))
                .requestServerAuthCode(isGemini ? "YOUR_GEMINI_WEB_CLIENT_ID.apps.googleusercontent.com"
                        : "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com", true)
                .b()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate to decide which fragment to restore.
        outState.putInt("serviceID", cloudServiceID);
        outState.putBoolean("cloudSignedIn", cloudSignedIn);
    }

    @Override
    public void onDestroy() {
        // remove current activity from stack when it destroy.
        ActivityStack.removeActivity(this);
        // Dismisses any Drive linking dialog still open, since its request callbacks may not have
        // fired yet.
        closeLoadingDialog();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays -1 unless a successful result names a service.
        int linkedService = -1;
        String idToken = null;
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == GOOGLE_DRIVE_LOGIN_REQUEST_CODE) {
                    // Google sign-in results carry no service ID extra, so Drive is assumed to be
                    // service 1.
                    linkedService = 1;
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (result.isSuccess()) {
                        if (result.getSignInAccount() != null) {
                            idToken = result.getSignInAccount().getServerAuthCode();
                        }
                        EventTracker.sendEvent("sync_with_google_drive");
                    } else {
                        // When result.isSuccess() is false, the switch exits here without linking and
                        // without a toast.
                        break;
                    }
                } else {
                    // Other requests, such as CloudAuthActivity, return the linked service in the
                    // "serviceID" extra; a missing extra gives -1.
                    linkedService = data.getIntExtra("serviceID", -1);
                }
                // Drive still needs the two-step token exchange before it counts as linked; other
                // services are linked now. For example, a returned serviceID of 0 posts
                // onLinkedCloudSelected(0), which shows the settings view titled Dropbox.
                if (linkedService == 1) {
                    setGoogleDriveToken(idToken);
                } else {
                    final int authenticatedServiceID = linkedService;
                    // Posting runs the fragment transaction on a later main-loop turn instead of
                    // inside the result callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLinkedCloudSelected(authenticatedServiceID);
                        }
                    });
                }
                break;
            case Activity.RESULT_CANCELED:
                // A cancelled result shows an access-denied toast naming the cloud for the two
                // known request codes and a generic failure toast for anything else.
                if (requestCode == GOOGLE_DRIVE_LOGIN_REQUEST_CODE) {
                    Toast.makeText(this,
                            String.format(getString(R.string.cloud_access_denied),
                                    getString(R.string.google_drive_title)), Toast.LENGTH_LONG).show();
                } else if (requestCode == DROPBOX_LOGIN_REQUEST_CODE) {
                    Toast.makeText(this,
                            String.format(getString(R.string.cloud_access_denied),
                                    getString(R.string.dropbox_title)), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this,
                            getString(R.string.turn_pass_on_unsuccessful_message),
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onTemplateChanged(final Bundle bundle) {
        super.onTemplateChanged(bundle);
        // A disconnect notice returns the screen to the list, or finishes it when only one cloud
        // is available.
        if (bundle.getBoolean("key_disconnected_cloud_service")) {
            loadCloudsRootFragment();
        }
        if (bundle.containsKey(getString(R.string.param_available_clouds))) {
            DocumentLists clouds = (DocumentLists) bundle
                    .getSerializable(getString(R.string.param_available_clouds));
            // More than one available cloud keeps the list reachable after logout; for example two
            // items set this true, one sets it false.
            multipleCloudsSupported = clouds.getItems().size() > 1;}
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.clouds_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Logout is offered only while a linked cloud's settings are shown.
        menu.findItem(R.id.action_logout).setVisible(cloudSignedIn);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Uses progressDlg, a separate field from authProgress; its Cancel button only hides the
     * dialog and does not stop the unlink.
     */
    private void showProgress() {
        progressDlg = new ProgressDialog(this);
        progressDlg.setMessage(getText(R.string.loading_items_message));
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);

        progressDlg.setButton(DialogInterface.BUTTON_NEUTRAL, getResources()
                        .getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        hideProgress();
                    }
                });
        progressDlg.show();
    }

    private void hideProgress() {
        // The null check lets this run twice in a row, as when loadCloudsRootFragment runs right
        // after showProgress.
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case (R.id.action_help):
                HelpActivity.openHelpActivity(HelpTopic.CUSTOMIZE_STORAGE, this, false);
                return true;
            case (R.id.action_logout):
                // The dialog title and warning both name Dropbox when cloudServiceID is 0 and
                // Google Drive otherwise.
                logoutDialog = CloudLogoutDialog.newInstance(
                        cloudServiceID == 0
                                ? getString(R.string.dropbox_title)
                                : getString(R.string.google_drive_title), getString(R.string.sign_out),
                                getString(R.string.cancel), String.format(getString(R.string.cloud_sign_out_warning),
                                        cloudServiceID == 0
                                                ? getString(R.string.dropbox_title)
                                                : getString(R.string.google_drive_title)));

                logoutDialog.setPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onLogoutSelected();
                    }
                });
                logoutDialog.show(getSupportFragmentManager(), CloudLogoutDialog.TAG);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the unlink event with delete-on-unlink false, then returns to the root screen.
     * loadCloudsRootFragment hides the progress dialog at once and clears cloudSignedIn but leaves
     * cloudServiceID, so the Drive check below still sees 1 and revokes Google access.
     */
    private void onLogoutSelected() {
        Bundle data = new Bundle();
        data.putInt(getString(R.string.param_selected_cloud),
                cloudServiceID);
        data.putBoolean(getString(R.string.param_delete_on_unlink), false);
        showProgress();
        dispatchUiEvent(UiEvent.UI_UNLINK_CLOUD_SERVICE, data);
        loadCloudsRootFragment();
        if (cloudServiceID == 1) {
            revokeGoogleDriveAccess();
        }
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }

    }

    /**
     * Called after an unlink or a disconnect notice; it finishes the activity when only one cloud
     * is available, but still resets the signed-in state and tells the presenter.
     */
    public void loadCloudsRootFragment() {
        hideProgress();
        if (multipleCloudsSupported) {
            getSupportFragmentManager().beginTransaction().replace(R.id.cloudFragment,
                    new CloudStorageFragment()).commit();
        } else {
            finish();
        }

        cloudSignedIn = false;
        invalidateOptionsMenu();
        // Tells the presenter that uploads for this service are off, because cloudSignedIn was
        // just cleared.
        ServiceLocator.get(BusinessManager.class)
                .cloudSyncPresenter.applyUploadSetting(cloudServiceID,
                        cloudSignedIn);
        getSupportActionBar().setTitle(
                getText(R.string.settings_cloud_storage).toString());
    }


    @Override
    public void onBackPressed() {
        // From the list, back leaves the activity; from a settings view it returns to the list
        // without unlinking and without telling the presenter.
        if (getSupportFragmentManager().findFragmentById(R.id.cloudFragment) instanceof CloudStorageFragment) {
            CloudsSettingsActivity.this.finish();
        } else {
            cloudSignedIn = false;
            invalidateOptionsMenu();
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.cloudFragment, new CloudStorageFragment()).commit();
            getSupportActionBar().setTitle(
                    getText(R.string.settings_cloud_storage).toString());
        }
    }

    @Override
    public void onLinkedCloudSelected(int cloudSelected) {
        // Sets both fields before the presenter call so it receives the newly linked service with
        // signed-in true.
        cloudSignedIn = true;
        cloudServiceID = cloudSelected;
        ServiceLocator.get(BusinessManager.class)
                .cloudSyncPresenter.applyUploadSetting(cloudServiceID,
                        cloudSignedIn);
        final SettingsCloudFragment settingsCloudFragment = new SettingsCloudFragment();
        settingsCloudFragment
                .setCloudDetails(cloudServiceID);
        // Gives the settings fragment a way to start an unlink without the logout dialog.
        settingsCloudFragment
                .setLogoutTriggerCallback(new LogoutTriggerListener());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.cloudFragment, settingsCloudFragment)
                .commit();
        getSupportActionBar().setTitle(
                getString(cloudServiceID == 0 ? R.string.dropbox_title
                        : R.string.google_drive_title));
        // Redraws the menu so the logout item reflects cloudSignedIn now being true.
        invalidateOptionsMenu();
    }

    @Override
    public void onUnlinkedCloudSelected(int whichCloudToAdd) {
        // Google Drive needs a device version of at least AUTHORIZE_TOKEN_API_VERSION and the
        // mGoogleApiClient.isConnected() check to pass. Otherwise only a toast is shown.
        if (whichCloudToAdd == 1) {
            // Reads the device's supported authorization version from app state; Drive linking
            // depends on it.
            float deviceVersion = ServiceLocator.get(BusinessManager.class).appState
                    .getValue(AuthorizeCloudServiceRequest.class);
            boolean drive_supported = deviceVersion >= AUTHORIZE_TOKEN_API_VERSION;
            if (drive_supported) {
                // The client is auto-managed, so it may not be connected yet; a failed connection
                // leads to the update-services toast.
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.i();
                    Intent signInIntent = Auth.GoogleSignInApi
                            .getSignInIntent(mGoogleApiClient);
                    // The extra is ignored on return, since the result handler treats this request
                    // code as Drive.
                    signInIntent.putExtra("serviceID", whichCloudToAdd);
                    startActivityForResult(signInIntent, GOOGLE_DRIVE_LOGIN_REQUEST_CODE);
                } else {
                    Toast.makeText(this, getString(R.string.google_play_services_update), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.update_firmware_drive_access), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other clouds are authenticated in CloudAuthActivity. The presenter is first told
            // signed-in false with the previously stored cloudServiceID, which may still be -1.
            cloudSignedIn = false;
            ServiceLocator.get(BusinessManager.class)
                    .cloudSyncPresenter.applyUploadSetting(cloudServiceID,
                            cloudSignedIn);
            CloudAuthActivity
                    .show(this, whichCloudToAdd);

        }
    }

    @Override
    public void onBackStackChanged() {
        // Runs when the back stack changes; once the list fragment is showing again, it resets the
        // signed-in state, the title and the menu.
        if (getSupportFragmentManager().findFragmentById(R.id.cloudFragment) instanceof CloudStorageFragment) {
            cloudSignedIn = false;
            getSupportActionBar().setTitle(getText(R.string.settings_cloud_storage));
            invalidateOptionsMenu();
        }
    }

    /**
     * Does the same unlink as onLogoutSelected, except that Google access is not revoked and there
     * is no dialog to dismiss.
     */
    public class LogoutTriggerListener {
        public void onLogoutNeeded() {
            Bundle data = new Bundle();
            data.putInt(getString(R.string.param_selected_cloud),
                    cloudServiceID);
            data.putBoolean(getString(R.string.param_delete_on_unlink), false);
            showProgress();
            dispatchUiEvent(UiEvent.UI_UNLINK_CLOUD_SERVICE, data);
            loadCloudsRootFragment();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs; later Drive sign-in attempts then take the not-connected branch.
        AppLogger.getInstance().log(CloudsSettingsActivity.class.getSimpleName(), Level.SEVERE,"connectionFail");
    }

    private void revokeGoogleDriveAccess() {
        // When the client is not connected, revocation is skipped silently; a successful revoke is
        // only logged.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        AppLogger.getInstance().log(Level.SEVERE, getString(R.string.google_drive_access_revoked));
                    }
                }
            });
        }
    }

    private void setGoogleDriveToken(String deviceToken) {
        // authProgress stays up across both async requests and is dismissed by closeLoadingDialog
        // on every failure path and on final success.
        authProgress = ProgressDialog.show(this,
                getString(CloudItem.getTitleResource(1)),
                getString(R.string.loading_items_message), true);
        // The code is null when the sign-in result had no account, which fails at once with a
        // toast.
        if (deviceToken != null) {
            // Get cloud service auth token
            createGoogleDriveToken(deviceToken);
        } else {
            closeLoadingDialog();
            Toast.makeText(this, getResources().getString(R.string.turn_pass_on_unsuccessful_message), Toast.LENGTH_SHORT).show();
        }
    }

    private void createGoogleDriveToken(String idToken) {
        // First step: the server auth code is sent and a GoogleDriveToken is returned.
        ApiRequest<GoogleDriveTokenResponse> tokenRequest = new OAuthTokenRequest(idToken);
        tokenRequest.addListener(new ResponseListener2<GoogleDriveTokenResponse>() {

            @Override
            public void onResponseReceived(final int jobID,
                                           final GoogleDriveTokenResponse response) {
                // An unsuccessful reply closes the dialog without a toast; a timeout does the
                // same.
                if (response.isSuccess()) {
                    setDriveToken(response.getToken());
                } else {
                    closeLoadingDialog();
                }
            }

            @Override
            public void timeout(final int jobID,
                                final GoogleDriveTokenResponse response) {
                closeLoadingDialog();
            }

            @Override
            public void error(final int jobID,
                              final GoogleDriveTokenResponse response) {
                closeLoadingDialog();
                Toast.makeText(
                        CloudsSettingsActivity.this,
                        getResources()
                                .getString(
                                        R.string.turn_pass_on_unsuccessful_message),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });
        tokenRequest.executeTaskAsync();
    }

    private void setDriveToken(GoogleDriveToken token) {
        // Second step: the token is registered for service 1.
        ApiRequest<RawJsonResponse> authRequest = new AuthorizeCloudServiceRequest(token, 1);
        authRequest.addListener(new ResponseListener2<RawJsonResponse>() {
            @Override
            public void onResponseReceived(int jobID, RawJsonResponse response) {
                // Receiving a reply is what links the service; its contents are not read here, and
                // the work is posted to the main thread before the UI is touched.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeLoadingDialog();
                        onLinkedCloudSelected(1);
                    }
                });

            }

            @Override
            public void timeout(int jobID, RawJsonResponse response) {
                // A timeout closes the dialog with no message; only the error path shows a toast.
                closeLoadingDialog();
            }

            @Override
            public void error(int jobID, RawJsonResponse response) {
                closeLoadingDialog();
                Toast.makeText(
                        CloudsSettingsActivity.this,
                        getResources()
                                .getString(
                                        R.string.turn_pass_on_unsuccessful_message),
                        Toast.LENGTH_SHORT).show();
            }

        });
        authRequest.executeTaskAsync();
    }

    private void closeLoadingDialog() {
        // Nulling the field after dismissal makes repeat calls, such as the one from onDestroy, do
        // nothing.
        if (this.authProgress != null && this.authProgress.isShowing()) {
            this.authProgress.dismiss();
            this.authProgress = null;
        }
    }

}
