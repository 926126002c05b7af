/*
 * Creates and binds rows for device partitions held as LocalFile2 entries. Only
 * DEVICE_PARTITION_ITEM produces a holder. That holder wraps a PartitionItemLayout inflated for
 * the current ViewMode and wired to the base class's click and long-click listeners. Binding reads
 * the entry straight into a LocalFile2, so unlike the sibling views no cast is applied before the
 * entry reaches the layout.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.PartitionItemLayout;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.LocalFile2;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class PartitionsDataView extends AbstractDataView<LocalFile2> {

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
            int viewType, ViewMode viewMode) {
        // spanCount is not used when creating partition rows, so -1 only fills the parameter.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
            ViewMode viewMode, int spanCount) {
        GenericViewHolder holder = null;
        // viewType must be a valid ItemType ordinal, or the array lookup throws.
        BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewType];
        switch (type) {
        case DEVICE_PARTITION_ITEM:
            PartitionItemLayout itemLayout = (PartitionItemLayout) inflater.inflate(
                    LayoutResolver.partitionItemLayout(viewMode), parent, false);
            itemLayout.setOnClickListener(onItemClickListener);
            itemLayout.setOnLongClickListener(onItemLongClickedListener);
            holder = new GenericViewHolder(itemLayout);
            break;
        // Other types give a null holder, so the adapter must report only partition items here.
        default:
            break;
        }

        return holder;
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<LocalFile2>.DataAdapter adapter,
            GenericViewHolder holder, int position) {
        LocalFile2 data = adapter.getItem(position);
        if (data != null) {
            holder.setData(data, dataDisplayType);
            // Guards against holders whose view is not a partition row; those holders get only
            // setData.
            if (holder.getHolderView() instanceof PartitionItemLayout) {
                ((PartitionItemLayout) holder.getHolderView()).setValue(data);
            }
        }
    }

    public PartitionsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartitionsDataView(Context context) {
        super(context);
    }
}
