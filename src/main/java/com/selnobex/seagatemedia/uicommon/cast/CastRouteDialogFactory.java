/*
 * Supplies the chooser and controller fragments that the media route button uses, with the
 * controller picked by the receiver type CastLaunchManager reports.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

import com.selnobex.seagatemedia.business.service.ReceiverType;

/**
 * Extend {@link MediaRouteDialogFactory} to combine Google Cast & LG Cast different
 * device in the same list.
 */
public class CastRouteDialogFactory extends MediaRouteDialogFactory {
    /**
     * Constructor for Cast Dialog Factory.
     */
    public CastRouteDialogFactory() {
    }

    @Override
    public CastRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new CastRouteChooserDialogFragment();
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        // LG maps to ConnectRouteControllerDialogFragment; CHROMECAST and every other value map to
        // CastRouteControllerDialogFragment. A null value would make the enum switch throw
        // NullPointerException.
        ReceiverType castingDevice = CastLaunchManager.getInstance().getCastingDevice();
        switch (castingDevice) {
            case LG:
                return new ConnectRouteControllerDialogFragment();
            case CHROMECAST:
                return new CastRouteControllerDialogFragment();
            default:
                return new CastRouteControllerDialogFragment();
        }
    }
}
