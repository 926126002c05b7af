/*
 * Turns a dash-separated date string with three parts into a section label for the fast scroller,
 * using the short month names of the locale in the device's current configuration. processDate
 * gives an upper-cased "MON YYYY" label and processFullDateFormat gives "Mon D, YYYY". Both return
 * the input unchanged when it has no dash or does not split into exactly three parts, and return
 * "" for null or empty input. The two methods keep no shared state.
 */
package com.selnobex.seagatemedia.ui.views.fastscroller.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.text.DateFormatSymbols;

public class DateSectionProcessor {

    public static String processDate(String date, Context context) {
        if (!TextUtils.isEmpty(date)) {
            if (date.contains("-")) {
                String[] dateParts = date.split("-");
                if (dateParts.length == 3) {
                    // The year is the first of parts 0 and 1 that is four characters long,
                    // otherwise part 2 whatever its length. The month is part 1, e.g. "2017-03-15"
                    // gives year "2017" and month 3, so an English locale yields "MAR 2017". A
                    // part that is not numeric makes parseInt throw NumberFormatException.
                    String fourDigitsValue = (dateParts[0].length() == 4) ? dateParts[0]
                            : (dateParts[1].length() == 4) ? dateParts[1] : dateParts[2];
                    int monthValue = Integer.parseInt(dateParts[1]);
                    if (monthValue > 12) {
                        // Part 1 is not a month when it exceeds 12, so the month comes from part 2
                        // if it has two characters, otherwise from part 0: "2017-25-03" gives
                        // month 3 from part 2.
                        monthValue = Integer.parseInt((dateParts[2].length() == 2) ? dateParts[2] : dateParts[0]);
                    }
                    Configuration config = context.getResources().getConfiguration();
                    DateFormatSymbols dfs = new DateFormatSymbols(config.locale);
                    String monthValueShort = dfs.getShortMonths()[monthValue - 1].toUpperCase(); //array has 0-based index
                    String sectionValue = monthValueShort + " " + fourDigitsValue;
                    return sectionValue;
                } else {
                    return date;
                }

            } else {
                return date;
            }
        } else {
            return "";
        }
    }

    public static String processFullDateFormat(String date, Context context) {
        if (!TextUtils.isEmpty(date)) {
            if (date.contains("-")) {
                String[] dateParts = date.split("-");
                if (dateParts.length == 3) {
                    String fourDigitsValue = (dateParts[0].length() == 4) ? dateParts[0]
                            : (dateParts[1].length() == 4) ? dateParts[1] : dateParts[2];
                    // Uses the same year and month rules as processDate.
                    int monthValue = Integer.parseInt(dateParts[1]);
                    if (monthValue > 12) {
                        monthValue = Integer.parseInt((dateParts[2].length() == 2) ? dateParts[2] : dateParts[0]);
                    }
                    Configuration config = context.getResources().getConfiguration();
                    DateFormatSymbols dfs = new DateFormatSymbols(config.locale);
                    String monthValueShort = dfs.getShortMonths()[monthValue - 1]; //array has 0-based index
                    // The day is always part 2 parsed as an int, which drops a leading zero:
                    // "2017-03-05" becomes "Mar 5, 2017". Unlike processDate, the month name is
                    // not upper-cased.
                    String sectionValue = monthValueShort + " " + Integer.parseInt(dateParts[2]) + ", " + fourDigitsValue;
                    return sectionValue;
                } else {
                    return date;
                }

            } else {
                return date;
            }
        } else {
            return "";
        }
    }
}
