/*
 * Shows a root list of remote access services and opens a detail fragment for the chosen one in
 * the same container. The root fragment reports a choice through the two listener callbacks. Both
 * open the fragment for position 0 or 1, add that step to the back stack and set its title. When
 * the back stack changes and the root fragment is shown again, the screen title and menu are
 * reset. A help item opens the remote access help topic.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.enums.HelpTopic;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.fragments.BaseFragment;
import com.selnobex.seagatemedia.ui.fragments.CumulusRemoteAccessFragment;
import com.selnobex.seagatemedia.ui.fragments.RemoteAccessRootFragment;
import com.selnobex.seagatemedia.ui.fragments.TappinRemoteAccessFragment;

public class RemoteAccessActivity
        extends BaseActivity
        implements RemoteAccessRootFragment.RemoteAccessListListener,
                   FragmentManager.OnBackStackChangedListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityStack here and removed in onDestroy.
        ActivityStack.addActivity(this);

        // Setup screen layout
        setContentView(R.layout.activity_remote_access);
        getSupportActionBar().setTitle(getText(R.string.cirrus_remote_access).toString());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Registered so that popping back to the root fragment restores the title in
        // onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Setup main content fragment
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.remoteAccessFragment, new RemoteAccessRootFragment())
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar

        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the whole screen even while a detail fragment is on the back stack; items
        // not handled here go to the superclass.
        switch (id) {
            case android.R.id.home:

                finish();
                return true;

            case R.id.action_help:
                HelpActivity.openHelpActivity(HelpTopic.ACCESS_REMOTE, this, false);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLinkedRemoteAccessSelected(int item) {
        openRemoteAccessServiceFragment(item);
    }

    @Override
    public void onUnlinkedRemoteAccessSelected(int item) {
        openRemoteAccessServiceFragment(item);
    }

    /**
     * Only positions 0 and 1 open a fragment; any other value changes nothing, including the title
     * and menu.
     */
    private void openRemoteAccessServiceFragment(int item) {
        BaseFragment fragment = null;
        switch (item) {
            case 0:
                fragment = new TappinRemoteAccessFragment();
                break;
            case 1:
                fragment = new CumulusRemoteAccessFragment();
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.remoteAccessFragment, fragment)
                    .addToBackStack(null)
                    .commit();
            // Position 0 takes the first product-name string and position 1 the second; the menu
            // is then rebuilt for the new fragment.
            getSupportActionBar().setTitle(getString(item == 0 ? R.string.product_name_cirrus : R.string.product_name_cumulus));
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onBackStackChanged() {
        // Only the root fragment resets the title here; detail titles are set when the fragment is
        // opened.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remoteAccessFragment);
        if (fragment instanceof RemoteAccessRootFragment) {
            getSupportActionBar().setTitle(getText(R.string.cirrus_remote_access));
            invalidateOptionsMenu();
        }
    }
}
