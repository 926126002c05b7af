/*
 * Two media kinds, photo and music.
 */
package com.selnobex.seagatemedia.ui.enums;

public enum MediaType {
    PHOTO, 
    MUSIC
}
