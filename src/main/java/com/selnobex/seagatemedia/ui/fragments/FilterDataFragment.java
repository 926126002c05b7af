/*
 * Shows a two-level filter picker for one content type: a list of filter categories and, after a
 * category is tapped, a selectable list of that category's values. Loading is requested by
 * dispatching UI events carrying bundles built by getDataArguments, and results come back through
 * onTemplateChanged, which hands them to the categories list or the details list depending on the
 * bundle keys and the current screen state. While a category is open, its selections live in
 * selectedParentItems and are synced into alreadyActiveCategories. That list is seeded from the
 * fragment arguments and sent with every details request. Going back through handleBackButton
 * merges the selections first and only then clears the per-category state.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.util.MediaGroup;
import com.selnobex.seagatemedia.util.MediaCategoryMapper;
import com.selnobex.seagatemedia.util.ScrollPosition;
import com.selnobex.seagatemedia.util.LayoutPositionUtils;
import com.selnobex.seagatemedia.util.MediaItem;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.ui.views.NumbersInfoLayout;
import com.selnobex.seagatemedia.ui.views.dataview.FilterCategoryDataView;
import com.selnobex.seagatemedia.ui.views.dataview.FilterCategoryDetailsDataView;
import com.selnobex.seagatemedia.ui.views.dataview.FiltersAbstractDataView;
import com.selnobex.seagatemedia.ui.enums.MetadataFilter;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.Direction;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterDataFragment extends BaseFragment {

	public static final String TAG = FilterDataFragment.class.getSimpleName();
	/**
	 * Both locks are static, so they are shared by every instance of this fragment. ACTIVE_LOCK
	 * guards merges into alreadyActiveCategories and SELECTIONS_LOCK guards selectedParentItems.
	 * updateActiveCategories takes ACTIVE_LOCK and then SELECTIONS_LOCK, so keep that order if
	 * both are needed.
	 */
	private static final Object ACTIVE_LOCK = new Object();
	private static final Object SELECTIONS_LOCK = new Object();
	private FilterCategoryDataView categoryDataView;
	private FilterCategoryDetailsDataView categoryDetailsDataView;
	protected LinearLayout categoryContainer;
	private LinearLayout categoryDetailsContainer;
	private NumbersInfoLayout numbersInfo;
	protected LinearLayout initialLoading;
	protected LinearLayout noContentMessage;
	private LinearLayout loadingMoreData;
	@RuntimeMarker
	private ContentListType currentDataType;
	@RuntimeMarker
	private boolean isShowingCategoryDetails;
	@RuntimeMarker
	private MediaGroup parentFilterCategory;
	@RuntimeMarker
	private ArrayList<MediaItem> selectedParentItems = new ArrayList<>();
	@RuntimeMarker
	private List<MediaGroup> alreadyActiveCategories = new ArrayList<>();
	/**
	 * False means the next load request is an initial one; it becomes true when there is saved
	 * state or when onResume finds items already shown.
	 */
	private boolean wasRestored;
	@RuntimeMarker
	private Parcelable mRestoreCategoryDataView;
	@RuntimeMarker
	private Parcelable mRestoreCategoryDetailsDataView;

	public ContentListType getDataType() {
		return currentDataType;
	}

	@Override
	public String getFragmentTAG() {
		// Appends the data type so fragments for different types get distinct tags; a null type is
		// appended as the text "null".
		String tag = super.getFragmentTAG() + getDataType();
		return tag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_filter, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		categoryContainer = (LinearLayout) view.findViewById(R.id.categoriesContainer);
		categoryDetailsContainer = (LinearLayout) view.findViewById(R.id.categoryDetailsContainer);
		numbersInfo = (NumbersInfoLayout) getView().findViewById(R.id.numbersInfo);
		initialLoading = (LinearLayout) getView().findViewById(R.id.initialLoadingProgress);
		loadingMoreData = (LinearLayout) getView().findViewById(R.id.loadingMoreData);
		noContentMessage = (LinearLayout) getView().findViewById(R.id.noContentMessage);
		// Arguments are read only when there is no saved state, so default categories are added to
		// alreadyActiveCategories on first creation only.
		wasRestored = savedInstanceState != null;
		if (!wasRestored) {
			Bundle bundle = getArguments();
			String currentDataTypeKey = getString(R.string.param_current_data_type);
			String filtersArgumentKey = getString(R.string.param_current_data_filters);
			if (bundle != null) {
				if (bundle.containsKey(currentDataTypeKey)) {
					// A missing value defaults to -1 and gives a null type; any other value is
					// used as an ordinal into ContentListType.values(), so an out-of-range value
					// throws.
					int currentDataTypeIdex = bundle.getInt(currentDataTypeKey, -1);
					currentDataType = currentDataTypeIdex != -1 ? ContentListType.values() [currentDataTypeIdex] : null;
				}
				if (bundle.containsKey(filtersArgumentKey)) {
					Serializable defaultDataListsWrapper = bundle.getSerializable(filtersArgumentKey);
					if (defaultDataListsWrapper != null) {
						List<MediaGroup> defaultCategories = ((DocumentLists) defaultDataListsWrapper).getItems();
						if (defaultCategories != null && defaultCategories.size() > 0) {
							alreadyActiveCategories.addAll(defaultCategories);
						}
					}
				}
			}
		}
		// Reopens the details list when the state says a category was open, and restores that
		// category's name as the title.
		if (isShowingCategoryDetails && parentFilterCategory != null) {
			categoryContainer.setVisibility(View.GONE);
			categoryDetailsContainer.setVisibility(View.VISIBLE);
			renderCategoryDetailsDataView(parentFilterCategory);
			getActivity().setTitle(parentFilterCategory.getName());
		} else {
			categoryDetailsContainer.setVisibility(View.GONE);
			categoryContainer.setVisibility(View.VISIBLE);
		}
		// The categories list is rendered in both branches, so it already exists behind the
		// details list when back is pressed.
		renderCategoryDataView();
		updateOptionsMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the fragment as restored when the visible list already has items, so later load
		// requests use the current-data event instead of the initial one.
		if (isShowingCategoryDetails) {
			if (categoryDetailsDataView != null) {
				if (categoryDetailsDataView.hasDisplayableItems()) {
					wasRestored = true;
				}
			}
		} else {
			if (categoryDataView != null) {
				if (categoryDataView.hasDisplayableItems()) {
					wasRestored = true;
				}
			}
		}
	}

	/**
	 * Rebuilds the categories list from scratch: takes the old view's scroll position, replaces
	 * the container's only child with a new view and listener, and applies any saved layout state
	 * once.
	 */
	private void renderCategoryDataView() {
		ScrollPosition scrollPosition = null;
		if (categoryDataView != null && categoryDataView.getRecycleViewLayoutManager() != null) {
			scrollPosition = LayoutPositionUtils.captureScrollPosition(
					categoryDataView.getRecycleViewLayoutManager(),
					0,
					false);
		}
		// Clearing first keeps exactly one list inside the container.
		categoryContainer.removeAllViews();
		categoryDataView = new FilterCategoryDataView(getActivity());
		categoryDataView.setAllowsSelectingItems(false);
		categoryDataView.setListener(new CategoryDataEventListener());
		categoryDataView.setSelectionWithoutActionModeEnabled(false);
		categoryDataView.setItemPosition(scrollPosition);
		categoryDataView.setupCategory(ViewMode.LIST);
		if (mRestoreCategoryDataView != null) {
			categoryDataView.stateToRestore(mRestoreCategoryDataView);
			mRestoreCategoryDataView = null;
		}
		categoryContainer.addView(categoryDataView);
	}

	/**
	 * Same rebuild as renderCategoryDetailsDataView's sibling, but for one category's values with
	 * selection enabled. The parent is set before setup, and selectedParentItems is applied after
	 * the view is attached so earlier selections show again.
	 */
	private void renderCategoryDetailsDataView(MediaGroup category) {
		ScrollPosition scrollPosition = null;
		if (categoryDetailsDataView != null && categoryDetailsDataView.getRecycleViewLayoutManager() != null) {
			scrollPosition = LayoutPositionUtils.captureScrollPosition(
					categoryDetailsDataView.getRecycleViewLayoutManager(),
					0,
					false);
		}
		categoryDetailsContainer.removeAllViews();
		categoryDetailsDataView = new FilterCategoryDetailsDataView(getActivity());
		categoryDetailsDataView.setParentCategory(category);
		categoryDetailsDataView.setAllowsSelectingItems(true);
		categoryDetailsDataView.setListener(new CategoryDetailsDataEventListener());
		categoryDetailsDataView.setSelectionWithoutActionModeEnabled(true);
		categoryDetailsDataView.setItemPosition(scrollPosition);
		categoryDetailsDataView.setupCategoryDetails(ViewMode.LIST);
		if (mRestoreCategoryDetailsDataView != null) {
			categoryDetailsDataView.stateToRestore(mRestoreCategoryDetailsDataView);
			mRestoreCategoryDetailsDataView = null;
		}
		categoryDetailsContainer.addView(categoryDetailsDataView);
		categoryDetailsDataView.setSelectedItems(selectedParentItems);
	}

	public boolean isShowingCategoryDetails() {
		return isShowingCategoryDetails;
	}

	/**
	 * Returns true only when it handled back by leaving the details list. updateActiveCategories
	 * must run before resetCategoryDetailsParams, because the reset clears selectedParentItems and
	 * parentFilterCategory, which the merge reads.
	 */
	public boolean handleBackButton() {
		boolean ret = false;
		if (isShowingCategoryDetails && categoryDetailsContainer.getVisibility() == View.VISIBLE) {
			getActivity().setTitle(R.string.action_filter_by);
			isShowingCategoryDetails = false;
			categoryDetailsContainer.setVisibility(View.GONE);
			categoryContainer.setVisibility(View.VISIBLE);
			updateActiveCategories();
			resetCategoryDetailsParams();
			if (categoryDataView != null) {
				// Sets up the categories list again so it can reflect the merged selections.
				categoryDataView.setupCategory(ViewMode.LIST);
			}
			updateOptionsMenu();
			ret = true;
		}
		return ret;
	}

	/**
	 * Copies the details view's selection into selectedParentItems and syncs the open category's
	 * entry in alreadyActiveCategories, found through indexOf and so through MediaGroup equality.
	 * With 3 values selected and the category at index 1, that entry gets those 3; with 0
	 * selected, the entry is removed. A category not yet in the list is not added here.
	 */
	public void saveSelectionsForPersistence() {
		synchronized (SELECTIONS_LOCK) {
			if (isShowingCategoryDetails
					&& categoryDetailsDataView != null
					&& parentFilterCategory != null) {
				selectedParentItems.clear();
				selectedParentItems.addAll(categoryDetailsDataView.getSelectedItems());
				int selectedCategoryIndex = alreadyActiveCategories
						.indexOf(parentFilterCategory);
				if (selectedParentItems.size() == 0) {
					if (selectedCategoryIndex != -1) {
						alreadyActiveCategories.remove(selectedCategoryIndex);
					}
				} else {
					if (selectedCategoryIndex != -1) {
						alreadyActiveCategories.get(selectedCategoryIndex)
								.setItems(selectedParentItems);
					}
				}
			}
		}
	}

	/**
	 * After syncing, a non-empty selection is written to the matching active category, matched by
	 * its UI category key. If contains finds no equal entry, a new MediaGroup built from the
	 * parent's name and UI category is appended instead. Nothing happens when no details view or
	 * open category exists.
	 */
	public void updateActiveCategories() {
		if (categoryDetailsDataView != null && parentFilterCategory != null) {
			synchronized (ACTIVE_LOCK) {
				saveSelectionsForPersistence();
				if (selectedParentItems.size() > 0) {
					boolean exists = alreadyActiveCategories.contains(parentFilterCategory);
					if (exists) {
						for (MediaGroup category : alreadyActiveCategories) {
							if (category.getUiCategory().getKey()
									.equals(parentFilterCategory.getUiCategory().getKey())) {
								category.setItems(selectedParentItems);
								break;
							}
						}
					} else {
						MediaGroup mediaCategory = new MediaGroup(
								parentFilterCategory.getName(),
								parentFilterCategory.getUiCategory());
						mediaCategory.setItems(selectedParentItems);
						alreadyActiveCategories.add(mediaCategory);
					}
				}
			}
		}
	}

	/**
	 * Drops the selection state of the category being left; called by handleBackButton after the
	 * merge.
	 */
	private void resetCategoryDetailsParams() {
		synchronized (SELECTIONS_LOCK) {
			selectedParentItems.clear();
		}
		categoryDetailsDataView.clearAllSelectedItemsForCategory(true);
		parentFilterCategory = null;
	}

	/**
	 * Layout states and selections are captured before super, so the details selection is synced
	 * into alreadyActiveCategories along with the scroll state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (categoryDataView != null) {
			mRestoreCategoryDataView = categoryDataView
					.getRecycleViewLayoutManager().onSaveInstanceState();
		}
		if (categoryDetailsDataView != null) {
			saveSelectionsForPersistence();
			mRestoreCategoryDetailsDataView = categoryDetailsDataView
					.getRecycleViewLayoutManager().onSaveInstanceState();
		}
		super.onSaveInstanceState(outState);
	}

	private void updateOptionsMenu() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Decides whether load requests send the initial-data event or the current-data event.
	 */
	public boolean isLoadingInitialData() {
		return !wasRestored;
	}

	/**
	 * Returns a new list holding the displayed categories whose item list is non-empty; it is
	 * empty when no categories view exists.
	 */
	public List<MediaGroup> getCurrentCategoriesWithFilters() {
    	List<MediaGroup> categoriesWithSelections = new ArrayList<MediaGroup>();
    	List<MediaGroup> categories = new ArrayList<MediaGroup>();
		if (categoryDataView != null) {
			List<MediaGroup> displayableItems = categoryDataView.getDisplayableItems();
			categories.addAll(displayableItems);
			for (MediaGroup category : categories) {
				if (category.getItems().size() > 0) {
					categoriesWithSelections.add(category);
				}
			}
		}
		return categoriesWithSelections;
	}

	/**
	 * Sets the message text and hides the image each time; the hidden state is INVISIBLE, not
	 * GONE, so the layout space is kept.
	 */
	public void toggleNoContentMessageState(boolean show) {
		if (noContentMessage != null) {
            String noContentFoundString = getContext().getString(R.string.no_content_message);
            TextView noContentMessageText = (TextView) noContentMessage.findViewById(R.id.results_message);
            noContentMessageText.setText(noContentFoundString);
            ImageView imageView = (ImageView) noContentMessage.findViewById(R.id.imageView);
            imageView.setVisibility(View.GONE);
			noContentMessage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
    }

	/**
	 * Acts only on the top-level list with categories shown. It clears selections in the fragment,
	 * the details view and the categories view, then refreshes the list and the menu.
	 */
	public void clearAllFilters() {
		if (categoryDataView != null && !isShowingCategoryDetails) {
			if (categoryDataView.hasDisplayableItems()) {
				selectedParentItems.clear();
				if (categoryDetailsDataView != null) {
					categoryDetailsDataView.clearAllSelectedItemsForCategory(true);
				}
				alreadyActiveCategories.clear();
				categoryDataView.clearAllFilters();
				categoryDataView.notifyDatasetChanged();
				updateOptionsMenu();
			}
		}
	}

	/**
	 * Builds the request bundle from the direction ordinal, the data type ordinal and a
	 * FiltersArguments. For the "all" type only the top-level fields are filled. Any other type
	 * also gets the parent category and a copy of alreadyActiveCategories, so a values request
	 * carries the other active filters.
	 */
	private Bundle getDataArguments(MetadataFilter filterDataType,
			Direction requestDirection,
			MediaGroup parentCategory) {
		ContentArguments.FiltersArguments filterArguments
		= new ContentArguments.FiltersArguments();
		filterArguments.setLanguageID(MediaUtils2.getLanguageCode(getContext()));
		filterArguments.setFilterDataType(MediaCategoryMapper.toMediaType(currentDataType));
		filterArguments.setParentCategoryType(filterDataType);
		// Types are compared by key, not by identity.
		if (!filterDataType.getKey().equals(MetadataFilter.FILTER_CATEGORY_TYPE_ALL.getKey())) {	// Load details
			filterArguments.setParentCategory(parentCategory);
			List<MediaGroup> activeCategories = new ArrayList<MediaGroup>();
			activeCategories.addAll(alreadyActiveCategories);
			filterArguments.addFilterCategories(activeCategories);
		}
		Bundle bundle = new Bundle();
		bundle.putInt(
				getString(R.string.param_more_data_loading_direction),
				requestDirection.ordinal());
		bundle.putInt(
				getString(R.string.param_current_data_type),
				currentDataType.ordinal());
		bundle.putSerializable(
				getString(R.string.param_data_fragment_argument),
				filterArguments);
		return bundle;
	}

	/**
	 * True when any displayed category with items reports selected items; false when there is no
	 * categories view.
	 */
	public boolean isAtLeastOneFilterSelected() {
		if (categoryDataView != null) {
			for (MediaGroup category : getCurrentCategoriesWithFilters()) {
				if (category.hasSelectedItems()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Listener for the top-level list: a click opens a category, and items cannot be selected
	 * here.
	 */
	private class CategoryDataEventListener implements
	FiltersAbstractDataView.FilterDataEventListener<MediaGroup> {

		@Override
		public void onItemClicked(MediaGroup category) {
			if (categoryDataView != null) {
				// State is switched to details before rendering, so the new view and its callbacks
				// see details mode.
				parentFilterCategory = category;
				getActivity().setTitle(category.getName());
				isShowingCategoryDetails = true;
				categoryContainer.setVisibility(View.GONE);
				categoryDetailsContainer.setVisibility(View.VISIBLE);
				updateOptionsMenu();
				renderCategoryDetailsDataView(category);
			}
		}

		@Override
		public void onReadyToLoadData() {
			if (initialLoading != null
					&& !isShowingCategoryDetails) {
				initialLoading.setVisibility(View.VISIBLE);
				if (categoryDataView != null) {
					Bundle bundle = getDataArguments(
							MetadataFilter.FILTER_CATEGORY_TYPE_ALL,
							Direction.Forward, null);
					dispatchUiEvent(isLoadingInitialData()
							? BusEvents.UiEvent.UI_INITIAL_FILTERS_DATA_NEEDED
									: BusEvents.UiEvent.UI_CURRENT_FILTERS_DATA_NEEDED, bundle);
				}
			}
		}

		@Override
		public void onItemSelectionChanged() {
			/* NOP */
		}

		@Override
		public void onMoreDataNeeded(Direction requestDirection) {
			if (initialLoading != null
					&& !isShowingCategoryDetails) {
				loadingMoreData.setVisibility(View.VISIBLE);
				Bundle bundle = getDataArguments(
						MetadataFilter.FILTER_CATEGORY_TYPE_ALL,
						requestDirection, null);
				dispatchUiEvent(BusEvents.UiEvent.UI_MORE_FILTERS_DATA_NEEDED, bundle);
			}
		}

		@Override
		public void onVisibleRangeChanged(int firstVisiblePosition, int lastVisiblePosition,
				int total) {
			/* NOP */
		}

		@Override
		public void onReadyToRemoveProgressView() {
			if (!isShowingCategoryDetails
					&& categoryDataView != null
					&& initialLoading != null) {
				boolean emptyData = (categoryDataView.getDisplayableItems() == null)
						|| (categoryDataView.getDisplayableItems() != null && categoryDataView
								.getDisplayableItems().size() == 0);
				toggleNoContentMessageState(emptyData);
				initialLoading.setVisibility(View.GONE);
				updateOptionsMenu();
			}
		}

		@Override
		public boolean canHandleItemClick(MediaGroup item) {
			return true;
		}

		@Override
		public boolean canSelectTheItem(MediaGroup item) {
			return false;
		}

		@Override
		public void invalidateOptionsMenu() {
			updateOptionsMenu();
		}
	}

	/**
	 * Listener for one category's values: a click toggles selection, and each selection change is
	 * synced at once.
	 */
	private class CategoryDetailsDataEventListener implements
	FiltersAbstractDataView.FilterDataEventListener<MediaItem> {

		@Override
		public void onItemClicked(MediaItem item) {
			if (categoryDetailsDataView != null) {
				categoryDetailsDataView.toggleSelection(item);
			}
		}

		@Override
		public void onReadyToLoadData() {
			if (isShowingCategoryDetails
					&& categoryDetailsDataView != null
					&& initialLoading != null
					&& parentFilterCategory != null) {
				// When the view has nothing selected but the category already carries items, such
				// as defaults from the arguments, those items are preselected and synced before
				// loading.
				if (categoryDetailsDataView.getSelectedItems().size() == 0
						&& parentFilterCategory.getItems().size() > 0) {
					categoryDetailsDataView.setSelectedItems(
							parentFilterCategory.getItems());
					saveSelectionsForPersistence();
				}
				initialLoading.setVisibility(View.VISIBLE);
				// The parent sent with this first request is a fresh MediaGroup with only name and
				// UI category, without the current items.
				MediaGroup category = new MediaGroup(parentFilterCategory.getName(),
						parentFilterCategory.getUiCategory());
				Bundle bundle = getDataArguments(
						parentFilterCategory.getUiCategory(),
						Direction.Forward, category);
				dispatchUiEvent(isLoadingInitialData()
						? BusEvents.UiEvent.UI_INITIAL_FILTERS_DATA_NEEDED
								: BusEvents.UiEvent.UI_CURRENT_FILTERS_DATA_NEEDED, bundle);
			}
		}

		@Override
		public void onItemSelectionChanged() {
			saveSelectionsForPersistence();
			updateOptionsMenu();
		}

		@Override
		public void onMoreDataNeeded(Direction requestDirection) {
			if (isShowingCategoryDetails
					&& categoryDetailsDataView != null
					&& parentFilterCategory != null) {
				loadingMoreData.setVisibility(View.VISIBLE);
				// Unlike the first request, the paging request's parent copy carries the
				// category's current items.
				MediaGroup category = new MediaGroup(parentFilterCategory.getName(),
						parentFilterCategory.getUiCategory());
				category.setItems(parentFilterCategory.getItems());
				Bundle bundle = getDataArguments(
						parentFilterCategory.getUiCategory(),
						requestDirection, category);
				dispatchUiEvent(BusEvents.UiEvent.UI_MORE_FILTERS_DATA_NEEDED, bundle);
			}
		}

		@Override
		public void onVisibleRangeChanged(int firstVisiblePosition, int lastVisiblePosition,
				int total) {
			// Forwards the visible range to the counter view, but only while the details list is
			// showing.
			if (isShowingCategoryDetails
					&& categoryDetailsDataView != null
					&& initialLoading != null
					&& numbersInfo != null) {
				numbersInfo.setTheNumbers(firstVisiblePosition,
						lastVisiblePosition, total);
			}
		}

		@Override
		public boolean canHandleItemClick(MediaItem item) {
			return false;
		}

		@Override
		public boolean canSelectTheItem(MediaItem item) {
			return true;
		}

		@Override
		public void onReadyToRemoveProgressView() {
			if (isShowingCategoryDetails
					&& categoryDetailsDataView != null
					&& initialLoading != null) {
				boolean emptyData = (categoryDetailsDataView.getDisplayableItems() == null)
						|| (categoryDetailsDataView.getDisplayableItems() != null && categoryDetailsDataView
								.getDisplayableItems().size() == 0);
				toggleNoContentMessageState(emptyData);
				initialLoading.setVisibility(View.GONE);
				updateOptionsMenu();
			}
		}

		@Override
		public void invalidateOptionsMenu() {
			updateOptionsMenu();
		}
	}

	public List<MediaGroup> getAlreadyActiveCategories() {
		return alreadyActiveCategories;
	}

	@Override
	protected void onTemplateChanged(Bundle bundle) {
		super.onTemplateChanged(bundle);
		tryParseCategories(bundle);
		tryParseCategoryDetails(bundle);
	}

	/**
	 * Details results are applied only when details are open, the data type matches, and the
	 * load's source parent type key equals the open category's key. For example, if category A was
	 * requested and the user then switched to B, A's late answer fails checker2 and is dropped.
	 */
	private void tryParseCategoryDetails(Bundle bundle) {
		if (bundle.containsKey("key_loaded_filter_category_details_items")
				&& bundle.containsKey("key_filter_category_details_items_total_count")
				&& bundle.containsKey("key_filter_category_details_items_load_info")) {
			// getInt returns 0 when the key is missing, so such a bundle maps to the first
			// ContentListType.
			int currentDataTypeIndex = bundle.getInt(
					getString(R.string.param_current_data_type));
			ContentListType loadingDataType = ContentListType.values() [currentDataTypeIndex];
			LoadInfo loadInfo = (LoadInfo) bundle.getSerializable(
					"key_filter_category_details_items_load_info");
			int itemsTotalCount = bundle.getInt("key_filter_category_details_items_total_count");
			DocumentLists categoryItemsWrapper = (DocumentLists) bundle.getSerializable(
					"key_loaded_filter_category_details_items");
			List<MediaItem> categoryItems = new ArrayList<>();
			if (categoryItemsWrapper != null && categoryItemsWrapper.getItems() != null) {
				categoryItems.addAll(categoryItemsWrapper.getItems());
			}
			
			boolean checker0 = isShowingCategoryDetails
					&& categoryDetailsDataView != null
					&& parentFilterCategory != null;
			boolean checker1 = currentDataType != null
					&& loadingDataType != null
					&& loadingDataType == currentDataType;
			// Assumes the batch source is a FiltersArguments, as built by getDataArguments.
			boolean checker2 = parentFilterCategory != null
					&& loadInfo != null
					&& loadInfo.getBatchSource() != null
					&& ((ContentArguments.FiltersArguments) loadInfo.getBatchSource())
							.getParentCategoryType().getKey()
							.equals(parentFilterCategory.getUiCategory().getKey());
			boolean operationRequired = checker0 && checker1 && checker2;
			if (operationRequired) {
				// Hides the paging indicator before appending the batch to the details list.
				loadingMoreData.setVisibility(View.INVISIBLE);
				categoryDetailsDataView.addData(categoryItems,
						itemsTotalCount, loadInfo);
			}
		}
	}

	/**
	 * Categories results apply only on the top-level list when the data type matches. Before they
	 * are added, alreadyActiveCategories is rebuilt from this batch: each incoming category whose
	 * key matches an active one gets a copy of that entry's items and takes its place.
	 */
	private void tryParseCategories(Bundle bundle) {
		if (bundle.containsKey("key_loaded_filter_category_items")
				&& bundle.containsKey("key_filter_category_items_total_count")
				&& bundle.containsKey("key_filter_category_items_load_info")) {
			int currentDataTypeIndex = bundle.getInt(
					getString(R.string.param_current_data_type));
			ContentListType loadingDataType = ContentListType.values() [currentDataTypeIndex];
			LoadInfo loadInfo = (LoadInfo) bundle.getSerializable(
					"key_filter_category_items_load_info");
			int itemsTotalCount = bundle.getInt("key_filter_category_items_total_count");
			DocumentLists categoryItemsWrapper = (DocumentLists) bundle
					.getSerializable("key_loaded_filter_category_items");
			List<MediaGroup> categoryItems = new ArrayList<MediaGroup>();
			if (categoryItemsWrapper != null && categoryItemsWrapper.getItems() != null) {
				categoryItems.addAll(categoryItemsWrapper.getItems());
			}
			
			boolean checker0 = !isShowingCategoryDetails
					&& categoryDataView != null
					&& parentFilterCategory == null;
			boolean checker1 = currentDataType != null
					&& loadingDataType != null
					&& loadingDataType == currentDataType;
			boolean operationRequired = checker0 && checker1;
			if (operationRequired) {
				loadingMoreData.setVisibility(View.INVISIBLE);
				synchronized (ACTIVE_LOCK) {
					// Example: active A:[x] and B:[y], and a batch with A and C; A receives [x],
					// the active list becomes [A], and B is dropped because it is not in the
					// batch. The loop stops at once when no categories are active.
					List<MediaGroup> mediaCategories = new ArrayList<MediaGroup>();
					for (MediaGroup category : categoryItems) {
						if (alreadyActiveCategories.size() == 0) {
							break;
						}
						for (MediaGroup activeCategory : alreadyActiveCategories) {
							if (category.getUiCategory().getKey().equals(
									activeCategory.getUiCategory().getKey())) {
								List<MediaItem> selectedOnes = new ArrayList<MediaItem>();
								selectedOnes.addAll(activeCategory.getItems());
								category.setItems(selectedOnes);
								mediaCategories.add(category);
							}
						}
					}
					alreadyActiveCategories.clear();
					alreadyActiveCategories.addAll(mediaCategories);
				}
				categoryDataView.addData(categoryItems,
						itemsTotalCount, loadInfo);
			}
		}
	}
}
