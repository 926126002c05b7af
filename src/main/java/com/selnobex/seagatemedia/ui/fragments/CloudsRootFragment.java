/*
 * Shows the available clouds as a list that starts hidden behind a loading indicator. When a
 * template bundle carries the available-clouds key, onTemplateChanged refills the shared clouds
 * list, refreshes the adapter and swaps the indicator for the list. onResume calls
 * businessLayer.j.a() on every resume. A tap shows a non-cancelable progress dialog and passes a
 * callback to businessLayer.l.a(). On the UI thread, that callback either shows a toast or hands
 * the row's a() value to the host activity through CloudListListener, choosing linked or unlinked
 * by b(). Each row carries its entry as a view tag so the click handler can read it back.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.a_2;
import com.selnobex.seagatemedia.e.a.b;
import com.selnobex.seagatemedia.e.c;
import com.selnobex.seagatemedia.network.l;
import com.selnobex.seagatemedia.network.r;
import com.selnobex.seagatemedia.uicommon.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing cloud list on the home.
 * 
 * @see BaseFragment
 */
@SuppressWarnings("unchecked")
public class CloudsRootFragment extends BaseFragment {

    /**
     * Clouds list.
     */
    private List<d> clouds = new ArrayList<d>();

    /**
     * Built in onViewCreated over the same clouds list instance, so onTemplateChanged only has to
     * mutate clouds and notify this adapter.
     */
    private CloudsAdapter cloudsAdapter;

    /**
     * Listener to communicate with its parent activity.
     */
    CloudListListener listener;

    /**
     * Clouds menu list.
     */
    protected ListView cloudsList;

    /**
     * Progress bar shown while menu items are loading.
     */
    private LinearLayout loadingProgress;

    /**
     * Attaching captures the host activity as the click target.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // listener stays null when the activity does not implement CloudListListener. The click
        // path calls it without a check, so the host must implement the interface before any row
        // is tapped.
        if (activity instanceof CloudListListener) {
            listener = (CloudListListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_clouds_root, container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update clouds list.
        a_2 businessLayer = (a_2) c.a(a_2.class);
        // This runs on every resume, not only the first one, so coming back to this screen
        // triggers it again.
        businessLayer.j.a();
    }

    @Override
    protected void onTemplateChanged(Bundle bundle) {
        super.onTemplateChanged(bundle);
        // A bundle without this key leaves the list and the indicator untouched, so the loading
        // indicator stays until clouds arrive.
        if (bundle.containsKey(getString(R.string.param_available_clouds))) {
            b cloudListNode = (b) bundle
                    .getSerializable(getString(R.string.param_available_clouds));
            // Clearing and refilling keeps the list instance the adapter already holds. Assigning
            // a new list to the field would leave the adapter showing the old one.
            clouds.clear();
            clouds.addAll(cloudListNode.a());
            cloudsAdapter.notifyDataSetChanged();
            // The swap happens only after the data is in place, so the list never appears empty
            // ahead of its first content.
            loadingProgress.setVisibility(View.GONE);
            cloudsList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cloudsList = (ListView) getView().findViewById(R.id.cloudsList);
        loadingProgress = (LinearLayout) getView().findViewById(
                R.id.loadingProgress);
        // Stays visible until the first bundle with the available-clouds key arrives.
        loadingProgress.setVisibility(View.VISIBLE);
        cloudsAdapter = new CloudsAdapter(clouds);
        cloudsList.setAdapter(cloudsAdapter);

        cloudsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                // The true argument makes the dialog indeterminate, since the callback gives no
                // progress.
                final ProgressDialog progressDlg = ProgressDialog.show(
                        view.getContext(), null, view.getContext().getText(
                                R.string.loading_items_message), true);
                // Non-cancelable, so the user cannot start another tap while the check is pending.
                // The dialog is dismissed inside the posted runnable.
                progressDlg.setCancelable(false);
                a_2 businessLayer = (a_2) c.a(a_2.class);

                businessLayer.l
                        .a(new r.a_2() {

                            @Override
                            public void onInternetVerified(final l status) {

                                // The callback may arrive after the fragment has been detached.
                                // With no activity, the UI work is skipped. runOnUiThread lets the
                                // callback arrive on any thread while the dialog and toast are
                                // handled on the main one.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                    progressDlg.dismiss();
                                                    // Any status other than INTERNET_AVAILABLE ends with
                                                    // the toast and no listener call.
                                                    if (l.INTERNET_AVAILABLE != status) {
                                                        Toast.makeText(
                                                                view.getContext(),
                                                                R.string.clouds_missing_internet,
                                                                Toast.LENGTH_LONG)
                                                                .show();
                                                    } else {
                                                        // The tag was set in createViewFromResource, so it
                                                        // is the entry shown in the tapped row.
                                                        d cloudInfo = (d) view
                                                                .getTag();
                                                        // b() chooses between the two listener methods. Both
                                                        // receive the same int from a(), which the adapter
                                                        // also uses to pick the icon and title.
                                                        if (cloudInfo.b()) {

                                                            listener.onLinkedCloudSelected(cloudInfo
                                                                    .a());
                                                        } else {

                                                            listener.onUnlinkedCloudSelected(cloudInfo
                                                                    .a());
                                                        }
                                                    }
                                                }
                                            });
                                }

                            }
                        });
            }
        });
    }

    /**
     * Each call inflates a new row and does not reuse convertView.
     */
    private class CloudsAdapter extends com.selnobex.seagatemedia.ui.a.b<d> {

        public CloudsAdapter(List<d> items) {
            super(items);
        }

        @Override
        public View createViewFromResource(int position, View convertView,
                ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            d cloudInfo = (d) getItem(position);
            // Inflating with a null parent means the row's own root layout parameters are not
            // applied.
            View view = inflater.inflate(R.layout.cloud_item, null);

            ((ImageView) view.findViewById(R.id.cloudIcon))
                    .setImageResource(cloudInfo.a() == 0 ? R.drawable.dropbox_folder_thumb
                            : R.drawable.drive_folder_thumb);

            // Any a() other than 0 gets the Google Drive title. For example, 0 gives the Dropbox
            // title and 1 gives Google Drive, matching the icon choice above.
            String cloudName = cloudInfo.a() == 0 ? getString(R.string.dropbox_title)
                    : getString(R.string.google_drive_title);

            // When b() is true, the row text comes from c() and cloudName is not used. Otherwise
            // cloudName fills the sign-in prompt.
            if (cloudInfo.b()) {

                ((TextView) view.findViewById(R.id.cloudName))
                        .setText(String.format(
                                getString(R.string.signed_in),
                                cloudInfo.c()));
            } else {

                ((TextView) view.findViewById(R.id.cloudName))
                        .setText(String.format(
                                getString(R.string.cloud_sign_in_or_create_account),
                                cloudName));
            }
            // The click handler reads this tag back from the tapped view.
            view.setTag(cloudInfo);

            return view;
        }
    }

    /**
     * Public interface to communicate with the cloud list's parent activity.
     */
    public interface CloudListListener {

        /**
         * Called when the user selects a cloud that is already linked.
         * 
         * @param cloudType
         *            -- The selected cloud.
         */
        public void onLinkedCloudSelected(int cloudType);

        /**
         * Called when the user selects a cloud that is not linked yet.
         * 
         * @param cloudType
         *            -- The selected cloud.
         */
        public void onUnlinkedCloudSelected(int cloudType);
    }
}
