/*
 * Shows one network as a list row with a selection radio, name, lock icon, signal bars and an
 * actions icon. onFinishInflate looks up the child views and makes this row the click listener for
 * the actions icon. setValue fills those views from a ServerInfo, and bind also stores the
 * listener that gets action taps. Outside edit mode, setValue must come after inflation, because
 * it dereferences the child fields.
 */
package com.selnobex.seagatemedia.ui.beans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.businesscommon.types.SecurityType;
import com.selnobex.seagatemedia.ui.views.SignalStrength;
import com.selnobex.seagatemedia.uicommon.args.ServerInfo;

public class NetworkItemLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Receives the ServerInfo of a row whose actions icon was tapped.
     */
    public interface OnNetworkActionListener {

        void onNetworkActionClicked(ServerInfo item);
    }

    private RadioButton radioStatus;

    private TextView networkName;

    private TextView messageView;

    private ImageView securedIcon;

    private SignalStrength signalStrength;

    private ImageView actionsButton;

    private ServerInfo item;

    private NetworkItemLayout.OnNetworkActionListener actionListener;

    public NetworkItemLayout(Context context) {
        super(context);
    }

    public NetworkItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookups are skipped, so the child fields stay null there.
        if (!isInEditMode()) {
            radioStatus = (RadioButton) findViewById(R.id.networkStatus);
            networkName = (TextView) findViewById(R.id.network);
            messageView = (TextView) findViewById(R.id.displayMessage);
            securedIcon = (ImageView) findViewById(R.id.securedNetwork);
            signalStrength = (SignalStrength) findViewById(R.id.connection_state);
            actionsButton = (ImageView) findViewById(R.id.networkActions);

            actionsButton.setOnClickListener(this);
        }
    }

    /**
     * The listener may be null; onClick checks for that before forwarding.
     */
    public void bind(ServerInfo item, OnNetworkActionListener listener) {
        setValue(item);

        actionListener = listener;
    }

    public void setValue(ServerInfo item) {
        this.item = item;

        radioStatus.setChecked(item.isVisible());
        networkName.setText(item.getName());
        messageView.setVisibility(GONE);
        // INVISIBLE hides the lock for OPEN networks but keeps its space, so the row layout
        // doesn't shift.
        securedIcon.setVisibility(item.getCategory() == SecurityType.OPEN ? INVISIBLE : VISIBLE);
        signalStrength.setSignalStrength(item.getSortOrder());
        // The actions icon is shown when the item is hidden or visible, and is otherwise
        // invisible.
        actionsButton.setVisibility(item.isHidden() || item.isVisible() ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.networkActions:
                if (actionListener != null) {
                    // The listener receives this view's tag cast to ServerInfo, so whoever sets up
                    // the row must tag it with a ServerInfo or the cast throws.
                    actionListener.onNetworkActionClicked((ServerInfo) getTag());
                }
                break;
        }
    }
}
