package com.selnobex.seagatemedia.data.browse.config;

import android.content.res.Resources;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * The application's resources, for the list code that has no context of its own.
 */
public final class App {

    private App() {
    }

    public static Resources getAppResources() {
        return (ServiceLocator.get(SMApplication.class)).getResources();
    }
}
