/*
 * Read-only view that Album and Track implement for list labels, rank and sharing flags.
 */
package com.selnobex.seagatemedia.uicommon.model;

public interface Displayable {
    public String getLabel();

    public String getSubtitle();

    public boolean isSelected();

    public int getRank();

    public String getOwnerId();

    public boolean isEditableByOthers();
}
