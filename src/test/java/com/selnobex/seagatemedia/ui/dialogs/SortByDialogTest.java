package com.selnobex.seagatemedia.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sorting a list: the sort dialog offers only the orders the list allows, preselects the
 * current one and reports a newly picked order to its screen, then closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SortByDialogTest {

    /** The screen that opens the dialog and hears the chosen order (the main screen does it in the app). */
    public static class Host extends AppCompatActivity implements SortByDialog.SortChangeListener {
        final List<SortOrder> chosen = new ArrayList<>();

        @Override
        public void onSortByChanged(SortOrder sortType) {
            chosen.add(sortType);
        }
    }

    private SortByDialog open(Host host, SortOrder current) {
        SortByDialog dialog = SortByDialog.newInstance(host);
        dialog.setSortTypes(Arrays.asList(SortOrder.TITLE_ASC, SortOrder.TITLE_DESC, SortOrder.SIZE_DESC), true);
        dialog.setSortType(current);
        dialog.show(host.getSupportFragmentManager(), SortByDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static RadioGroup options(SortByDialog dialog) {
        return (RadioGroup) dialog.getDialog().findViewById(R.id.radio_group);
    }

    @Test
    public void pickingAnotherOrderReportsItAndCloses() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SortByDialog dialog = open(host, SortOrder.TITLE_ASC);

        RadioGroup group = options(dialog);
        assertEquals(3, group.getChildCount());
        assertEquals(host.getString(R.string.sort_title_az), ((RadioButton) group.getChildAt(0)).getText().toString());
        assertEquals(host.getString(R.string.sort_size_largest), ((RadioButton) group.getChildAt(2)).getText().toString());
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());

        ((RadioButton) group.getChildAt(2)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(SortOrder.SIZE_DESC), host.chosen);
        assertFalse(dialog.isAdded());
    }
}
