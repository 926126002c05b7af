/*
 * Stateless helpers for dialogs: show or hide the soft keyboard, check a file name against a set
 * of special characters, convert dp to pixels, and size a scroll view to half the screen height.
 * The keyboard and sizing helpers null-check their Android arguments and quietly do nothing on
 * null.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogUtils {

    /**
     * inputView is only null-checked; toggleSoftInput acts on the focused window, so it flips the
     * keyboard's current state instead of forcing it open.
     */
    public static void showSoftInput(Activity currentActivity, View inputView) {

        if (currentActivity != null) {
            InputMethodManager imm =
                    (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && inputView != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    /**
     * Uses inputView's window token, so the view must be attached to a window for the hide to take
     * effect.
     */
    public static void hideSoftInput(Activity currentActivity, View inputView) {

        if (currentActivity != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && inputView != null) {
                inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Passes the same name twice, then also rejects names that are blank or start with a dot once
     * trimmed. For example, " .x" passes the two-argument check because its first character is a
     * space, but it fails here after trimming.
     */
    public static boolean isValidFileName(String filename) {
        boolean isValid = isValidFileName(filename, filename);
        return isValid && (filename.trim().length() > 0) && !(filename.trim().startsWith("."));
    }

    /**
     * The pattern matches only names made entirely of the listed special characters, so "a:b"
     * passes because its first character is outside the set. The second clause accepts when either
     * string is non-empty and does not start with a dot.
     */
    public static boolean isValidFileName(String originalFileName, String filename) {
        String sanitizedFileName = originalFileName.toLowerCase();
        String sanitizedFilename = filename.toLowerCase();

        Pattern pattern = Pattern.compile("^[\\\\/?%*:;|\\\"<>{}][\\\\/?%*:;|\\\"<>{}]*$");
        Matcher motoRegistryMatcher = pattern.matcher(sanitizedFileName);
        return  !motoRegistryMatcher.matches() &&
                ((sanitizedFileName.length() >= 1 && sanitizedFileName.charAt(0)!='.') ||
                (sanitizedFilename.length() >= 1 &&
                sanitizedFilename.charAt(0) != '.'));
    }

    /**
     * densityDpi / 160 is the scale factor: at 480 dpi, 10 dp becomes 10 * 3 = 30 px.
     */
    public static float dpToPx(float valueInDp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * (metrics.densityDpi / 160f);
    }

    /**
     * Uses the default display's height in pixels, for example 1920 gives a height of 960. The
     * view must already have layout params.
     */
    public static void setHalfScreenHeight(NestedScrollView nestedScrollView, Activity activity) {
        if (activity != null && nestedScrollView != null) {
            int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            ViewGroup.LayoutParams params = nestedScrollView.getLayoutParams();
            params.height = screenHeight / 2;
            nestedScrollView.setLayoutParams(params);
        }
    }
}
