package com.selnobex.seagatemedia.uicommon.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialogFragment;

import com.selnobex.goflexsatellite.R;

/**
 * Extend {@link MediaRouteChooserDialogFragment} to use {@link CastRouteChooserDialog} as default dialog.
 */
public class CastRouteChooserDialogFragment extends MediaRouteChooserDialogFragment {
    /**
     * Constructor for dialog fragment.
     */
    public CastRouteChooserDialogFragment() {
    }

    @Override
    public CastRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        // Supplies the combined Google Cast and ConnectSDK chooser, styled with DialogWithTitle,
        // in place of the stock chooser.
        return new CastRouteChooserDialog(context, R.style.DialogWithTitle);
    }
}
