/*
 * A list row that shows a folder icon, a folder name and an on/off switch for a ToggleItem.
 * onFinishInflate finds the child views, and setValue fills them, so setValue must come after
 * inflation.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.args.ToggleItem;

public class CloudFolderItemLayout extends RelativeLayout {

	private ImageView folderIcon;

	private TextView folderName;

	private Switch checked;

	public CloudFolderItemLayout(Context context) {
		super(context);
	}

	public CloudFolderItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CloudFolderItemLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Skipped in the layout editor preview. The switch is made non-clickable and non-focusable
		// so that taps and focus go to the row rather than the switch.
		if (!isInEditMode()) {
			folderName = (TextView) findViewById(R.id.folder_name);
			checked = (Switch) findViewById(R.id.checked);
			checked.setClickable(false);
			checked.setFocusable(false);

			folderIcon = (ImageView) findViewById(R.id.folder_icon);
		}
	}

	public void setValue(ToggleItem item, boolean isSelected) {

		folderIcon.setVisibility(View.VISIBLE);
		folderName.setText(item.getValue());

		// A true isSelected forces the switch on; only when it is false does the item's own flag
		// decide, so the result equals isSelected || item.isSelected().
		checked.setChecked(isSelected ? isSelected : item.isSelected());
	}

}
