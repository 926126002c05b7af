/*
 * Decides from HTTP response headers whether a file about to be uploaded already exists on the
 * server with the same size. checkExists stores the upload controller and then calls
 * matchesTargetSize, which copies the headers into a map and compares Content-Length with the
 * controller's holder size. The verdict is kept in the exists flag and logged.
 */
package com.selnobex.seagatemedia.data.response;

import java.util.HashMap;
import java.util.logging.Level;

import org.apache.http.Header;

import com.selnobex.seagatemedia.businesscommon.UploadController;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.log.AppLogger;

/**
 * this is response object for retrieving file existence.
 *
 */
public class FileExistenceResponse extends ApiResponse {
    private boolean exists;

    /**
     * Header name to value, rebuilt on every matchesTargetSize call; when a header name repeats,
     * only its last value is kept.
     */
    private HashMap<String, String> headers;

    private UploadController uploadController;

    public void checkExists(Header[] headers, UploadController uploadController) {
        this.uploadController = uploadController;

        if (matchesTargetSize(headers)) {
            setExists(true);
            AppLogger.getInstance().log(Level.WARNING, "File ALREADY exist!");

        } else {
            setExists(false);
            AppLogger.getInstance().log(Level.WARNING, "File don't exist!");
        }
    }

    public boolean getExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    /**
     * Stores the headers and checks whether the content length matches the upload size.
     */
    public boolean matchesTargetSize(Header[] headers) {
        this.headers = new HashMap<String, String>(headers.length);

        for (Header header : headers) {
            this.headers.put(header.getName(), header.getValue());
        }

        // A Response-Code equal to the NOT_FOUND code means no file, whatever the length says.
        // Long.decode accepts decimal or 0x-prefixed hex, and non-numeric text throws a
        // NumberFormatException out of this method.
        if (this.headers.containsKey("Response-Code")) {
            long responseCode = Long.decode(this.headers.get("Response-Code"));
            if (responseCode == ErrorCode2.NOT_FOUND.getCode()) {
                return false;
            }
        }

        if (this.headers.containsKey("Content-Length")) {
            long contentLength = Long.decode(this.headers.get("Content-Length"));

            // uploadController must already be set, as checkExists does first. For example, a
            // Content-Length of 1048576 against a holder size of 1048576 counts as existing, while
            // 1048575 does not.
            if (contentLength == uploadController.holder.getSize()) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }
}
