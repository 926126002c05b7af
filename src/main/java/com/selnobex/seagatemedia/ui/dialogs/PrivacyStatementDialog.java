/*
 * Shows caller-supplied privacy text and makes one phrase within it, taken from a string resource,
 * a tappable link. The link's site comes from a brand word, chosen by comparing the app's label
 * with a string resource. The affirmative button dismisses the dialog and restarts the app.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class PrivacyStatementDialog extends ActionDialogFragment {


    public static final String TAG = "e";

    /**
     * Set in onCreateView before the text is shown, and read by the span's onClick.
     */
    private String brand;
    public static PrivacyStatementDialog newInstance(String title, String content, String affirmativeAction) {

        PrivacyStatementDialog instance = new PrivacyStatementDialog();

        Bundle args = new Bundle();
        args.putString(KEY_DIALOG_TITLE, title);
        args.putString("key_dialog_content", content);
        args.putString(KEY_DIALOG_AFFIRMATIVE_ACTION, affirmativeAction);

        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater,
                container, savedInstanceState);

        String title = getArguments().getString(KEY_DIALOG_TITLE);
        String content = getArguments().getString("key_dialog_content");

        String holderText = getResources().getString(R.string.gdpr_privacy_statement_localization);
        // content must be non-null. If the phrase is absent, onCreateView returns null and none of
        // the setup below runs.
        final int indexStart = content.indexOf(holderText);
        if(indexStart == -1)
            return null;

        // Both branches give indexStart plus the phrase length, since at index 0 that sum is just
        // the length. For example, a 7-character phrase found at 12 spans 12 to 19.
        final int indexEnd = (indexStart > 0) ? (indexStart+holderText.length()) : holderText.length();

        // contentEquals compares the label's characters with the resource string, so the brand
        // follows which app label is installed.
        if(MediaUtils2.getAppLabel(getActivity()).contentEquals(getString(R.string.seagate_media))){
            brand = getString(R.string.seagate);
        }else{
            brand = getString(R.string.lacie);
        }

        SpannableString str = new SpannableString(content);
        str.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) { // override updateDrawState
                // Colors the link and turns off the underline that ClickableSpan draws by default.
                ds.setColor(getResources().getColor(R.color.seagate_dark_blue));
                ds.setUnderlineText(false); // set to false to remove underline
            }

            @Override
            public void onClick(View view) {
                // The brand is placed into a fixed host pattern and a fixed path is appended.
                // Whether the page opens is up to the helper.
                String privacyStatementLink = String.format("https://www.%1$s.com/", brand);
                privacyStatementLink += "legal-privacy/privacy-policy/";
                MediaUtils2.openUrlIfOnline(getActivity(),view,privacyStatementLink);
            }
        }, indexStart, indexEnd, 0);



        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(title);


        TextView contentTextView = (TextView)inflater.inflate(R.layout.dialog_content_text_view,
                container);
        contentTextView.setText(str);
        // The ClickableSpan receives taps only with a LinkMovementMethod set.
        contentTextView.setMovementMethod(new LinkMovementMethod());

        affirmativeActionBtn.setVisibility(View.VISIBLE);
        affirmativeActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PrivacyStatementDialog.this.dismiss();

                // Accepting the statement restarts the whole app through the helper.
                MediaUtils2.restartApp(getActivity());
            }
        });
        contentView.addView(contentTextView);
       return view;
    }

}
