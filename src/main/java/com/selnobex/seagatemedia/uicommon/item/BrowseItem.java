/*
 * Holds one browsable entry: its MainSection, its FileEntry, a display label and a position. Only
 * the position can change after construction. Serializing the item also serializes the section and
 * the entry, so both must be serializable for that to succeed.
 */
package com.selnobex.seagatemedia.uicommon.item;

import com.selnobex.seagatemedia.uicommon.args.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.MainSection;

import java.io.Serializable;

public class BrowseItem implements Serializable {

    private MainSection source;

    private FileEntry meta;

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    /**
     * This is the only mutator, so an item can be repositioned while keeping its source, entry and
     * label.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    private String label;

    private int position;

    public BrowseItem(MainSection source, FileEntry meta, String label, int position) {
        this.source = source;
        this.meta = meta;
        this.label = label;
        this.position = position;
    }

    public MainSection getSource() {
        return source;
    }

    public FileEntry getMeta() {
        return meta;
    }

}
