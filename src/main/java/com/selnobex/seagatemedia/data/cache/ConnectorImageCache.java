/*
 * Streams a remote image into a caller-supplied output stream for the ImageCache2 base class,
 * which is built with full-size and thumbnail dimensions. downloadTo serialises network use
 * through the global ConnectionLock, opens a GET with the default connector, copies the body in 8
 * KB chunks and reports percent progress. canDownload gates this on Wi-Fi or cellular
 * connectivity. The lock is taken before connecting and released in the finally block, so every
 * exit path gives it back, including the early non-200 return and exceptions.
 */
package com.selnobex.seagatemedia.data.cache;

import android.content.Context;

import com.selnobex.cache.callback.ProgressListener;
import com.selnobex.cache.image.ImageCache2;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.ConnectionLock;
import com.selnobex.seagatemedia.network.Connector;
import com.selnobex.seagatemedia.network.ConnectorFactory;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * Image cache that downloads through the network connector
 *
 */
public class ConnectorImageCache extends ImageCache2 {

    private static final String tag = "c";

    /**
     * Creates the object with given parameters
     *
     * @param context
     * @param fullWidth
     * @param fullHeight
     * @param thumbWidth
     * @param thumbHeight
     */
    public ConnectorImageCache(Context context, int fullWidth, int fullHeight, int thumbWidth, int thumbHeight) {
        super(context, fullWidth, fullHeight, thumbWidth, thumbHeight);
    }

    @Override
    public boolean downloadTo(final String key, final OutputStream out, ProgressListener progress) {
        // Downloads the given URL into the output stream, reporting the progress
        // when the content length is known. Returns false if the download fails.
        ensureOpen();
        BufferedOutputStream bo = null;
        BufferedInputStream bi = null;
        Connector n = null;
        try {
            ConnectionLock.getInstance().acquire();
            n = ConnectorFactory.getDefault();
            n.init(key, "GET", false);
            // Stays -1 when no Content-Length header is present. A header that is not a valid
            // integer throws, and the catch turns that into a false return.
            int contentLength = -1;
            Connector.ConnectResponse resp = n.connect(); // Open Connection
            // A non-200 response is treated as a failed download and returns false.
            if (resp.getResponseCode() == 200) {
                String[] sLenStr = n.getHeaders("Content-Length");
                if (sLenStr.length > 0) {
                    contentLength = Integer.parseInt(sLenStr[0]);
                }
            } else {
                return false;
            }
            bi = new BufferedInputStream(resp.getInputStream(), 8 * 1024);
            // Closing bo in the finally block also closes the caller's out. On the non-200 return
            // bo is still null, so out is left open there.
            bo = new BufferedOutputStream(out, 8 * 1024);


            byte[] buff = new byte[8 * 1024];
            int len = 0;
            int lenRead = 0;
            while ((len = bi.read(buff)) != -1) {
                bo.write(buff, 0, len);
                if (contentLength > 0) {
                    lenRead += len;
                    // The product is taken in long so large files do not overflow int: 30,000,000
                    // bytes read times 100 would exceed Integer.MAX_VALUE. For example, 4,096 of
                    // 16,384 bytes gives 25. progress must be non-null whenever the length is
                    // positive.
                    int percent = (int) ((100L * lenRead) / contentLength);
                    progress.onProgress(percent);
                }
            }
            bo.flush();
            return true;
        } catch (final Exception e) {
            AppLogger.getInstance().logWithTag(tag, Level.SEVERE, "Error in downloadBitmap - " + e);
        } finally {
            ConnectionLock.getInstance().release();
            try {
                if (bo != null) {
                    bo.close();
                }
                if (bi != null) {
                    bi.close();
                }
            } catch (final Exception e) {
                // ignored
            }
            if (n != null) {
                try {
                    n.close();
                } catch (Exception closeError) {
                    // ignored
                }
            }


        }
        return false;
    }

    @Override
    public boolean canDownload() {
        return ServiceLocator.get(BusinessManager.class).sourceHelper.isWifiConnected()
                || ServiceLocator.get(BusinessManager.class).sourceHelper.isCellularConnected();
    }
}
