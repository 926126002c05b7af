package com.amazon.discovery.platform.feature;

import android.content.Context;

import com.amazon.whisperlink.internal.LazyStartable;
import com.amazon.whisperlink.platform.PlatformFeature;

import java.util.Map;

/**
 * The <code>LazyStartableFeature</code> gives out an instance of {@link LazyStartable}.
 */
public interface LazyStartableFeature extends PlatformFeature {
    /**
     * Creates a <code>LazyStartable</code> instance.
     */
    public LazyStartable createService(Context applicationContext, Map<String, String> properties);
}
