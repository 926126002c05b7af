/*
 * Shows a three-segment good/better/best indicator for energy use. Its content layout is inflated
 * into the view itself from each constructor. The segment TextViews are looked up in
 * onFinishInflate, which must run before updateEnergyConservationState. That method maps three
 * flags to a single selected segment.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

public class EnergyConservationLayout extends LinearLayout {

    private TextView good;

    private TextView better;

    private TextView best;

    public EnergyConservationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EnergyConservationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EnergyConservationLayout(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        // With this view as root, the inflated views become its children.
        LayoutInflater.from(context).inflate(R.layout.eco_energy_conservation_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        good = (TextView) findViewById(R.id.eco_energy_conservation_good);
        better = (TextView) findViewById(R.id.eco_energy_conservation_better);
        best = (TextView) findViewById(R.id.eco_energy_conservation_best);
        // Below HONEYCOMB_MR2 the outer segments use the reversed rounded drawables. Otherwise
        // they use the normal start and end shapes.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            good.setBackgroundResource(R.drawable.rounded_shape_reverse_start);
            best.setBackgroundResource(R.drawable.rounded_shape_reversed_end);
        } else {
            good.setBackgroundResource(R.drawable.rounded_shape_start);
            best.setBackgroundResource(R.drawable.rounded_shape_end);
        }
    }

    public void updateEnergyConservationState(boolean lte, boolean wifi, boolean usb) {
        // Every one of the 8 flag combinations sets exactly one of the three booleans. For
        // example, lte=true, wifi=true, usb=false gives best; lte=true with usb=true gives better;
        // all false gives good.
        boolean isGood = !lte && !wifi && usb || !lte && wifi && usb || !lte && !wifi && !usb;
        boolean isBetter = !lte && wifi && !usb || lte && !wifi && !usb || lte && usb;
        boolean isBest = lte && wifi && !usb;
        if (isGood) {
            selectGood();
        } else if (isBetter) {
            selectBetter();
        } else if (isBest) {
            selectBest();
        }
    }

    /**
     * Each select method sets exactly one segment as selected and moves focus to it.
     */
    private void selectGood() {
        good.setSelected(true);
        good.requestFocus();
        better.setSelected(false);
        best.setSelected(false);
    }

    private void selectBetter() {
        better.setSelected(true);
        better.requestFocus();
        good.setSelected(false);
        best.setSelected(false);
    }

    private void selectBest() {
        best.setSelected(true);
        best.requestFocus();
        good.setSelected(false);
        better.setSelected(false);
    }
}
