/*
 * Lets the user choose a destination folder, either in remote content or on local device storage,
 * and returns it in EXTRA_PICKER_DESTINATION. The PICK_FROM extra, read into currentSource,
 * decides which content fragment onCreate sets through setContentFragment; both launchers use
 * request code 200. On the remote side, Paste returns the RemoteContentFragment's current URL. On
 * the local side, Select runs updateDownloadLocation, which returns the path only if it lies under
 * a known storage root and is writable. Up always cancels with RESULT_CANCELED, and menu items
 * follow the current mDataFragment.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.SecondaryStorageDetector;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.DevicePartitionsFragment;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.ui.fragments.RemoteContentFragment;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.ContentLocation;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderPickerActivity extends NavigationActivity {

    /**
     * Values for PICK_FROM; any other value, or none, leaves onCreate with -1 and no content
     * fragment.
     */
    public static final int SOURCE_REMOTE_CONTENT = 1;
    public static final int SOURCE_LOCAL_CONTENT = 2;
    /**
     * Result extra holding the chosen remote URL or local path; after Paste from a non-remote
     * fragment it holds an empty string.
     */
    public static final String EXTRA_PICKER_DESTINATION = "picker_destination";
    private static final String PICK_FROM = "pick_from";
    private static final String PARENT_ACTIVITY_TITLE = "parent_title";
    /**
     * Set once in onCreate from PICK_FROM; onPrepareOptionsMenu reads it to show Select only for
     * local content.
     */
    private int currentSource;

    /**
     * Carries only PICK_FROM, so for SOURCE_REMOTE_CONTENT onCreate finds no fragment arguments
     * and sets no content fragment; local content needs nothing more.
     */
    public static void show(Activity context, int showContent) {

        Intent intent = new Intent(context, FolderPickerActivity.class);
        intent.putExtra(PICK_FROM, showContent);
        context.startActivityForResult(intent, 200);
    }

    /**
     * Started from the fragment, so the result goes to that fragment's onActivityResult with
     * request code 200; the parent activity title is passed along as the picker's title.
     */
    public static void showFromDataFragment(DataFragment parentFragment, int showContent) {
        Intent intent = new Intent(parentFragment.getActivity(), FolderPickerActivity.class);
        intent.putExtra(PICK_FROM, showContent);
        intent.putExtra(PARENT_ACTIVITY_TITLE, parentFragment.getActivity().getTitle());
        if (parentFragment instanceof RemoteContentFragment) {
            // The parent fragment's payload bundle becomes the base of the intent extras.
            Bundle payLoad = parentFragment.getPayload();
            ContentArguments.RemoteContentArguments arguments;
            // In show-all advanced search the picker starts at the first content location held by
            // appState. With none, id and url stay empty strings.
            if (parentFragment.isAdvanceSearchMode() && parentFragment.isSearchShowAllMode()) {
                BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                List<ContentLocation> groupedFiles =
                        businessManager.appState.getContentLocations();

                String id = "";
                String url = "";
                if (groupedFiles != null && groupedFiles.size() > 0) {
                    id = groupedFiles.get(0).getId();
                    url = groupedFiles.get(0).getPathUrl();
                }
                arguments = new ContentArguments.RemoteContentArguments();
                // These fresh arguments still pass through the second resolveArgumentParams call
                // below, which keeps their id and path.
                arguments = RemoteContentFragment.resolveArgumentParams(arguments, id, url,
                        SearchScope.ALL, true, null, null, null);
            } else {
                // Otherwise the parent's own current arguments are used; if there are none, the
                // payload is not copied into the intent.
                arguments =
                        (ContentArguments.RemoteContentArguments) payLoad
                                .getSerializable(parentFragment
                                        .getString(R.string.param_data_fragment_argument));
            }
            if (arguments != null) {
                // Whichever branch produced them, the arguments are resolved again with
                // SearchScope.ALL, the true flag and disable_data_cache_arg, keeping the parent's
                // id, path url, path stack and navigation nodes.
                arguments =
                        RemoteContentFragment.resolveArgumentParams(arguments, arguments.id,
                                arguments.pathUrl, SearchScope.ALL, true,
                                "disable_data_cache_arg", arguments.pathStack,
                                arguments.navigationNodes);
                payLoad.putSerializable(parentFragment
                        .getString(R.string.param_data_fragment_argument), arguments);
                // Copies every entry of the payload, now holding the resolved arguments, into the
                // intent.
                intent.putExtras(payLoad);
            }
        }
        parentFragment.startActivityForResult(intent, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_layout);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Defaults to -1 when the extra is missing, which matches neither source.
        currentSource = getIntent().getIntExtra(PICK_FROM, -1);

        if (currentSource == SOURCE_REMOTE_CONTENT) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // mTitle comes from the parent title extra and is null when the picker was started
                // through show.
                mTitle = bundle.getString(PARENT_ACTIVITY_TITLE);
                // Only on first creation; on recreation the fragment manager restores the content
                // fragment itself.
                if (savedInstanceState == null) {
                    ContentArguments.RemoteContentArguments arguments =
                            (ContentArguments.RemoteContentArguments) bundle
                                    .getSerializable(getString(R.string.param_data_fragment_argument));
                    if (arguments != null) {
                        // Repeats the resolution done in showFromDataFragment before the arguments
                        // go into the fragment's bundle.
                        arguments =
                                RemoteContentFragment
                                        .resolveArgumentParams(arguments, arguments.id,
                                                arguments.pathUrl, SearchScope.ALL, true,
                                                "disable_data_cache_arg",
                                                arguments.pathStack, arguments.navigationNodes);
                        bundle.putSerializable(getString(R.string.param_data_fragment_argument),
                                arguments);
                        setContentFragment(RemoteContentFragment.newInstance(bundle));
                    }
                }
            }
            // The hint toast is shown on first creation even when no remote fragment could be set.
            if (savedInstanceState == null) {
                Toast.makeText(this, getText(R.string.select_destination_folder),
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else if (currentSource == SOURCE_LOCAL_CONTENT) {
            // The title names the device model from Build.MODEL.
            setTitle(String.format(getString(R.string.menufrag_on), Build.MODEL));

            // Determine external storage location, if one is available.
            String externalPath = "";
            String secondaryPath = "";
            String firstExistingPath = "";
            List<File> storageLocations = new ArrayList<>();

            // Collects up to two storage roots, external first and then secondary; each path stays
            // an empty string when that storage is missing.
            if (SecondaryStorageDetector.isExternalStorageAvailable()) {
                File externalRoot =
                        SecondaryStorageDetector.getExternalStorageDirectory();
                externalPath = externalRoot.toString();
                storageLocations.add(externalRoot);
            }

            if (SecondaryStorageDetector.isSecondaryStorageAvailable()) {
                File usbRoot = SecondaryStorageDetector.getSecondaryStorageDirectory();
                secondaryPath = usbRoot.toString();
                storageLocations.add(usbRoot);
            }

            boolean secondaryStorageFirst = false;

            if (savedInstanceState == null) {
                // Choosing the start folder: with both roots present the external one wins and
                // goes through findFirstExistingDirectory, and the secondary branch runs only if
                // the external path string is empty. With one root, its path is used as is; with
                // none, the path stays empty.
                if (storageLocations.size() > 1) {
                    if (!TextUtils.isEmpty(externalPath)) {
                        firstExistingPath =
                                MediaUtils2.findFirstExistingDirectory(externalPath);
                        secondaryStorageFirst = false;
                    } else if (!TextUtils.isEmpty(secondaryPath)) {
                        firstExistingPath =
                                MediaUtils2.findFirstExistingDirectory(secondaryPath);
                        secondaryStorageFirst = true;
                    }
                } else if (storageLocations.size() == 1) {
                    firstExistingPath = storageLocations.get(0).toString();
                }

                ContentArguments.LocalContentArguments
                        arguments = new ContentArguments.LocalContentArguments();

                // secondaryStorageFirst is passed along and is true only when the secondary branch
                // above chose the start folder.
                arguments = LocalContentFragment
                        .resolveArgumentParams(arguments, firstExistingPath, true,
                                "disable_data_cache_arg", secondaryStorageFirst);
                Bundle bundle = new Bundle();
                bundle.putSerializable(getString(R.string.param_data_fragment_argument), arguments);
                setContentFragment(LocalContentFragment.newInstance(bundle));
            }

            // No toast is shown when no storage root gave a start folder.
            if (savedInstanceState == null && !firstExistingPath.isEmpty()) {
                Toast.makeText(this, R.string.select_folder, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.folderpicker_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The base result is ignored and true is returned, so the menu is always displayed.
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.action_view_grid).setVisible(showGridViewAction());
        menu.findItem(R.id.action_view_list).setVisible(showListViewAction());
        menu.findItem(R.id.action_paste).setVisible(showPasteAction());
        // Select exists only for local content; remote picking uses Paste instead.
        menu.findItem(R.id.action_select).setVisible(currentSource == SOURCE_LOCAL_CONTENT);

        return true;
    }

    /**
     * List option should only be displayed in Grid mode.
     *
     * @return true if list option should be displayed.
     */
    private boolean showListViewAction() {
        return mDataFragment != null
                && mDataFragment.supportsListAndGrid()
                && mDataFragment.getCurrentDisplayType() == ViewMode.GRID;
    }

    /**
     * Grid option should only be displayed in List mode.
     *
     * @return true if grid option should be displayed.
     */
    private boolean showGridViewAction() {
        return mDataFragment != null
                && mDataFragment.supportsListAndGrid()
                && mDataFragment.getCurrentDisplayType() == ViewMode.LIST;
    }


    /**
     * Check if the "Paste" action should be displayed.
     *
     * @return true if the paste action should be displayed.
     */
    private boolean showPasteAction() {
        // Assume Paste is disabled unless the available fragment explicitly enable it.
        return mDataFragment instanceof RemoteContentFragment
                && !((RemoteContentFragment) mDataFragment).isPasteActionDisabled();
    }

    @Override
    public void onChildFragmentRequested(DataFragment parentFragment, FileEntry model) {
        // After the base class navigates into the child folder, the hint to pick a destination is
        // repeated.
        super.onChildFragmentRequested(parentFragment, model);
        Toast.makeText(this, getText(R.string.select_destination_folder), Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();

        // When a back-stack change leaves the partitions list current, the menu is rebuilt and the
        // title reset.
        if (mDataFragment instanceof DevicePartitionsFragment) {
            invalidateOptionsMenu();
            setTitle(getText(R.string.select_destination));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Both view actions toggle; only the one for the other mode is visible, per
            // showListViewAction and showGridViewAction.
            case R.id.action_view_list:
            case R.id.action_view_grid:
                toggleListGrid();
                return true;
            case android.R.id.home:
                // Up cancels without a destination.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            case R.id.action_select:
                updateDownloadLocation();
                return true;
            case R.id.action_paste:
                // With a fragment, the result is OK with the remote fragment's current URL, or an
                // empty string for any other fragment; without one, the activity finishes with no
                // result set, so the caller sees RESULT_CANCELED.
                if (mDataFragment != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(EXTRA_PICKER_DESTINATION,
                            mDataFragment instanceof RemoteContentFragment
                                    ? ((RemoteContentFragment) mDataFragment)
                                    .getCurrentUrl()
                                    : "");
                    setResult(RESULT_OK, resultIntent);
                }
                finish();

                return true;
            default:
                // Unhandled items return false without reaching the base class.
                return false;
        }
    }

    /**
     * Returns the selected local folder to the caller if it lies on a known storage and is
     * writable; otherwise shows a Toast describing the error.
     */
    public void updateDownloadLocation() {
        // Only a LocalContentFragment supplies a path; for any other fragment, or an empty path,
        // the method does nothing, not even a toast.
        String currentPath = "";

        if (mDataFragment instanceof LocalContentFragment) {
            currentPath = mDataFragment != null
                    ? ((LocalContentFragment) mDataFragment).getCurrentUrl() : null;
        }

        if (!TextUtils.isEmpty(currentPath)) {
            File currentRoot = new File(currentPath);
            String externalPath = "";
            String secondaryPath = "";
            if (SecondaryStorageDetector.isExternalStorageAvailable()) {
                externalPath =
                        SecondaryStorageDetector.getExternalStorageDirectory().toString();
            }

            if (SecondaryStorageDetector.isSecondaryStorageAvailable()) {
                secondaryPath = SecondaryStorageDetector.getSecondaryStorageDirectory().toString();
            }

            // If the browsed folder is exactly the start folder that findFirstExistingDirectory
            // gives for a root, as chosen in onCreate, the root itself becomes the candidate for
            // the checks below and for the returned path.
            if (currentPath.equals(MediaUtils2.findFirstExistingDirectory(externalPath))) {
                currentRoot = new File(externalPath);
                currentPath = externalPath;
            } else if (currentPath.equals(MediaUtils2.findFirstExistingDirectory(secondaryPath))) {
                currentRoot = new File(secondaryPath);
                currentPath = secondaryPath;
            }

            // The path must start with a non-empty root, since startsWith with an empty string
            // matches every path, and the directory must be writable. For example, with an
            // external root of /storage/a, the path /storage/a/Music passes the prefix test and is
            // returned if writable.
            if ((!TextUtils.isEmpty(externalPath) && currentPath.startsWith(externalPath)
                    || !TextUtils.isEmpty(secondaryPath) && currentPath.startsWith(secondaryPath))
                    && SecondaryStorageDetector
                    .isWritableDirectory(currentRoot.getAbsolutePath())) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_PICKER_DESTINATION, currentPath);
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                // Covers both a path outside every known root and a directory that is not
                // writable.
                Toast.makeText(this, R.string.location_not_writable, Toast
                        .LENGTH_LONG).show();
            }
        }
    }

}
