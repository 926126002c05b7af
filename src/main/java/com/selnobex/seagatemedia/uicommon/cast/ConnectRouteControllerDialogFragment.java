/*
 * Makes the media-route controller dialog fragment show a ConnectCastRouteControllerDialog styled
 * with SeagateCCLCastDialog.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

import com.selnobex.goflexsatellite.R;

public class ConnectRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {

    /**
     * The framework fragment calls this to get its dialog; savedInstanceState is not used.
     */
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context,
                                                               Bundle savedInstanceState) {
        return new ConnectCastRouteControllerDialog(context,
                R.style.SeagateCCLCastDialog);
    }
}
