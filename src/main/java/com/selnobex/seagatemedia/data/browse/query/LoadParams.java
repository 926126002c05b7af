/*
 * Carries the parameters of one content load or search. These include a target MediaKey with a
 * sort, free-text search settings, server filter categories with a language id, and date-window
 * and check-value fields used for moments queries. Each constructor fills only the fields its
 * query kind needs; every other field keeps its default of null, false or 0. Some fields can be
 * changed later through setters, while others are fixed once built. copy() passes every field to
 * the all-fields constructor to make an independent instance for a new request.
 */
package com.selnobex.seagatemedia.data.browse.query;

import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;

import java.util.ArrayList;
import java.util.List;

public class LoadParams {
    private MediaKey filter;
    private SortSpec sort;
    private String text;
    private ContentType searchType;
    private boolean everywhere;
    private String url;
    private MediaType filterType;
    private MomentsCheckValue momentChecksumType;
    private String languageId;
    private String newestDate;
    private String oldestDate;
    private String inclusive;
    private String date;
    private int dayLimit;
    private ServerFilterCategory parentCategory;
    /**
     * Starts as an empty list, but several constructors replace it with the caller's list itself.
     * In those cases the field shares that list, and it is null if null was passed.
     */
    private List<ServerFilterCategory> filterCategories = new ArrayList<>();
    private String momentsDatesCheckValue;
    private boolean momentsSectionPlay;
    private SearchScope filterFolderViewType;

    public SearchScope getFilterFolderViewType() {
        return filterFolderViewType;
    }

    public void setFilterFolderViewType(SearchScope filterFolderViewType) {
        this.filterFolderViewType = filterFolderViewType;
    }

    public SortSpec getSort() {
        return sort;
    }

    public MediaKey getFilter() {
        return filter;
    }

    public void setFilter(MediaKey filter) {
        this.filter = filter;
    }

    public void setSort(SortSpec sort) {
        this.sort = sort;
    }

