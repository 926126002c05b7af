/*
 * Shows three legal documents, each as a link inside its text view with a switch beside it, and
 * enables an agree button only while all three switches are on. onViewCreated wires everything in
 * a fixed order: it finds the views, attaches the switch listener, turns each document name into a
 * clickable span, then picks a brand by comparing the app label with one brand name. The chosen
 * brand name is kept in appNameLink and read later by every link tap to build the address. Tapping
 * agree stores privacy acceptance in AppPreferences and replaces the pp_fragment container with a
 * UsageDataFragment.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class PoliciesAndPrivacyFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
    private TextView         descriptionPoliciesTitle;

    private TextView         termsAndCondition;

    private TextView         endUserLicenseAgreement;

    private TextView         privacyStatement;

    private Button           agreeSeagatePolicies;

    private SwitchCompat     endUserLicenseAgreementToggle;

    private SwitchCompat     privacyStatementToggle;

    private SwitchCompat     termsAndConditionsToggle;

    /**
     * Brand name used as the host part of each document link. It is set in onViewCreated, before
     * any link can be tapped.
     */
    private String           appNameLink;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so fields survive while onViewCreated
        // rebuilds the views.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.policies_fragment, container, false);
        return v;
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Views must be found first, because the listener and span steps dereference these fields.
        initializeLayoutItems(view);
        setToggleListener();
        onLegalAndPrivacyClick();
        // The brand whose name matches the app label supplies the link name and the title, and any
        // other label falls back to the second brand.
        if(MediaUtils2.getAppLabel(getContext()).contentEquals(getResources().getString(R.string.seagate_media)))
        {
            appNameLink = getResources().getString(R.string.seagate);
            // The brand name is recased so that only its first letter is a capital, for example
            // "ABC" becomes "Abc", and it is then placed into the title format string.
            descriptionPoliciesTitle.setText(String.format(getString(R.string.gdpr_title_seagate), getResources().getString(R.string.seagate).substring(0, 1).toUpperCase() + getResources().getString(R.string.seagate).substring(1).toLowerCase()));
        }
        else
        {
            appNameLink = getResources().getString(R.string.lacie);
            descriptionPoliciesTitle.setText(String.format(getString(R.string.gdpr_title_lacie), getResources().getString(R.string.lacie).substring(0, 1).toUpperCase() + getResources().getString(R.string.lacie).substring(1).toLowerCase()));
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void initializeLayoutItems(View view)
    {
        termsAndConditionsToggle = (SwitchCompat) view.findViewById(R.id.toggle_terms_and_condition);
        endUserLicenseAgreementToggle = (SwitchCompat) view
                                                      .findViewById(R.id.toggle_end_user_license_agreement);
        privacyStatementToggle = (SwitchCompat) view.findViewById(R.id.toggle_privacy_statement);
        agreeSeagatePolicies = (Button) view.findViewById(R.id.agree_policies);
        descriptionPoliciesTitle = (TextView) view.findViewById(R.id.description_policies);
        termsAndCondition = (TextView) view.findViewById(R.id.text_terms_and_condition);
        endUserLicenseAgreement = (TextView) view.findViewById(R.id.text_end_user_license_agreement);
        privacyStatement = (TextView) view.findViewById(R.id.text_privacy_statement);
    }

    private void setToggleListener()
    {
        termsAndConditionsToggle.setOnCheckedChangeListener(this);
        endUserLicenseAgreementToggle.setOnCheckedChangeListener(this);
        privacyStatementToggle.setOnCheckedChangeListener(this);
    }

    private void onLegalAndPrivacyClick()
    {
        formatTextView(termsAndCondition, R.string.gdpr_terms_and_conditions);
        formatTextView(endUserLicenseAgreement, R.string.gdpr_end_user_license_agreement);
        formatTextView(privacyStatement, R.string.gdpr_privacy_statement);
    }

    /**
     * Finds the document name inside the label's current text and turns that range into one
     * clickable span with its own colour and no underline. Example: the text "Read the Terms" with
     * the name "Terms" gives the span 9 to 14. If the name is not found, the span starts at 0 and
     * has the name's length. Returns the same view it was given.
     */
    private TextView formatTextView(TextView view, int idString)
    {
        String stringCompare = getString(idString);
        String test = view.getText().toString();
        int startValue = test.indexOf(stringCompare);
        SpannableString spanText = new SpannableString(test);
        if (startValue < 0)
        {
            startValue = 0;
        }
        int endValue = startValue + stringCompare.length();
        spanText.setSpan(new ClickableSpan()
        {
            public void updateDrawState(TextPaint ds)
            {
                // The link colour replaces the default and the underline is removed.
                ds.setColor(getResources().getColor(R.color.seagate_dark_blue));
                ds.setUnderlineText(false);
            }

            public void onClick(View view)
            {
                // The id of the tapped text view picks which document path is appended to the
                // brand host before the address goes to MediaUtils2.openUrlIfOnline.
                switch (view.getId())
                {
                    case R.id.text_terms_and_condition:
                        MediaUtils2.openUrlIfOnline(getContext(), view, String.format("https://www.%1$s.example/", appNameLink) + "legal-privacy/terms-and-conditions/");
                        break;

                    case R.id.text_end_user_license_agreement:
                        MediaUtils2.openUrlIfOnline(getContext(), view, String.format("https://www.%1$s.example/", appNameLink) + "legal-privacy/end-user-license-agreement/");
                        break;

                    case R.id.text_privacy_statement:
                        MediaUtils2.openUrlIfOnline(getContext(), view, String.format("https://www.%1$s.example/", appNameLink) + "legal-privacy/privacy-policy/");
                        break;
                    default:
                        break;
                }
            }

        }, startValue, endValue, 0);
        view.setText(spanText);
        // Without a LinkMovementMethod the clickable span would not receive taps.
        view.setMovementMethod(new LinkMovementMethod());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        // Only the agree button is handled here. Its listener is attached once all three switches
        // are on, and setClickable(false) blocks it again when any switch goes off.
        if (v.getId() == R.id.agree_policies)
        {
            // Acceptance is recorded before the next screen replaces this one.
            ServiceLocator.get(AppPreferences.class).markPrivacyAccepted();
            UsageDataFragment ndf = new UsageDataFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.pp_fragment, ndf);
            fragmentTransaction.commit();
        }
    }

    private void policiesLinks(String url)
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Each of the three switches triggers the same recheck, and other views are ignored.
        switch (buttonView.getId())
        {
            case R.id.toggle_terms_and_condition:
                getVisibilityButton();
                break;

            case R.id.toggle_end_user_license_agreement:
                getVisibilityButton();
                break;

            case R.id.toggle_privacy_statement:
                getVisibilityButton();
                break;
            default:
                break;
        }
    }

    private void getVisibilityButton()
    {
        // All three switches must be on; if any one is off, the button stops being clickable and
        // takes the pressed colour.
        boolean isAllOn = termsAndConditionsToggle.isChecked()
                          && endUserLicenseAgreementToggle.isChecked()
                          && privacyStatementToggle.isChecked();
        if (isAllOn)
        {
            // Setting the listener again on each recheck simply replaces the earlier one with this
            // same fragment.
            agreeSeagatePolicies.setOnClickListener(this);
            setCheckedButton();
        }
        else
        {
            setUncheckedButton();
        }
    }

    private void setUncheckedButton()
    {
        agreeSeagatePolicies.setClickable(false);
        agreeSeagatePolicies.setBackgroundColor(getResources().getColor(R.color.pressed_seagate));
    }

    private void setCheckedButton()
    {
        agreeSeagatePolicies.setClickable(true);
        agreeSeagatePolicies.setBackgroundColor(getResources().getColor(R.color.seagate_dark_blue));
    }
}
