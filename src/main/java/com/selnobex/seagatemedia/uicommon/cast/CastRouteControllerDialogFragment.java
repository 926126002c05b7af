/*
 * Makes the media route framework show CastRouteControllerDialog as its controller dialog.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

import com.selnobex.goflexsatellite.R;

public class CastRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context,
                                                               Bundle savedInstanceState) {
        // Created with the SeagateCCLCastDialog theme.
        return new CastRouteControllerDialog(context, R.style.SeagateCCLCastDialog);
    }
}
