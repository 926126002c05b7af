/*
 * Publishes one remote-playback media route whose details arrive as intent extras. onCreate builds
 * the provider with empty fields. onStartCommand copies the extras in through the setters and then
 * rebuilds the descriptor. onCreateMediaRouteProvider hands that same provider to the media router
 * framework. Each descriptor carries a cast device object, made by reflection and packed into the
 * route's extras bundle.
 */
package com.selnobex.seagatemedia.business.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProviderDescriptor;
import android.support.v7.media.MediaRouteProviderService;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.images.WebImage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Media route Provider for wireless casting.
 */
public class CastRouteService extends MediaRouteProviderService {

	/**
	 * Created once in onCreate, then shared by onStartCommand and onCreateMediaRouteProvider.
	 */
	private CastRouteProvider routeProvider;

	@Override
	public void onCreate() {
		super.onCreate();
		routeProvider = new CastRouteProvider(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without extras the provider keeps its earlier values and no rebuild happens. The super
		// call still runs.
		if (intent != null && intent.getExtras() != null) {
			Bundle extras = intent.getExtras();

			routeProvider.setRouteName(extras.getString("EXTRA_ROUTE_NAME"));
			routeProvider.setDeviceId(extras.getString("EXTRA_DEVICE_ID"));
			routeProvider.setHostAddress(extras.getString("EXTRA_HOST_ADDRESS"));
			routeProvider.setFriendlyName(extras.getString("EXTRA_FRIENDLY_NAME"));
			routeProvider.setModelName(extras.getString("EXTRA_MODEL_NAME"));
			routeProvider.setDeviceVersion(extras.getString("EXTRA_DEVICE_VERSION"));
			// getInt yields 0 for a missing key, so an absent port, max volume or volume becomes
			// zero.
			routeProvider.setServicePort(extras.getInt("EXTRA_SERVICE_PORT"));
			ArrayList<Uri> uriIcons = extras.getParcelableArrayList("EXTRA_ICONS");
			// Each icon Uri is wrapped as a WebImage, so the list matches the type the device
			// constructor takes.
			List<WebImage> icons = new ArrayList<WebImage>();
			for (Uri item : uriIcons) {
				icons.add(new WebImage(item));
			}
			routeProvider.setIcons(icons);
			routeProvider.setMaxVolume(extras.getInt("EXTRA_MAX_VOLUME"));
			routeProvider.setLastReportedVolume(extras.getInt("EXTRA_LAST_REPORTED_VOLUME"));

			// The setters only store fields. The route the router sees changes only here, after
			// all of them have run.
			routeProvider.rebuildDescriptor();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public MediaRouteProvider onCreateMediaRouteProvider() {
		return routeProvider;
	}

	public static class CastRouteProvider extends MediaRouteProvider {
		private static final String MEDIA_CONTROL_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST/CAST_APP_ID";
		/**
		 * One filter holding both categories, shared by every descriptor this class builds.
		 */
		private static final ArrayList<IntentFilter> controlFilters;

		static {
			IntentFilter filter = new IntentFilter();
			filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
			filter.addCategory(MEDIA_CONTROL_CATEGORY);
			controlFilters = new ArrayList<IntentFilter>();
			controlFilters.add(filter);
		}

		private String routeName;
		private String friendlyName;
		private String deviceId;
		private String hostAddress;
		private String modelName;
		private String deviceVersion;
		private List<WebImage> icons;
		private int maxVolume;
		private int lastReportedVolume;
		private int servicePort;

		public CastRouteProvider(Context context) {
			super(context);
			// Publishes a first descriptor at once, with null strings and zero volumes, before any
			// extras arrive.
			rebuildDescriptor();
		}

		private void rebuildDescriptor() {

			final int volume = lastReportedVolume;
			final int maxVolume = this.maxVolume;

			CastDevice device = null;
			try {
				// The device is built through its hidden constructor
				Constructor<?> ctor = CastDevice.class.getDeclaredConstructor(int.class, String.class, String.class,
						String.class, String.class, String.class, int.class, List.class);
				// The constructor is not public, so access must be opened before newInstance. Any
				// reflection failure is printed and leaves device null.
				ctor.setAccessible(true);
				// The arguments follow the parameter order requested above: an int, five strings,
				// the port and the icon list.
				device = (CastDevice) ctor.newInstance(1, deviceId, hostAddress, friendlyName, modelName,
						deviceVersion, servicePort, icons);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}			

			Bundle extras = new Bundle();
			// With no device the route is still published, only without the device in its extras.
			if (device != null) {
				device.putInBundle(extras);
			}

			// One route with a fixed id, named by routeName. Volume is variable, capped by
			// maxVolume and starting at the last reported volume: a max of 20 and a last report of
			// 7 shows 7 of 20.
			MediaRouteDescriptor routeDescriptor = new MediaRouteDescriptor.Builder("CAST_APP_ID", routeName)
					.addControlFilters(controlFilters).setPlaybackStream(AudioManager.STREAM_MUSIC)
					.setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
					.setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE).setVolumeMax(maxVolume)
					.setVolume(volume).setExtras(extras).build();

			MediaRouteProviderDescriptor providerDescriptor = new MediaRouteProviderDescriptor.Builder()
					.addRoute(routeDescriptor).build();

			// Replacing the provider descriptor is what tells attached routers about the changed
			// route.
			setDescriptor(providerDescriptor);
		}

		/**
		 * Like every setter below, this only stores the value. rebuildDescriptor must run
		 * afterwards for it to take effect.
		 */
		public void setRouteName(String routeName) {
			this.routeName = routeName;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public void setHostAddress(String hostAddress) {
			this.hostAddress = hostAddress;
		}

		public void setFriendlyName(String friendlyName) {
			this.friendlyName = friendlyName;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}

		public void setDeviceVersion(String deviceVersion) {
			this.deviceVersion = deviceVersion;
		}

		public void setServicePort(int servicePort) {
			this.servicePort = servicePort;
		}

		public void setIcons(List<WebImage> icons) {
			this.icons = icons;
		}		

		public void setMaxVolume(int maxVolume) {
			this.maxVolume = maxVolume;
		}

		public void setLastReportedVolume(int lastReportedVolume) {
			this.lastReportedVolume = lastReportedVolume;
		}				

	}
}
