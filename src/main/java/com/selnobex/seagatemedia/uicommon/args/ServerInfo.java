/*
 * Serializable bean describing a server entry: a name, a description, a SecurityType category, an
 * identifier, a sort order and four display flags, each set through its own setter.
 */
package com.selnobex.seagatemedia.uicommon.args;

import java.io.Serializable;

public class ServerInfo implements Serializable {
    /**
     * No constructor sets anything, so the strings and category start null, sortOrder starts at 0
     * and every flag starts false until a setter runs.
     */
    private String name;
    private String description;
    private com.selnobex.seagatemedia.businesscommon.types.SecurityType category;
    private String identifier;
    private int sortOrder;
    /**
     * Hidden, locked, visible and enabled are independent flags; setting one never changes
     * another, so isHidden and isVisible can both be true.
     */
    private boolean isHidden;
    private boolean isLocked;
    private boolean isVisible;
    private boolean isEnabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public com.selnobex.seagatemedia.businesscommon.types.SecurityType getCategory() {
        return category;
    }

    public void setCategory(com.selnobex.seagatemedia.businesscommon.types.SecurityType category) {
        this.category = category;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Any int is accepted, including negative values and the same value on several entries.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
