/*
 * Loads the items of one filter category and maps them to MediaItems, adding a readable month
 * subtitle for date filters. The constructor rebuilds the current selection as server beans: the
 * parent category, plus every filter category with its items and their selected flags. It stores
 * these in load params on the host. Paged loads send those params with offset and size. convert
 * reads the content arguments back from the host to decide whether an item gets a subtitle.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterItem;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.FilterCategoryItemsRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.ui.enums.MetadataFilter;
import com.selnobex.seagatemedia.util.MediaGroup;
import com.selnobex.seagatemedia.util.MediaItem;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class FilterItemSource extends BaseConverter<MediaItem, ServerFilterItem, ItemListPresenter> {

    /**
     * Constructor.
     * 
     * @param host Live data host.
     * @param contentArguments Content arguments.
     */
    public FilterItemSource(ItemListPresenter host, ContentArguments contentArguments) {
        super(host);
        getHost().setSectioned(false);
        getHost().setContentArguments(contentArguments);
        // contentArguments must be FiltersArguments and its parent category must be non-null, or
        // the cast or the getName call below throws.
        ContentArguments.FiltersArguments filtersArguments
                = (ContentArguments.FiltersArguments) contentArguments;
        MediaType filterDataType = filtersArguments.getFilterDataType();
        String languageID = filtersArguments.getLanguageID();

        MediaGroup parentCategory = filtersArguments.getParentCategory();
        List<MediaGroup> categories = filtersArguments.getFilterCategories();

        /** Server categories built from the {@link MediaGroup} categories to filter. */
        List<ServerFilterCategory> serverFilterCategories = new ArrayList<>();
        // The parent category is passed to LoadParams separately from the category list built
        // below, with the key of its UI category as its ID.
        ServerFilterCategory serverFilterCategory = new ServerFilterCategory();
        serverFilterCategory.setCategory(parentCategory.getName());
        serverFilterCategory.setCategoryId(parentCategory.getUiCategory().getKey());

        for (MediaGroup category : categories) {
            ServerFilterCategory filterCategory = new ServerFilterCategory();
            filterCategory.setCategory(category.getName());
            filterCategory.setCategoryId(category.getUiCategory().getKey());
            // A category without items is added with no item list set, rather than an empty one.
            if (category.getItems().size() > 0) {
                List<ServerFilterItem> serverFilterItems = new ArrayList<>();
                for (MediaItem mediaItem : category.getItems()) {
                    ServerFilterItem serverFilterItem = new ServerFilterItem();
                    serverFilterItem.setItem(mediaItem.getName());
                    // Each item's selected flag is carried over, so the request reflects the
                    // current selection.
                    serverFilterItem.setSelected(mediaItem.isSelected());
                    serverFilterItems.add(serverFilterItem);
                }
                filterCategory.setServerFilterItems(serverFilterItems);
            }
            serverFilterCategories.add(filterCategory);
        }
        LoadParams loadParams = new LoadParams(filterDataType, serverFilterCategory,
                 serverFilterCategories, languageID);
        getHost().setLoadParams(loadParams);
    }

    public ApiRequest buildLoader(LoadParams query, int offset, int pageSize) {
        return new FilterCategoryItemsRequest(query, offset, pageSize);
    }

    @Override
    public NetworkTask loadPage(LoadParams query, int offset, int pageSize) {
        return buildLoader(query, offset, pageSize);
    }

    @Override
    public MediaItem convert(ServerFilterItem serverFilterItem) {
        ContentArguments contentArguments = getHost().getContentArguments();
        // A null or empty item name becomes "#Unknown", so formatMonthRange never receives null.
        String filterItemName = !TextUtils.isEmpty(serverFilterItem.getItem())
                ? serverFilterItem.getItem()
                : "#Unknown";

        String subTitle = null;
        // If the host has no content arguments, the subtitle stays null.
        if (contentArguments != null) {
            ContentArguments.FiltersArguments arguments = (ContentArguments.FiltersArguments)
                    contentArguments;
            if (isDateFilter(arguments.getParentCategoryType())) {
                subTitle = formatMonthRange(filterItemName);
                // If the name isn't a year-month pair that can be parsed, the raw name is used as
                // the subtitle.
                if (TextUtils.isEmpty(subTitle)) {
                    subTitle = filterItemName;
                }
            }
        }
        MediaItem mediaItem = new MediaItem(filterItemName, subTitle);
        return mediaItem;
    }

    /**
     * Example: "2019-03" splits into "2019" and "03", and 3 maps to the default locale's third
     * month name, giving "March - 2019" in English. "2019-03-01" has three parts and "2019-x"
     * fails to parse, so both return null.
     */
    private String formatMonthRange(String name) {
        String formatted = null;

        String year = null;
        String month = null;
        String[] dates = null;

        if (name.contains("-")) {
            dates = name.split("-");
        }
        // The name must split into exactly two parts; a name without a dash leaves dates null.
        if (dates != null && dates.length == 2) {
            year = dates[0];
            try {
                month = getMonthName(Integer.parseInt(dates[1]));
            } catch (NumberFormatException e) {
                month = null;
            }
        }
        if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month)) {
            formatted = month + " - " + year;
        }
        return formatted;
    }

    /**
     * Only the three created-date filters count; null or any other filter returns false.
     */
    private boolean isDateFilter(MetadataFilter filter) {
        if (filter != null) {
            switch (filter) {
                case VIDEO_DATE_CREATED:
                case PHOTO_DATE_CREATED:
                case DOCUMENT_DATE_CREATED:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * month is 1-based. getMonths gives thirteen entries for the Gregorian calendar, the last one
     * empty, so 13 yields an empty string that the caller treats as missing. 0 or anything above
     * 13 is out of range and returns null.
     */
    private String getMonthName(int month) {
        try {
            DateFormatSymbols symbols = new DateFormatSymbols();
            String[] monthNames = symbols.getMonths();
            String monthName = monthNames[month - 1];
            return monthName;
        } catch (Exception e) {
            return null;
        }
    }
}
