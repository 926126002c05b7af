/*
 * FileEntry for a list row that holds a summary, a category string and a position. The constructor
 * hands info and category to FileEntry as name and path, but stores title in the category field.
 * The position is returned by three getters, one overriding the inherited getItemCount, and the
 * summary is also returned as the year.
 */
package com.selnobex.seagatemedia.uicommon.model;

public class ListItem extends FileEntry {
    private String summary;
    private String category;
    private int position;

    public ListItem(String info, String category, String title, String summary, int position) {
        // The category argument becomes the inherited path, while getCategory returns the title
        // argument.
        super(info, category);
        this.category = title;
        this.summary = summary;
        this.position = position;
    }

    public String getSummary() {
        return summary;
    }

    public String getCategory() {
        return category;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The position slot holds the number of videos of the year.
     */
    public int getItemsCount() {
        return position;
    }

    @Override
    public int getItemCount() {
        return position;
    }

    public String getYear() {
        return summary;
    }
}
