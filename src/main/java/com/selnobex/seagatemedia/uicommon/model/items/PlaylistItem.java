package com.selnobex.seagatemedia.uicommon.model.items;

/**
 * A playlist shown in a list: a music playlist (Track) or a photo playlist, the slideshow (Album).
 * Its rank is the playlist's version on the drive, its label the name the user gave it.
 */
public interface PlaylistItem {

    int getRank();

    String getLabel();
}
