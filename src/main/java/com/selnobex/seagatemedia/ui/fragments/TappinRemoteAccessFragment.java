/*
 * Shows the remote-access sign-in and sign-out screen. initData binds the views and reads a
 * username and password from the host activity's intent extras. When both are non-empty the screen
 * opens signed in, with the fields locked and the password hidden; otherwise the fields are open
 * for entry. The button either dispatches a sign-out event and finishes every activity through
 * ActivityStack, or locks the controls and dispatches a sign-in event carrying the typed
 * credentials. The result comes back through onTemplateChanged, which acknowledges it and sets the
 * controls according to a LoginStatus. Text watchers on both fields re-run checkInput, which
 * enables the button only for a valid email and a password of at least MIN_PASS_SIZE characters
 * after trimming.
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
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.uicommon.display.LoginStatus;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Tap-In mode Remote access screen.
 *
 */
public class TappinRemoteAccessFragment extends BaseFragment {

  /**
   * Displays input field for username.
   */
  private TextView mUsername;

  /**
   * Displays input field for password.
   */
  private TextView mPassword;

  /**
   * Button pressed to sign in or sign out.
   */
  private Button mSignInOut;
  /**
   * Displays signed in as text or sign in as.
   */
  private TextView mSignInText;
  /**
   * Displays sign in progress.
   */
  private LinearLayout mSignInProgress;
  /**
   * Is fragment in signedin state.
   */
  private boolean signedIn;
  /**
   * Minimum length of password.
   */
  private final int MIN_PASS_SIZE = 4;

