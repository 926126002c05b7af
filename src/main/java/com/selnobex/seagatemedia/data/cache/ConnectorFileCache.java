/*
 * Supplies the file cache with a way to fetch missing entries over the network. download opens a
 * GET through the default connector and hands the response stream to the given FileCache, which
 * stores it and returns the resulting file. canDownload reports whether any network is up. Both
 * methods work against the shared BusinessManager and the connector factory, found through the
 * service locator.
 */
package com.selnobex.seagatemedia.data.cache;

import android.content.Context;

import com.selnobex.cache.file.FileCache;
import com.selnobex.cache.file.FileCache2;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.Connector;
import com.selnobex.seagatemedia.network.ConnectorFactory;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;

public class ConnectorFileCache extends FileCache2 {

    private static final String tag = "b";

    /**
     * Creating the object requires a context
     * 
     * @param context
     */
    public ConnectorFileCache(Context context) {
        super(context);
    }

    @Override
    public File download(final String key, FileCache cache) {
        // Downloads the given URL and adds the stream to the cache.
        // Returns null if the download fails.
        ensureOpen();
        InputStream in = null;
        Connector c = null;
        try {
            // Create a new connector
            c = ConnectorFactory.getDefault();
            c.init(key, "GET", false);
            // Both timeouts are set to 3,600,000 ms, or one hour. The image download path does not
            // set either timeout.
            c.setSocketTimeout(3600000); // one hour
            c.setConnectionTimeout(3600000);
            Connector.ConnectResponse resp = c.connect();
            in = resp.getInputStream();
            return cache.addStreamToCache(key, in);

        } catch (final Exception e) {
            AppLogger.getInstance().logWithTag(tag, Level.SEVERE, "Error in downloadBitmap - " + e);
            return null;
        } finally {
            // The connector is closed before the stream. Each close swallows its own error, so one
            // failure cannot skip the other close or replace the return value.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception closeError) {
                    // ignored
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (final Exception closeError) {
                    // ignored
                }
            }
        }

    }

    @Override
    public boolean canDownload() {
        // True when Wi-Fi or cellular is connected, and false only when both report no connection.
        return ServiceLocator.get(BusinessManager.class).sourceHelper.isWifiConnected()
                || ServiceLocator.get(BusinessManager.class).sourceHelper.isCellularConnected();
    }
}
