package com.selnobex.seagatemedia.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The app's own media route, published by CastRouteService from the values CastConfigActivity sends. */
@RunWith(RobolectricTestRunner.class)
public class CastRouteServiceTest {

    private static Intent configIntent(String routeName, int maxVolume) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CastRouteService.class);
        intent.putExtra("EXTRA_ROUTE_NAME", routeName);
        intent.putExtra("EXTRA_DEVICE_ID", "tv-1");
        intent.putExtra("EXTRA_HOST_ADDRESS", "127.0.0.1");
        intent.putExtra("EXTRA_FRIENDLY_NAME", "Living room TV");
        intent.putExtra("EXTRA_MODEL_NAME", "Model T");
        intent.putExtra("EXTRA_DEVICE_VERSION", "2");
        intent.putExtra("EXTRA_SERVICE_PORT", 8009);
        intent.putParcelableArrayListExtra("EXTRA_ICONS", new ArrayList<Uri>());
        intent.putExtra("EXTRA_MAX_VOLUME", maxVolume);
        intent.putExtra("EXTRA_LAST_REPORTED_VOLUME", 3);
        return intent;
    }

    private static MediaRouter.RouteInfo route(String name) {
        for (MediaRouter.RouteInfo r : MediaRouter.getInstance(RuntimeEnvironment.getApplication()).getRoutes()) {
            if (name.equals(r.getName())) return r;
        }
        return null;
    }

    @Test
    public void startWithConfigPublishesOneRemotePlaybackRouteCarryingTheDevice() {
        ServiceController<CastRouteService> service = Robolectric.buildService(CastRouteService.class, configIntent("Den", 10));
        service.create().startCommand(0, 1);

        MediaRouter.RouteInfo route = route("Den");
        assertNotNull(route);
        assertTrue(route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK));
        assertEquals(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE, route.getPlaybackType());
        assertEquals(10, route.getVolumeMax());
        CastDevice device = CastDevice.getFromBundle(route.getExtras());
        assertNotNull(device);
        assertEquals("Living room TV", device.getFriendlyName());
        assertEquals(8009, device.getServicePort());

        // a new configuration replaces the route: the provider advertises exactly one
        service.withIntent(configIntent("Kitchen", 20)).startCommand(0, 2);
        assertEquals(null, route("Den"));
        assertEquals(20, route("Kitchen").getVolumeMax());
        service.destroy();
        assertEquals(null, route("Kitchen"));
    }
}
