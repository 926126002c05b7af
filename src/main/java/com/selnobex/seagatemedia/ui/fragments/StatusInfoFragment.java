/*
 * Shows device status (battery level, connected clients as either a detailed list or a plain
 * count, and transfer rate), driven entirely by Bundles passed to onTemplateChanged. A client list
 * in the bundle takes precedence over a client count, and the row views are rebuilt only when the
 * client ids differ from the list shown last. Each time traffic data arrives, a refresh event is
 * posted for three seconds later, and onDestroyView removes any pending post. The advanced button
 * only dispatches a UI event.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.businesscommon.types.ChargingState;
import com.selnobex.seagatemedia.ui.beans.ConnectedClient;
import com.selnobex.seagatemedia.ui.views.ConnectedClientsItemLayout;
import com.selnobex.seagatemedia.ui.views.CustomBatteryBarLayout;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatusInfoFragment extends BaseFragment implements View.OnClickListener
{
    private CustomBatteryBarLayout mBatteryBar;
    private LinearLayout mBatteryBarHolder;
    private LinearLayout mClientsHolder;
    private TextView mClientsNumber;
    private TextView mClientsText;
    private ProgressBar mProgressBar;
    private TextView mTransferRates;
    private Button mAdvancedButton;

    /**
     * The last list rendered, compared with each incoming list by position and id.
     */
    private List<ConnectedClient> mClientsList = new ArrayList<>();
    /**
     * Saved in onCreateView because the battery bar and client rows are inflated later.
     */
    private LayoutInflater mInflater;
    private Handler mRestartRatesHandler;

    /**
     * The last count shown. An incoming count equal to it is ignored, so a count of 0 arriving
     * first changes nothing.
     */
    private int mClientsCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        View v = inflater.inflate(R.layout.status_info_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);

        mRestartRatesHandler = new Handler();
        mProgressBar = rootView.findViewById(R.id.progressbarStart);
        mBatteryBarHolder = rootView.findViewById(R.id.battery_bar_holder);
        mClientsHolder = rootView.findViewById(R.id.clients_holder);
        // Inflated without a parent and added to its holder at the end of this method; it starts
        // at 10 with a null state until battery data arrives.
        mBatteryBar = (CustomBatteryBarLayout) mInflater.inflate(R.layout.custom_battery_bar, null);
        mBatteryBar.setValue(10, null);
        mClientsText = rootView.findViewById(R.id.clients_text);
        mClientsNumber = rootView.findViewById(R.id.clients_number);
        mTransferRates = rootView.findViewById(R.id.transfer_rates);
        mAdvancedButton = rootView.findViewById(R.id.advanced_data_button);
        mAdvancedButton.setOnClickListener(this);
        mBatteryBarHolder.addView(mBatteryBar);

    }

    @Override
    protected void onTemplateChanged(Bundle data)
    {
        super.onTemplateChanged(data);

        // When the list key is present, the count key in the same bundle is not examined.
        if (data.containsKey(getString(R.string.param_connected_client_list)))
        {
            DocumentLists clientsDocument = (DocumentLists) data.getSerializable(getString(R.string.param_connected_client_list));
            // An empty or null list clears and hides the detailed views, but only if they were
            // visible.
            if (clientsDocument.getItems() != null && clientsDocument.getItems().size() > 0)
            {
                if (shouldRefreshClientsList(clientsDocument.getItems()))
                {
                    mClientsList = clientsDocument.getItems();
                    populateClientsList(clientsDocument.getItems());
                    showDetailedClientsLayout();
                }
            }
            else if (mClientsHolder.getVisibility() == View.VISIBLE)
            {
                mClientsHolder.removeAllViewsInLayout();
                mClientsHolder.setVisibility(View.GONE);
                mClientsNumber.setVisibility(View.GONE);
            }
        }
        else if (data.containsKey(getString(R.string.param_connected_client_number)) && mClientsCount != data.getInt(getString(R.string.param_connected_client_number)))
        {
            // This branch runs only when there is no list and the count has changed; for example,
            // stored 2 and received 3 gives the label followed by ": 3.".
            mClientsCount = data.getInt(getString(R.string.param_connected_client_number));
            showClientsNumberLayout();
            mClientsText.setText(getString(R.string.info_connected_clients) + ": " + data.getInt(getString(R.string.param_connected_client_number)) + ".");
        }
        if (data.containsKey("CurrentBatteryStatus") && data.containsKey("BatteryChargedPercentage"))
        {
            // The status int is used as an ordinal into ChargingState.values(), so an out-of-range
            // value throws.
            ChargingState batteryStatus = ChargingState.values()[data.getInt("CurrentBatteryStatus")];
            int chargePercentage = data.getInt("BatteryChargedPercentage");
            mBatteryBar.setValue(chargePercentage, batteryStatus);
            showBatteryLayout();
        }

        if (data.containsKey(getString(R.string.param_info_traffic_data)))
        {
            Long transferRates = data.getLong(getString(R.string.param_info_traffic_data));
            // A rate of zero or less leaves the previous text and visibility as they were, but the
            // refresh below is still scheduled.
            if (transferRates > 0)
            {
                String transferRatesText = MediaUtils2.formatFileSizeWithSpace(transferRates);
                mTransferRates.setText(getString(R.string.info_transfer_rates) + " " + transferRatesText);
                mTransferRates.setVisibility(View.VISIBLE);
            }

            // Posting with this Handler lets onDestroyView cancel the refresh before it dispatches
            // after the view is gone.
            mRestartRatesHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    dispatchUiEvent(BusEvents.UiEvent.UI_INFO_SCREEN_REFRESH_TRANSFER_RATES, null);
                }
            }, 3000);
        }
    }

    /**
     * Returns true when the detailed list is hidden, the sizes differ, or any position has a
     * different id. For example, shown [a, b] and received [b, a] returns true at i = 0, while the
     * same ids in the same order return false even if other client fields changed.
     */
    private boolean shouldRefreshClientsList(List<ConnectedClient> receivedClients)
    {
        if (mClientsHolder.getVisibility() != View.VISIBLE)
        {
            return true;
        }
        else if (receivedClients.size() != mClientsList.size())
        {
            return true;
        }
        else
        {
            for (int i = 0; i < receivedClients.size(); i++)
            {
                if (!receivedClients.get(i).getId().equals(mClientsList.get(i).getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void populateClientsList(Collection<ConnectedClient> clients)
    {
        // Replaces all rows with one inflated item per client, then sets the number to the
        // collection size.
        mClientsHolder.removeAllViewsInLayout();
        for (ConnectedClient connection : clients)
        {
            ConnectedClientsItemLayout item = (ConnectedClientsItemLayout) mInflater.inflate(R.layout.clients_item_layout, null);
            item.setValue(connection);
            mClientsHolder.addView(item);
        }
        mClientsNumber.setText("" + clients.size());
        mClientsText.setText(R.string.info_connected_clients);
    }

    private void showDetailedClientsLayout()
    {
        mProgressBar.setVisibility(View.GONE);
        mClientsHolder.setVisibility(View.VISIBLE);
        mClientsNumber.setVisibility(View.VISIBLE);
        mClientsText.setVisibility(View.VISIBLE);
    }

    private void showClientsNumberLayout()
    {
        // Count-only mode hides the per-client rows and the number, leaving only the text line
        // visible.
        mClientsNumber.setVisibility(View.GONE);
        mClientsText.setVisibility(View.VISIBLE);
        mClientsHolder.removeAllViewsInLayout();
        mClientsHolder.setVisibility(View.GONE);
        mClientsNumber.setVisibility(View.GONE);
    }

    private void showBatteryLayout()
    {
        mProgressBar.setVisibility(View.GONE);
        mBatteryBarHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView()
    {
        // The handler is created in onViewCreated, so it can still be null here.
        if (mRestartRatesHandler != null)
        {
            mRestartRatesHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        // The advanced button is the only view this fragment registers for clicks.
        if (v.getId() == mAdvancedButton.getId())
        {
            dispatchUiEvent(BusEvents.UiEvent.UI_INFO_ADVANCED_BTN_CLICKED, null);
        }
    }
}
