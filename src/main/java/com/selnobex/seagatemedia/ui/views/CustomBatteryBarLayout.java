/*
 * A battery gauge made of a colored bar whose width follows the charge percent, a percent label
 * and a status line. onFinishInflate finds the three child views. setValue clamps the value,
 * resizes and colors the bar, and rebuilds both texts, so it must be called after inflation.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.businesscommon.types.ChargingState;
import com.selnobex.seagatemedia.data.AppConstants;

public class CustomBatteryBarLayout extends RelativeLayout{

	private TextView mBatteryStatusText;
	private TextView mBatteryStatusPercent;
	private LinearLayout mBatteryValue;
    private int mValue = 0;
	private ChargingState mStatus;
	/**
	 * ARGB bar colors: red for low charge, orange for middle, green above; setValue picks one.
	 */
	private static int RED_COLOR = 0xFFFF0000;
	private static int WARN_COLOR = 0xFFFFA500;
	private static int SAFE_COLOR = 0xFF0CB339;
	
	public CustomBatteryBarLayout(Context context) {
		super(context);
	}
	
	public CustomBatteryBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomBatteryBarLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mBatteryStatusText = (TextView) findViewById(R.id.battery_status);
		mBatteryStatusPercent = (TextView) findViewById(R.id.battery_percent);
		mBatteryValue = (LinearLayout) findViewById(R.id.battery_value);

	}

	public void setValue(int value, ChargingState status) {
		
		// Clamps to the range 0..100; for example 130 becomes 100 and -5 becomes 0.
		if(value < 0){
			value = 0;
		}else if (value > 100){
			value = 100;
		}
		mValue = value;
		// A width of 0 with weight mValue lets the parent LinearLayout size the bar by weight; how
		// that turns into a share of the row depends on the parent's weightSum or sibling weights.
		LinearLayout.LayoutParams layoutParams = 
    			new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, mValue);	
		mBatteryValue.setLayoutParams(layoutParams);
		// AppConstants.retryCount and AppConstants.pageSize serve as the percent limits: a value
		// at or below the first is red, at or below the second orange, otherwise green.
		if(mValue <= AppConstants.retryCount)
			mBatteryValue.setBackgroundColor(RED_COLOR);
		else if(mValue <= AppConstants.pageSize)
			mBatteryValue.setBackgroundColor(WARN_COLOR);
		else mBatteryValue.setBackgroundColor(SAFE_COLOR);

        mBatteryStatusPercent.setText(mValue+"%");
		
        mStatus = status;
		Resources resources = getResources();
		// A null status and NOT_SET both show the label without a state word. CHARGING and
		// DISCHARGING add a space and the matching word. Any other non-null state leaves the
		// previous text in place.
		if(mStatus != null){
			if (mStatus == ChargingState.CHARGING) {
				mBatteryStatusText.setText(resources.getString(R.string.battery_status_text)
						+ " " 
						+ resources.getString(R.string.battery_status_charging));
				
			} else if (mStatus == ChargingState.DISCHARGING) { 
				mBatteryStatusText.setText(resources.getString(R.string.battery_status_text)
						+ " " 
						+ resources.getString(R.string.battery_status_discharging));
				
			} else if (mStatus == ChargingState.NOT_SET) { 
				mBatteryStatusText.setText(resources.getString(R.string.battery_status_text));
				
			}
		}else
			mBatteryStatusText.setText(resources.getString(R.string.battery_status_text));
		
	
					
	}

		
}
