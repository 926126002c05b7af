package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.uicommon.model.base.CheckableItem;

/**
 * Base of every entry a list shows: its selection state, whether it is pinned (sticky) or archived
 * and so can't be selected, and the header and section data that the list adapters bind.
 */
public abstract class MediaItem extends CheckableItem implements Cloneable {
    protected boolean sticky;
    protected boolean archived;
    private boolean sectionHeader;
    private boolean letterGroup;
    private String letter;
    private int headerTitleRes;
    private int itemCount;
    private int shownCount;
    private String sectionTitle;
    private boolean sectionStart;
    private boolean sameSection;
    private boolean loaded;
    private String dateValue;
    private boolean favorite;
    private int position;
    private String groupKey;

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getThumbnailUrl() {
        return null;
    }

    public boolean isSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(boolean sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    public boolean isLetterGroup() {
        return letterGroup;
    }

    public boolean hasLetter() {
        return letter != null;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
        letterGroup = letter != null;
    }

    public int getHeaderTitleRes() {
        return headerTitleRes;
    }

    public void setHeaderTitleRes(int headerTitleRes) {
        this.headerTitleRes = headerTitleRes;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getShownCount() {
        return shownCount;
    }

    public void setShownCount(int shownCount) {
        this.shownCount = shownCount;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public boolean isSectionStart() {
        return sectionStart;
    }

    public void setSectionStart(boolean sectionStart) {
        this.sectionStart = sectionStart;
    }

    public boolean isSameSection() {
        return sameSection;
    }

    public void setSameSection(boolean sameSection) {
        this.sameSection = sameSection;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLocked() {
        return false;
    }

    /**
     * A date group is a section of a list that holds the items of one date.
     */
    public boolean isDateGroup() {
        return dateValue != null;
    }

    public String getDateValue() {
        return dateValue;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public boolean isPinned() {
        return false;
    }

    /**
     * An item of an alphabetical list that starts a new letter: a header row precedes it.
     */
    public boolean isFavorite() {
        return favorite && !loaded && letter != null;
    }

    public boolean isSectionHeaderEnabled() {
        return favorite;
    }

    public boolean isSectioned() {
        return favorite;
    }

    /**
     * Takes the label of the letter section the item belongs to.
     */
    public void setUrl(String header) {
        setLetter(header);
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    /** Set by the list presenter: large lists sorted by title mark their items for the A-Z bar. */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPosition() {
        return position;
    }

    /** The item's index among the server items loaded for its list. */
    public void setPosition(int position) {
        this.position = position;
    }

    /** The first item of a date group is preceded by a header with its date. */
    public boolean isGrouped() {
        return isDateGroup();
    }

    public boolean hasFooter() {
        return false;
    }

    /**
     * The sticky copy of an item stands as its header row.
     */
    public boolean isHeader() {
        return sticky;
    }

    /**
     * The archived copy of an item stands as its footer row.
     */
    public boolean isFooter() {
        return archived;
    }

    /**
     * A copy for a header or footer row; null when it can't be made.
     */
    public MediaItem deepCopy() {
        try {
            return (MediaItem) clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
