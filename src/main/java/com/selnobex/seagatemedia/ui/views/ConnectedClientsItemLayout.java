/*
 * A list row that shows one connected client's name and IP address. onFinishInflate finds the two
 * text views, and setValue, which needs them, writes the client's data into them.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.beans.ConnectedClient;

public class ConnectedClientsItemLayout  extends RelativeLayout {

	TextView mClientName;
	TextView mClientIpAdress;

	public ConnectedClientsItemLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ConnectedClientsItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConnectedClientsItemLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mClientName = (TextView) findViewById(R.id.clientName);
		mClientIpAdress = (TextView) findViewById(R.id.clientIpAdress);
	}

	/**
	 * A null or empty name falls back to a localized placeholder string.
	 */
	public void setValue(ConnectedClient item) {

		CharSequence name = item.getName();
		if(TextUtils.isEmpty(name)){
			name = getResources().getText(R.string.unknow_device);
		}
		mClientName.setText(name);
		mClientIpAdress.setText(item.getIpAddress());

		// Both colors are set on every call, so a reused row that once showed the current device
		// in blue goes back to black for any other client.
		mClientName.setTextColor(item.isCurrentDevice() ? Color.BLUE : Color.BLACK);
		mClientIpAdress.setTextColor(item.isCurrentDevice() ? Color.BLUE : Color.BLACK);
	}
	
}
