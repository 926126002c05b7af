/*
 * A confirmation preference dialog whose positive answer runs a device action chosen by the
 * preference key. onDialogClosed compares getKey() against key strings from resources. It then
 * calls factory restore, reboot, shutdown or database rebuild on the misc business logic from the
 * service locator, or clears caches. A negative or cancelled close does nothing beyond the
 * superclass.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.selnobex.cache.file.FileCache2;
import com.selnobex.cache.memory.MemoryCache;
import com.selnobex.cache.image.ImageCache2;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.cache.CacheManager;
import com.selnobex.seagatemedia.data.cache.ConnectorFileCache;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.network.IOHelper;

public class CustomDialogPreference extends DialogPreference {

	/**
	 * The context the preference was built with, kept so the video-cache cleanup can use it.
	 */
	private Context mContext;
	
	public CustomDialogPreference(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
	}
	
	public CustomDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public CustomDialogPreference(Context context) {
		super(context);
		mContext = context;
	}
	
	public CustomDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		if(positiveResult){
			
			// getKey() must be non-null here because equals is called on it; a key that matches
			// none of the five strings does nothing.
			if(getKey().equals(getContext().getResources().getString(R.string.pref_key_restore))){				
				ServiceLocator.get(BusinessManager.class).businessLogicMisc.restoreFactorySettings();
				
			}else if(getKey().equals(getContext().getResources().getString(R.string.pref_key_restart))){
				
				ServiceLocator.get(BusinessManager.class).businessLogicMisc.reboot();
				
			}else if(getKey().equals(getContext().getResources().getString(R.string.pref_key_shutdown))){

				ServiceLocator.get(BusinessManager.class).businessLogicMisc.shutdown();
				
			}else if(getKey().equals(getContext().getResources().getString(R.string.pref_key_rebuild))){

				ServiceLocator.get(BusinessManager.class).businessLogicMisc.rebuildDatabase();
				
			}else if(getKey().equals(getContext().getResources().getString(R.string.pref_key_cache))){
				
				// Cache clearing runs in this order: incomplete video files are deleted, the image
				// cache and then the file cache are trimmed, and the in-memory data cache is
				// passed to CacheManager.startConfig.
				IOHelper.deleteIncompleteVideoCacheFile(mContext);
				
				// The casts need the locator to return ImageCache2 and FileCache2 instances for
				// these keys; any other type throws ClassCastException.
				ImageCache2 connectorImageCache = (ImageCache2)ServiceLocator.get(ConnectorImageCache.class);
				CacheManager.trimImageCache(connectorImageCache);

				FileCache2 connectorFileCache = (FileCache2)ServiceLocator.get(ConnectorFileCache.class);
				CacheManager.trimFileCache(connectorFileCache);
				
				MemoryCache dataCache = ServiceLocator.get(MemoryCache.class);
				CacheManager.startConfig(dataCache);
				
			}
		}
	}
}
