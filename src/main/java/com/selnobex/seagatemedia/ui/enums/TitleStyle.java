/*
 * Three ways to present a screen title: a plain title, a two-line spinner or a navigation view.
 */
package com.selnobex.seagatemedia.ui.enums;

public enum TitleStyle {
    SIMPLE_TITLE,
    TWO_LINES_SPINNER,
    NAVIGATION_VIEW
}
