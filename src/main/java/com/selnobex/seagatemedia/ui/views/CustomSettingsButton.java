/*
 * A settings row that inflates its own layout and, depending on XML flags, shows a main text,
 * summary, extra info text, arrow icon, on/off switch or click button. The constructor reads the
 * attributes into fields, and onFinishInflate finds the child views and applies those fields. The
 * switch's state is saved and restored inside this row's own Bundle. Outside the layout editor,
 * the getters, setters and state methods depend on onFinishInflate having run.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selnobex.res.AttrResources;
import com.selnobex.goflexsatellite.R;

public class CustomSettingsButton extends LinearLayout{
	
	private TextView additionalInfoText;
	private TextView mainText;
	private TextView summary;
	private Switch switchOnOffButton;
	private Button clickButton;
	private ImageView arrowIcon;
	/**
	 * Raw attribute values read in init. A null string or a false flag leaves the matching child
	 * at its layout default.
	 */
	private String mainTextProp;
	private String summaryProp;
	private String additionalInfoProp;
	private String mainTextColorProp;
	private boolean arrowIconProp;
	private boolean switchButtonProp;
	private boolean clickButtonProp;
	private boolean mainTextGravityCenterProp;
	
	public CustomSettingsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		if(!isInEditMode()){
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.custom_button_settings, this);
			
			// Indices read from CustomButtonSettings are: 0 extra info, 2 arrow, 3 click button, 4
			// main text, 5 color, 6 centered, 7 summary and 8 switch. Index 1 is not read.
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrResources.Styleable.CustomButtonSettings);
			
			mainTextProp = typedArray.getString(4);
			summaryProp = typedArray.getString(7);
			mainTextGravityCenterProp = typedArray.getBoolean(6, false);
			additionalInfoProp = typedArray.getString(0);
			mainTextColorProp = typedArray.getString(5);
			arrowIconProp = typedArray.getBoolean(2, false);
			switchButtonProp = typedArray.getBoolean(8, false);
			clickButtonProp = typedArray.getBoolean(3, false);
		
			typedArray.recycle();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		if(!isInEditMode()){
			mainText = (TextView) findViewById(R.id.button_main_text);
			arrowIcon = (ImageView) findViewById(R.id.arrow_icon);
			additionalInfoText = (TextView) findViewById(R.id.button_additional_info_text);
			summary = (TextView) findViewById(R.id.summary);
			switchOnOffButton = (Switch) findViewById(R.id.switch_on_off_button);
			clickButton = (Button) findViewById(R.id.click_button);
		
			mainText.setText(mainTextProp);
			// Centered mode hides the right-side group and gives the main text weight 100, so it
			// takes the free width of the row.
			if(mainTextGravityCenterProp) {
				mainText.setGravity(Gravity.CENTER);
				((RelativeLayout) findViewById(R.id.rightRelativeLayout)).setVisibility(View.GONE);
				LayoutParams params = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 100.0f );
				mainText.setLayoutParams(params);
			}
			if(additionalInfoProp != null){
				additionalInfoText.setVisibility(View.VISIBLE);
				additionalInfoText.setText(additionalInfoProp);
			}
			if(summaryProp != null){
				summary.setVisibility(View.VISIBLE);
				summary.setText(summaryProp);
			}
			// Any non-null color attribute selects the fixed blue resource; the attribute's own
			// value is not used.
			if(mainTextColorProp != null){
				mainText.setTextColor(getContext().getResources().getColor(R.color.blue));
			}
			if(arrowIconProp){
				arrowIcon.setVisibility(View.VISIBLE);
				// Sets a 22 px right margin on the info text and sets its other margins to 0; the
				// cast requires the info text's parent to be a RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)additionalInfoText.getLayoutParams();
				params.setMargins(0, 0, 22, 0);
				additionalInfoText.setLayoutParams(params);
			}
			if(switchButtonProp){
				switchOnOffButton.setVisibility(View.VISIBLE);
			}
			// With the switch's own state saving off, rows that share this inflated layout, and
			// therefore the same switch id, do not restore each other's switch state; the state
			// goes through this row's Bundle instead.
			switchOnOffButton.setSaveEnabled(false);
			if(clickButtonProp){
				clickButton.setVisibility(View.VISIBLE);
			}
		}
		super.onFinishInflate();
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// Stores the parent state and the switch state under separate keys; onRestoreInstanceState
		// reads the same two keys, so the key names must stay in step.
		Bundle bundle = new Bundle();
		bundle.putParcelable("default", super.onSaveInstanceState());
	    bundle.putParcelable("toggle", switchOnOffButton.onSaveInstanceState());
	    return bundle;
	}
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
	    // Expects exactly the Bundle built by onSaveInstanceState.
	    Bundle bundle = (Bundle) state;
	    super.onRestoreInstanceState(bundle.getParcelable("default"));
	    switchOnOffButton.onRestoreInstanceState(bundle.getParcelable("toggle"));
	}

	public TextView getMainText() {
		return mainText;
	}

	public TextView getAdditionalInfoTextView() {
		return additionalInfoText;
	}

	public Switch getSwitchOnOffButton() {
		return switchOnOffButton;
	}

	public Button getClickButton() {
		return clickButton;
	}

	public ImageView getArrowIcon() {
		return arrowIcon;
	}
	
	/**
	 * Updates the stored value as well as the view.
	 */
	public void setMainText(String text) {
		mainTextProp = text;
		mainText.setText(text);
	}
	
	/**
	 * Also makes the info text visible, even if the attribute left it hidden.
	 */
	public void setAdditionalInfo(String text) {
		additionalInfoProp = text;
		additionalInfoText.setVisibility(View.VISIBLE);
		additionalInfoText.setText(text);
	}
	
	/**
	 * Enables or disables only the row and its main text; the switch, the button and the other
	 * texts keep their own state.
	 */
	public void makeButtonDisabled(boolean isDisabled) {
		if(isDisabled){
			setEnabled(false);
			mainText.setEnabled(false);
		}else{
			setEnabled(true);
			mainText.setEnabled(true);
		}
	}
	
}