    /**
     * Appends every entry of the given list, keeping duplicates and earlier entries; a null list
     * is ignored. Entries go into whatever list the field holds at the time, which may be a list a
     * constructor received from the caller.
     */
    public void addFilterCategories(List<ServerFilterCategory> filterCategories) {
        if (filterCategories != null) {
            this.filterCategories.addAll(filterCategories);
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it show up in this object and in any
     * list it shares.
     */
    public List<ServerFilterCategory> getFilterCategories() {
        return filterCategories;
    }

    /**
     * languageId, filterType, parentCategory, momentChecksumType, date and momentsSectionPlay have
     * no setters, so only a constructor can set them.
     */
    public String getLanguageId() {
        return languageId;
    }

    public MediaType getFilterType() {
        return filterType;
    }

    public ServerFilterCategory getParentCategory() {
        return parentCategory;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ContentType getSearchType() {
        return searchType;
    }

    public void setSearchType(ContentType searchType) {
        this.searchType = searchType;
    }

    public boolean isEverywhere() {
        return everywhere;
    }

    public void setEverywhere(boolean everywhere) {
        this.everywhere = everywhere;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MomentsCheckValue getMomentChecksumType() {
        return momentChecksumType;
    }

    public String getNewestDate() {
        return newestDate;
    }

    public void setNewestDate(String newestDate) {
        this.newestDate = newestDate;
    }

    public String getOldestDate() {
        return oldestDate;
    }

    public void setOldestDate(String oldestDate) {
        this.oldestDate = oldestDate;
    }

    public String getInclusive() {
        return inclusive;
    }

    public void setInclusive(String inclusive) {
        this.inclusive = inclusive;
    }

    public int getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(int dayLimit) {
        this.dayLimit = dayLimit;
    }

    public String getMomentsDatesCheckValue() {
        return momentsDatesCheckValue;
    }

    public void setMomentsDatesCheckValue(String momentsDatesCheckValue) {
        this.momentsDatesCheckValue = momentsDatesCheckValue;
    }

    public boolean isMomentsSectionPlay() {
        return momentsSectionPlay;
    }

    public String getDate() {
        return date;
    }

    /**
     * Plain browse: target plus sort, with filterCategories left as the empty starting list.
     */
    public LoadParams(MediaKey filter, SortSpec sort) {
        this.filter = filter;
        this.sort = sort;
    }

    /**
     * Copies the categories into this object's own list through addFilterCategories, so a null
     * list simply leaves it empty.
     */
    public LoadParams(MediaKey filter, SortSpec sort, List<ServerFilterCategory> filterCategories, String languageId) {
        this.filter = filter;
        this.sort = sort;
        this.languageId = languageId;
        addFilterCategories(filterCategories);
    }

    /**
     * Category browse for a media type under a parent category; the given list is stored as is,
     * not copied, and filter and sort stay null.
     */
    public LoadParams(MediaType filterType, ServerFilterCategory parentFilterCategory, List<ServerFilterCategory> filterCategories, String languageId) {
        this.filterType = filterType;
        this.parentCategory = parentFilterCategory;
        this.filterCategories = filterCategories;
        this.languageId = languageId;
    }

    /**
     * Delegates first so the four shared fields are set the same way, then sets the everywhere
     * flag.
     */
    public LoadParams(MediaType filterType, ServerFilterCategory parentFilterCategory, List<ServerFilterCategory> filterCategories, String languageId, boolean everywhere) {
        this(filterType, parentFilterCategory, filterCategories, languageId);
        this.everywhere = everywhere;
    }

    /**
     * Only the check-value kind is set; every other field keeps its default.
     */
    public LoadParams(MomentsCheckValue momentsCheckValue) {
        this.momentChecksumType = momentsCheckValue;
    }

    public LoadParams(String date, String momentsDatesCheckValue) {
        this.date = date;
        this.momentsDatesCheckValue = momentsDatesCheckValue;
    }

    /**
     * Date-window query: the dates and inclusive are stored as strings without parsing or range
     * checks, and dayLimit is taken as given, including 0 or negative values.
     */
    public LoadParams(String newestDate, String oldestDate, String inclusive, int dayLimit, String momentsDatesCheckValue) {
        this.newestDate = newestDate;
        this.oldestDate = oldestDate;
        this.inclusive = inclusive;
        this.dayLimit = dayLimit;
        this.momentsDatesCheckValue = momentsDatesCheckValue;
    }

    /**
     * Same date window plus categories and language; the category list is stored without copying.
     */
    public LoadParams(String newestDate, String oldestDate, String inclusive, int dayLimit,
                      String momentsDatesCheckValue, List<ServerFilterCategory> filterCategories, String languageId) {
        this.newestDate = newestDate;
        this.oldestDate = oldestDate;
        this.inclusive = inclusive;
        this.dayLimit = dayLimit;
        this.momentsDatesCheckValue = momentsDatesCheckValue;
        this.filterCategories = filterCategories;
        this.languageId = languageId;
    }

    /**
     * Single-date variants follow; momentsSectionPlay is set only by the two that take it and is
     * false otherwise.
     */
    public LoadParams(String date, String momentsDatesCheckValue, List<ServerFilterCategory> filterCategories, String languageID) {
        this.date = date;
        this.momentsDatesCheckValue = momentsDatesCheckValue;
        this.filterCategories = filterCategories;
        this.languageId = languageID;
    }

    public LoadParams(String date, String momentsDatesCheckValue, List<ServerFilterCategory> filterCategories,
                      String languageID, boolean momentsSectionPlay) {
        this.date = date;
        this.momentsDatesCheckValue = momentsDatesCheckValue;
        this.filterCategories = filterCategories;
        this.languageId = languageID;
        this.momentsSectionPlay = momentsSectionPlay;
    }

    public LoadParams(String date, String momentsDatesCheckValue, boolean momentsSectionPlay) {
        this.date = date;
        this.momentsDatesCheckValue = momentsDatesCheckValue;
        this.momentsSectionPlay = momentsSectionPlay;
    }

    /**
     * Sets only media type and language; filterCategories stays the empty starting list.
     */
    public LoadParams(MediaType filterType, String languageID) {
        this.filterType = filterType;
        this.languageId = languageID;
    }

    /**
     * All-fields constructor used by copy(). The MediaKey is duplicated through its own copy(), so
     * changing title or extra on the new key leaves the source alone, and the categories go into a
     * fresh list. The category objects themselves are shared, as is the SortSpec, whose fields are
     * final. filterCategories must not be null here, because ArrayList.addAll throws
     * NullPointerException on a null collection.
     */
    public LoadParams(MediaKey filter, SortSpec sort, String text, ContentType searchType, boolean everywhere,
                      String url, MediaType filterType, String languageId, List<ServerFilterCategory> filterCategories,
                      ServerFilterCategory parentCategory, MomentsCheckValue momentChecksumType, String newestDate,
                      String oldestDate, String inclusive, int dayLimit, String date,
                      String momentsDatesCheckValue, boolean momentsSectionPlay, SearchScope filterFolderViewType) {
        this.filter = filter != null ? filter.copy() : null;
        this.sort = sort;
        this.text = text;
        this.searchType = searchType;
        this.everywhere = everywhere;
        this.url = url;
        this.filterType = filterType;
        this.languageId = languageId;
        this.filterCategories = new ArrayList<>();
        this.filterCategories.addAll(filterCategories);
        this.parentCategory = parentCategory;
        this.momentChecksumType = momentChecksumType;
        this.newestDate = newestDate;
        this.oldestDate = oldestDate;
        this.inclusive = inclusive;
        this.dayLimit = dayLimit;
        this.date = date;
        this.momentsDatesCheckValue = momentsDatesCheckValue;
        this.momentsSectionPlay = momentsSectionPlay;
        this.filterFolderViewType = filterFolderViewType;
    }

    /**
     * Example: copying params whose list holds two categories gives a new list with those same two
     * objects. Adding a third to the copy's list leaves the original at two.
     */
    public LoadParams copy() {
        return new LoadParams(filter, sort, text, searchType, everywhere, url, filterType, languageId,
                filterCategories, parentCategory, momentChecksumType, newestDate, oldestDate, inclusive,
                dayLimit, date, momentsDatesCheckValue, momentsSectionPlay, filterFolderViewType);
    }

    @Override
    public String toString() {
        // Builds a debug string with every field as name=value, writing null for absent values and
        // quoting the string fields. Example with only filter and sort set, where the key has
        // section VIDEO, title t, path p, extra e and key k: LoadParams{filter=VIDEO_t_p_e_k,
        // sort=ASC_DATE, text='null', ...}.
        return "LoadParams{" +
                "filter=" + (filter != null ? filter : "null") +
                ", sort=" + (sort != null ? sort : "null") +
                ", text='" + (text != null ? text : "null") + '\'' +
                ", searchType=" + (searchType != null ? searchType : "null") +
                ", everywhere=" + everywhere +
                ", url='" + (url != null ? url : "null") + '\'' +
                ", filterType=" + (filterType != null ? filterType : "null") +
                ", languageID='" + (languageId != null ? languageId : "null") + '\'' +
                ", parentCategory=" + (parentCategory != null ? parentCategory : "null") +
                ", filterCategories=" + (filterCategories != null ? filterCategories : "null") +
                ", momentChecksumType=" + (momentChecksumType != null ? momentChecksumType : "null") +
                ", newestDate='" + (newestDate != null ? newestDate : "null") + '\'' +
                ", oldestDate='" + (oldestDate != null ? oldestDate : "null") + '\'' +
                ", inclusive='" + (inclusive != null ? inclusive : "null") + '\'' +
                ", momentsDatesCheckValue='" + (momentsDatesCheckValue != null ? momentsDatesCheckValue : "null") + '\'' +
                ", date='" + (date != null ? date : "null") + '\'' +
                ", dayLimit=" + dayLimit +
                ", isMomentsSectionPlay=" + momentsSectionPlay +
                ", filterFolderViewType" + (filterFolderViewType != null ? filterFolderViewType : "null") +
                '}';
    }
}
