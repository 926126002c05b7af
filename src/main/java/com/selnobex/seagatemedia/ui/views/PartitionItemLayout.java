/*
 * Binds a LocalFile2 that describes a storage partition to a row with a thumbnail, a name, info
 * text and a usage bar. onFinishInflate resolves the child views once, and setValue fills them.
 * The name format and thumbnail depend on FirmwareManager.isCumulus(). The bar and info text show
 * only when the partition has a count value.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.uicommon.model.LocalFile2;
import com.selnobex.seagatemedia.uicommon.item.Selectable;

public class PartitionItemLayout extends RelativeLayout implements Selectable {

    private ImageView thumb;
    private TextView partitionName;
    private TextView partitionInfo;
    private ProgressBar graphicInfo;

    public PartitionItemLayout(Context context) {
        super(context);
    }

    public PartitionItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartitionItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        // Bound once after inflation; setValue relies on these being set and is not usable in edit
        // mode.
        thumb = (ImageView) findViewById(R.id.thumbnail);
        partitionName = (TextView) findViewById(R.id.partitionName);
        partitionInfo = (TextView) findViewById(R.id.partitionInfo);
        graphicInfo = (ProgressBar) findViewById(R.id.graphicInfo);
    }

    public void setValue(LocalFile2 partition) {

        if (FirmwareManager.isCumulus()) {
            // The value from getMimeType is the name text; in this branch it is shown as is, while
            // the other branch wraps it in the partition_name format.
            partitionName.setText(partition.getMimeType());
            thumb.setBackgroundResource(R.drawable.partition_folder_thumb);

        } else {
            partitionName.setText(String.format(getResources().getString(R.string.partition_name),
                    partition.getMimeType()));
            thumb.setBackgroundResource(R.drawable.ico_partition_default);
        }

        // There are three cases: a count shows usage details, hidden replaces the thumbnail and
        // hides details, and otherwise only the details are hidden. The hidden thumbnail overrides
        // the one chosen above, so this check must come after it.
        if (partition.hasCountValue()) {

            graphicInfo.setVisibility(View.VISIBLE);
            partitionInfo.setVisibility(View.VISIBLE);

            // The count is used directly as bar progress, measured against the bar's maximum.
            graphicInfo.setProgress(partition.getCount());

            String modifiedText = partition.getModifiedText();
            String sizeText = partition.getSizeText();
            // The partition_info format takes the modified text first and the size text second.
            partitionInfo.setText(String.format(getResources().getString(R.string.partition_info),
                    modifiedText, sizeText));
        } else if (partition.isHidden()) {
            thumb.setBackgroundResource(R.drawable.shared_folder_thumb);
            graphicInfo.setVisibility(View.GONE);
            partitionInfo.setVisibility(View.GONE);
        } else {
            graphicInfo.setVisibility(View.GONE);
            partitionInfo.setVisibility(View.GONE);
        }

    }

    @Override
    public void selectItem() {
    }

}
