/*
 * Holds integer constants grouped by kind in nested classes: attribute, id, string and style
 * values, plus Styleable index constants and the int arrays they index. The static block fills
 * each array so that the entry at each index constant equals the matching Attr value; for example,
 * ShowcaseView[ShowcaseView_sv_titleTextColor], index 8, holds the same number as
 * Attr.sv_titleTextColor.
 */
package com.alnero.resources;

public final class ShowcaseResources {

    public static final class Attr {
        public static final int showcaseViewStyle = 2130969048;
        public static final int sv_backgroundColor = 2130969090;
        public static final int sv_buttonBackgroundColor = 2130969091;
        public static final int sv_buttonForegroundColor = 2130969092;
        public static final int sv_buttonText = 2130969093;
        public static final int sv_detailTextAppearance = 2130969094;
        public static final int sv_detailTextColor = 2130969095;
        public static final int sv_showcaseColor = 2130969096;
        public static final int sv_titleTextAppearance = 2130969097;
        public static final int sv_titleTextColor = 2130969098;
    }

    public static final class Id {
        public static final int showcase_button = 2131493122;
        public static final int handy = 2131492993;
    }

    /**
     * Inside ShowcaseResources this nested class shadows java.lang.String, so code in this file
     * must write java.lang.String to mean text.
     */
    public static final class String {
        public static final int ok = 2131755758;
    }

    public static final class Style {
        public static final int ShowcaseView = 2131820859;
        public static final int ShowcaseView_Light = 2131820860;
        public static final int ShowcaseButton = 2131820858;
        public static final int TextAppearance_ShowcaseView_Detail = 2131820958;
        public static final int TextAppearance_ShowcaseView_Detail_Light = 2131820959;
        public static final int TextAppearance_ShowcaseView_Title = 2131820960;
        public static final int TextAppearance_ShowcaseView_Title_Light = 2131820961;
    }

    public static final class Styleable {
        /**
         * Index constants restart at zero for each array: CustomTheme uses 0 and 1, and
         * ShowcaseView uses 0 through 8.
         */
        public static final int CustomTheme_CCLIntroOverlayStyle = 0;
        public static final int CustomTheme_showcaseViewStyle = 1;
        public static final int ShowcaseView_sv_backgroundColor = 0;
        public static final int ShowcaseView_sv_buttonBackgroundColor = 1;
        public static final int ShowcaseView_sv_buttonForegroundColor = 2;
        public static final int ShowcaseView_sv_buttonText = 3;
        public static final int ShowcaseView_sv_detailTextAppearance = 4;
        public static final int ShowcaseView_sv_detailTextColor = 5;
        public static final int ShowcaseView_sv_showcaseColor = 6;
        public static final int ShowcaseView_sv_titleTextAppearance = 7;
        public static final int ShowcaseView_sv_titleTextColor = 8;
        /**
         * Each array length must exceed the highest index assigned below, or the static block
         * throws and the class fails to initialize.
         */
        public static final int[] CustomTheme = new int[2];
        public static final int[] ShowcaseView = new int[9];

        static {
            // CustomTheme's first entry has no counterpart in Attr, while its second equals
            // Attr.showcaseViewStyle.
            CustomTheme[CustomTheme_CCLIntroOverlayStyle] = 2130968576;
            CustomTheme[CustomTheme_showcaseViewStyle] = 2130969048;
            // Adding an attribute here means adding an index constant, raising the array length
            // and adding an assignment at that index.
            ShowcaseView[ShowcaseView_sv_backgroundColor] = 2130969090;
            ShowcaseView[ShowcaseView_sv_buttonBackgroundColor] = 2130969091;
            ShowcaseView[ShowcaseView_sv_buttonForegroundColor] = 2130969092;
            ShowcaseView[ShowcaseView_sv_buttonText] = 2130969093;
            ShowcaseView[ShowcaseView_sv_detailTextAppearance] = 2130969094;
            ShowcaseView[ShowcaseView_sv_detailTextColor] = 2130969095;
            ShowcaseView[ShowcaseView_sv_showcaseColor] = 2130969096;
            ShowcaseView[ShowcaseView_sv_titleTextAppearance] = 2130969097;
            ShowcaseView[ShowcaseView_sv_titleTextColor] = 2130969098;
        }
    }
}