  /**
   * Inflates with attachToRoot false, so the returned view is not yet attached to the container.
   */
  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {
    return inflater
        .inflate(R.layout.fragment_remote_access_content, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    // initData reads views through getView(), which returns the inflated view from this point on,
    // so it must not be called earlier.
    initData();
  }

  /**
   * Initializes layout and data.
   */
  @SuppressWarnings("ConstantConditions")
  private void initData() {
    // init layout
    getActivity().setTitle(R.string.product_name_cirrus);
    mUsername = (TextView) getView().findViewById(R.id.username);
    // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to a full-screen extracted editor,
    // so the field itself stays visible while typing.
    mUsername.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    mSignInText = (TextView) getView().findViewById(R.id.signInText);
    mPassword = (TextView) getView().findViewById(R.id.password);
    mPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    mSignInOut = (Button) getView().findViewById(R.id.signInOut);
    mSignInProgress =
        (LinearLayout) getView().findViewById(R.id.signInProgress);

    // init data
    Bundle params = getActivity().getIntent().getExtras();
    // With no extras, neither branch runs: signedIn stays false and the views keep their layout
    // defaults, but the click and text listeners below are still attached.
    if (params != null) {
      String username = params
          .getString(getString(R.string.param_template_tappin_username));
      String password = params
          .getString(getString(R.string.param_template_tappin_password));

      mUsername.setText(username);
      mPassword.setText(password);

      // Both values must be non-empty for the signed-in state. For example, a username with an
      // empty password takes the else branch.
      if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
        signedIn = true;
        mUsername.setEnabled(false);
        mPassword.setEnabled(false);
        mUsername.setFocusable(false);
        mPassword.setFocusable(false);
        mSignInOut.setEnabled(true);
        // Only the username is shown, under the "signed in as" text.
        mPassword.setVisibility(View.GONE);
        mSignInText.setText(R.string.signed_in_as);
        mSignInOut.setText(R.string.cirrus_sign_out_button_text);
      } else {
        signedIn = false;
        mUsername.setEnabled(true);
        mPassword.setEnabled(true);
        mUsername.setFocusable(true);
        mPassword.setFocusable(true);
        // The button stays disabled until checkInput runs. The watchers are added after setText
        // above, so the prefilled values do not trigger it.
        mSignInOut.setEnabled(false);
        mPassword.setVisibility(View.VISIBLE);
        mSignInText.setText(R.string.ra_text_above_list);
        // A missing username key gives null and focuses the username field. An empty string is not
        // null, so it focuses the password field.
        if (username == null) {
          mUsername.requestFocus();
        } else {
          mPassword.requestFocus();
        }
        mSignInOut.setText(R.string.cirrus_sign_in_button_text);
      }
    }

    mSignInOut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // signedIn is set only in initData, so this branch reflects the state the screen opened
        // with.
        if (signedIn) {
          // send event to sign out and close activities.
          dispatchUiEvent(
              BusEvents.UiEvent.UI_TAPPIN_SIGN_OUT_CLICKED, null);
          // The sign-out event is dispatched before all activities are closed.
          ActivityStack.finishAll();
        } else {
          // in not signin state perform sign in.
          // change view to indicate signin progress
          // and disable controls.
          mSignInProgress.setVisibility(View.VISIBLE);
          // Controls stay locked while the request is pending. onTemplateChanged re-enables them,
          // depending on the status returned.
          mUsername.setEnabled(false);
          mPassword.setEnabled(false);
          mSignInOut.setEnabled(false);

          // create parameters for sign in.
          Bundle params = new Bundle();
          // Uses the same string-resource keys that initData reads, so the receiver finds the
          // values under matching names.
          params.putString(
              getString(R.string.param_template_tappin_username),
              mUsername.getText().toString());
          params.putString(
              getString(R.string.param_template_tappin_password),
              mPassword.getText().toString());
          // notify signin started
          dispatchUiEvent(
              BusEvents.UiEvent.UI_TAPPIN_SIGN_IN_CLICKED, params);
        }
      }
    });

    mUsername.addTextChangedListener(new UsernameTextWatcher());
    mPassword.addTextChangedListener(new PasswordTextWatcher());

    MediaUtils2.showKeyboard(mUsername, getActivity());

  }

  @Override
  protected void onTemplateChanged(final Bundle params) {
    // The base class handles the template first; this method only adds the sign-in result
    // handling.
    super.onTemplateChanged(params);

    // If the status key is absent, the status defaults to NO_CREDENTIALS.
    LoginStatus credentialsStatus = LoginStatus.NO_CREDENTIALS;
    // check if we have status when displaying.
    if (params.containsKey(
        getString(R.string.param_template_tappin_credentails_status))) {
      int status = params.getInt(getString(
          R.string.param_template_tappin_credentails_status));
      // The int is used as an index into LoginStatus.values(). A value outside the enum's range
      // throws ArrayIndexOutOfBoundsException.
      credentialsStatus = LoginStatus.values()[status];
    }
    // if signin is finished.
    boolean require = params.getBoolean(
        getString(R.string.param_template_tappin_require_action));
    // getBoolean returns false for a missing key. In that case the method returns without
    // acknowledging or touching the UI. Otherwise the acknowledgement is sent before the views are
    // updated.
    if (require) {
      // response processed notify.
      dispatchUiEvent(
          BusEvents.UiEvent.UI_TAPPIN_RESPONSE_PROCESSED, null);
    } else {
      return;
    }
    switch (credentialsStatus) {
      // Re-enables only the button; the enabled state of the text fields is left as it was.
      case NO_CREDENTIALS:
        // finished to clear tappin information.
        mSignInProgress.setVisibility(View.GONE);
        mSignInOut.setEnabled(true);

        mSignInOut.setText(R.string.cirrus_sign_in_button_text);
        break;
      case VALID_CREDENTIALS:
        // We have valid credentials
        // so signin ok.
        mSignInProgress.setVisibility(View.GONE);
        mUsername.setEnabled(false);
        mPassword.setEnabled(false);
        mSignInOut.setEnabled(false);
        mSignInOut.setText(R.string.cirrus_sign_out_button_text);

        // When the fragment is detached, getActivity() is null, and neither the toast nor the
        // delayed finishAll happens.
        if (getActivity() != null) {
          Toast.makeText(getActivity(), R.string.cirrus_signed_in_text,
              Toast.LENGTH_SHORT).show();
          /*
           * Close activities after a short delay.
           */
          new Handler().postDelayed(new Runnable() {
            public void run() {
              ActivityStack.finishAll();
            }
          }, 100);
        }

        break;
      case INVALID_CREDENTIALS:
        // no valid creds show sign in
        mSignInProgress.setVisibility(View.GONE);
        mUsername.setEnabled(true);
        mPassword.setEnabled(true);
        mSignInOut.setEnabled(false);
        // Clearing the password fires the password watcher. checkInput then sees an empty password
        // and keeps the button disabled.
        mPassword.setText("");
        // The next time the username gains focus its text is selected, so typing replaces it.
        mUsername.setSelectAllOnFocus(true);
        mUsername.requestFocus();

        mSignInOut.setText(R.string.cirrus_sign_in_button_text);
        if (getActivity() != null) {
          Toast.makeText(getActivity(), R.string.tappin_invalid_credentials,
              Toast.LENGTH_LONG).show();
        }
        break;
      case REQUEST_TIMEOUT:
      // A timeout and any other error get identical handling.
      case OTHER_ERROR:
        mSignInProgress.setVisibility(View.GONE);
        mUsername.setEnabled(true);
        mPassword.setEnabled(true);
        mUsername.setFocusable(true);
        mPassword.setFocusable(true);

        if (getActivity() != null) {
          Toast.makeText(getActivity(),
              R.string.cirrus_tappin_unable_connect_agents,
              Toast.LENGTH_LONG).show();
        }

        // Enabled without re-validating, so the same credentials can be submitted again.
        mSignInOut.setEnabled(true);

        mSignInOut.setText(R.string.cirrus_sign_in_button_text);
        break;
      // Any other status leaves the views unchanged, although the acknowledgement has already been
      // sent.
      default:
        break;
    }
  }

  /**
   * Checks values in layout on change.
   */
  private void checkInput() {
    // validate username and password and
    // give hint to user by enabling sing in button.
    boolean usernameValid = !TextUtils.isEmpty(mUsername.getText())
        && MediaUtils2.isValidEmail(mUsername.getText().toString());
    boolean passwordValid = !TextUtils.isEmpty(mPassword.getText())
        && isValidPassword(mPassword.getText().toString(), MIN_PASS_SIZE);
    mSignInOut.setEnabled(usernameValid && passwordValid);
  }

  /**
   * Checks if password is of correct size.
   *
   * @param pass    password to validate
   * @param minSize min password size.
   * @return true if valid or false otherwise
   */
  public static boolean isValidPassword(final String pass, final int minSize) {
    // isEmpty also covers null before trim is called. The length is counted after trimming, so "
    // ab  " counts as 2.
    return !TextUtils.isEmpty(pass) && pass.trim().length() >= minSize;
  }

  /**
   * Listener for password change.
   *
   */
  private class PasswordTextWatcher implements TextWatcher {
    public void afterTextChanged(final Editable s) {
      // do nothing.
    }

    public void beforeTextChanged(final CharSequence s, final int start,
                                  final int count, final int after) {
      // do nothing.
    }

    public void onTextChanged(final CharSequence s, final int start,
                              final int before, final int count) {
      // Runs on every edit to the password field, including programmatic setText calls.
      checkInput();
    }
  }

  /**
   * Listener for username change.
   *
   */
  private class UsernameTextWatcher implements TextWatcher {
    public void afterTextChanged(final Editable s) {
      // do nothing.
    }

    public void beforeTextChanged(final CharSequence s, final int start,
                                  final int count, final int after) {
      // do nothing.
    }

    public void onTextChanged(final CharSequence s, final int start,
                              final int before, final int count) {
      // Runs on every edit to the username field, so the button tracks both fields as they change.
      checkInput();
    }
  }
}
