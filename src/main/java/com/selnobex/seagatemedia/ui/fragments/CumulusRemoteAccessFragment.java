/*
 * Runs the remote-access sign-in screen, showing either a signed-in view with a sign-out button or
 * email and password fields with a sign-in button. initData reads the credentials and the
 * signed-in state when the view is created, then wires the button, the help link and the text
 * watchers. A sign-in click locks the inputs, shows progress and dispatches the credentials. The
 * result comes back through onTemplateChanged as a LoginStatus and is processed only when the
 * require-action flag is set. The instance is retained, so the in-progress flag survives
 * recreation and initData can show the progress state again.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.dialogs.RemoteAccessHelpDialog;
import com.selnobex.seagatemedia.uicommon.display.LoginStatus;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class CumulusRemoteAccessFragment extends BaseFragment {

    /**
     * Used with isValidPassword, these bounds accept a trimmed password length of 4 through 63,
     * because the upper bound is exclusive.
     */
    private final int MIN_PASS_SIZE = 4;
    private final int MAX_PASS_SIZE = 64;
    private TextView mUsername;
    private TextView mSignInText;
    private Button mSignInOut;
    private TextView mPassword;
    private LinearLayout mSignInProgress;
    private TextView mHelpSingIn;
    /**
     * Set only in initData. When true, checkInput keeps the button enabled whatever the fields
     * hold.
     */
    private boolean signedIn;
    /**
     * True from a sign-in click until a response is processed or the user signs out. It survives
     * view recreation because the instance is retained.
     */
    private boolean inSignInProgressScreen;

    public CumulusRemoteAccessFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the signedIn and inSignInProgressScreen fields across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_remote_access_content, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Everything is set up here rather than in onCreateView, because initData looks views up
        // through getView(), which is only available once the view exists.
        initData();
    }

    private void initData() {
        getActivity().setTitle(R.string.product_name_cumulus);
        mUsername = (TextView) getView().findViewById(R.id.username);
        mUsername.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mSignInText = (TextView) getView().findViewById(R.id.signInText);
        mHelpSingIn = (TextView) getView().findViewById(R.id.action_help);

        mPassword = (TextView) getView().findViewById(R.id.password);
        mPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mSignInOut = (Button) getView().findViewById(R.id.signInOut);
        mSignInProgress = (LinearLayout) getView().findViewById(R.id.signInProgress);

        // Credentials and mode come from the hosting activity's intent. Without extras, the fields
        // keep their layout defaults and no mode is applied, though the listeners are still
        // attached.
        Bundle extrasBundle = getActivity().getIntent().getExtras();

        if (extrasBundle != null) {
            String username = extrasBundle.getString(getString(R.string.param_template_cumulus_username));
            String pass = extrasBundle.getString(getString(R.string.param_template_cumulus_password));
            mUsername.setText(username);
            mPassword.setText(pass);

            BusinessManager businessMgr = ServiceLocator.get(BusinessManager.class);
            // Already signed in: the fields become read-only, the password is hidden, and the only
            // action is sign-out.
            if (businessMgr.sourceHelper.isSignedIn()) {//signed in already
                this.signedIn = true;
                mUsername.setEnabled(false);
                mPassword.setEnabled(false);
                mUsername.setFocusable(false);
                mPassword.setFocusable(false);
                mPassword.setVisibility(View.GONE);
                mSignInText.setText(R.string.signed_in_as);
                mSignInOut.setEnabled(true);
                mSignInOut.setText(R.string.cirrus_sign_out_button_text);
                mHelpSingIn.setVisibility(View.GONE);
            } else {
                // A retained instance recreated mid-request shows the progress state again and
                // keeps everything disabled until the response arrives.
                if (this.inSignInProgressScreen) {
                    mSignInProgress.setVisibility(View.VISIBLE);
                    mUsername.setEnabled(false);
                    mPassword.setEnabled(false);
                    mSignInOut.setEnabled(false);
                } else {
                    this.signedIn = false;
                    mUsername.setEnabled(true);
                    mPassword.setEnabled(true);
                    mUsername.setFocusable(true);
                    mPassword.setFocusable(true);
                    // Sign-in starts disabled. Only checkInput, run from the text watchers,
                    // enables it.
                    mSignInOut.setEnabled(false);
                    mPassword.setVisibility(View.VISIBLE);
                    mSignInText.setText(R.string.ra_text_above_list);
                    // Focuses the first field still to be filled: the username when none was
                    // supplied, otherwise the password.
                    if (username == null) {
                        mUsername.requestFocus();
                    } else {
                        mPassword.requestFocus();
                    }
                    mSignInOut.setText(R.string.cirrus_sign_in_button_text);
                }
            }
        }

        mSignInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out dispatches its event and then finishes every activity on the stack,
                // leaving this screen.
                if (signedIn) {
                    inSignInProgressScreen = false;
                    dispatchUiEvent(BusEvents.UiEvent.UI_CUMULUS_SIGN_OUT_CLICKED, null);
                    ActivityStack.finishAll();
                } else {
                    // Locks the inputs and shows progress until onTemplateChanged handles the
                    // response and clears inSignInProgressScreen.
                    inSignInProgressScreen = true;
                    mSignInProgress.setVisibility(View.VISIBLE);
                    mUsername.setEnabled(false);
                    mPassword.setEnabled(false);
                    mSignInOut.setEnabled(false);
                    Bundle args = new Bundle();
                    // The same keys the extras use carry the typed username and password in the
                    // sign-in event.
                    args.putString(getString(R.string.param_template_cumulus_username), mUsername.getText().toString());
                    args.putString(getString(R.string.param_template_cumulus_password), mPassword.getText().toString());
                    dispatchUiEvent(BusEvents.UiEvent.UI_CUMULUS_SIGN_IN_CLICKED, args);
                }
            }
        });

        mHelpSingIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteAccessHelpDialog dialogFragment = RemoteAccessHelpDialog.newInstance(getContext());
                dialogFragment.show(getFragmentManager(), RemoteAccessHelpDialog.TAG);
            }
        });

        // Each edit to either field reruns checkInput, which decides whether the button is
        // enabled.
        UsernameTextWatcher textWatcher = new UsernameTextWatcher();
        mUsername.addTextChangedListener(textWatcher);
        PasswordTextWatcher passWatcher = new PasswordTextWatcher();
        mPassword.addTextChangedListener(passWatcher);

        MediaUtils2.showKeyboard(mUsername, getActivity());
    }

    @Override
    protected void onTemplateChanged(Bundle changesBundle) {
        super.onTemplateChanged(changesBundle);

        // Defaults to NO_CREDENTIALS when the bundle has no status key. If the bundle does call
        // for action, the button is then simply re-enabled.
        LoginStatus loginStatus = LoginStatus.NO_CREDENTIALS;
        if (changesBundle.containsKey(getString(R.string.param_template_cumulus_credentails_status))) {
            int loginStatusId = changesBundle.getInt(getString(R.string.param_template_cumulus_credentails_status));
            loginStatus = LoginStatus.values()[loginStatusId];
        }

        // A missing key reads as false, so only updates that explicitly require action touch the
        // UI.
        boolean requestActionObserver = changesBundle.getBoolean(getString(R.string.param_template_cumulus_require_action));
        if (requestActionObserver) {
            //inform business that response is processed by observer
            dispatchUiEvent(BusEvents.UiEvent.UI_CUMULUS_RESPONSE_PROCESSED, null);
            // The request is finished whatever its outcome, so a later recreation does not show
            // the progress state again.
            inSignInProgressScreen = false;

            switch (loginStatus) {
                case VALID_CREDENTIALS:
                    mSignInProgress.setVisibility(View.GONE);
                    mUsername.setEnabled(false);
                    mPassword.setEnabled(false);
                    // On success everything is locked, and the button text changes to sign-out
                    // before the screen closes.
                    mSignInOut.setEnabled(false);
                    mSignInOut.setText(R.string.cirrus_sign_out_button_text);

                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.cirrus_signed_in_text,
                                Toast.LENGTH_SHORT).show();
                        // The toast is shown first, and every activity is finished 100 ms later on
                        // the current thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityStack.finishAll();
                            }
                        }, 100);
                    }
                    break;
                case REQUEST_TIMEOUT:
                // For a timeout or another error, the fields and the button are re-enabled with
                // the entered values kept, so the user can retry directly.
                case OTHER_ERROR: {
                    mSignInProgress.setVisibility(View.GONE);
                    mUsername.setEnabled(true);
                    mPassword.setEnabled(true);
                    mUsername.setFocusable(true);
                    mPassword.setFocusable(true);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),
                                String.format(getString(R.string.cumulus_unable_connect_on_wan), getString(R.string.product_name_cumulus)),
                                Toast.LENGTH_LONG).show();
                    }
                    mSignInOut.setEnabled(true);
                    mSignInOut.setText(R.string.cirrus_sign_in_button_text);
                    break;
                }
                case INVALID_CREDENTIALS: {
                    mSignInProgress.setVisibility(View.GONE);
                    mUsername.setEnabled(true);
                    mPassword.setEnabled(true);
                    mSignInOut.setEnabled(false);
                    // The password is cleared and the button disabled. The user must type a new
                    // password, which triggers checkInput again, before retrying.
                    mPassword.setText("");
                    mUsername.setSelectAllOnFocus(true);
                    mUsername.requestFocus();
                    mSignInOut.setText(R.string.cirrus_sign_in_button_text);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.tappin_invalid_credentials,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // Only the progress is hidden and the button re-enabled. The fields keep whatever
                // enabled state they had.
                case NO_CREDENTIALS: {
                    mSignInProgress.setVisibility(View.GONE);
                    mSignInOut.setEnabled(true);
                    mSignInOut.setText(R.string.cirrus_sign_in_button_text);
                    break;
                }
                // Inputs and the button are re-enabled so the user can try again once the account
                // is confirmed.
                case ACCOUNT_NOT_CONFIRMED: {
                    mSignInProgress.setVisibility(View.GONE);
                    mUsername.setEnabled(true);
                    mPassword.setEnabled(true);
                    mSignInOut.setEnabled(true);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.remote_access_account_not_confirmed
                        ), Toast.LENGTH_LONG).show();
                    }
                    mSignInOut.setText(R.string.cirrus_sign_in_button_text);
                    break;
                }
            }
        }
    }

    /**
     * Checks the trimmed length against an inclusive minimum and an exclusive maximum. With 4 and
     * 64, "abcd" passes, "  abc  " fails because it trims to 3, and 64 characters fail.
     */
    public static boolean isValidPassword(String password, int minSize, int maxSize) {
        return !TextUtils.isEmpty(password) && maxSize > password.trim().length() && password.trim().length() >= minSize;
    }

    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkInput();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class UsernameTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkInput();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The username must be a valid email and the password must pass isValidPassword. When signedIn
     * is set, the button stays enabled anyway so sign-out remains available.
     */
    private void checkInput() {
        boolean userOk = !TextUtils.isEmpty(mUsername.getText()) && MediaUtils2.isValidEmail(mUsername.getText().toString());
        boolean passOk = !TextUtils.isEmpty(mPassword.getText()) && isValidPassword(mPassword.getText().toString(), MIN_PASS_SIZE, MAX_PASS_SIZE);
        mSignInOut.setEnabled(signedIn || (userOk && passOk));
    }
}
