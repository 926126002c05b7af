package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.DownloadTask;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.data.request.ApiRequestWithParams;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

/**
 * Downloads the file of a DownloadTask from the drive into the phone's storage: a plain GET of
 * the file's url, continued with a Range from the bytes already in the local file. Progress goes
 * to the progress listeners; at the end the item is FINISHED (or FAILED) and the response
 * listeners are told. Pausing stops the transfer and keeps the partial file for resumeTask.
 */
public class FileDownloadTask extends ApiRequestWithParams<ApiResponse> {

    private static final int BUFFER_SIZE = 64 * 1024;

    private final DownloadTask task;
    private volatile boolean paused;
    private volatile boolean cancelled;

    public FileDownloadTask(DownloadTask task) {
        this.task = task;
    }

    @Override
    public String getPath() {
        String url = task.item.getUrl();
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return getBaseUrl() + url;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }
        return mResponse;
    }

    @Override
    public int getPriority() {
        return (isLanAccessible() || isWanAccessible()) ? WAN_DOWNLOAD_TRANSFER_PRIORITY
                : LAN_DOWNLOAD_TRANSFER_PRIORITY;
    }

    @Override
    public void execute() throws IOException {
        DownloadFile item = task.item;
        File file = new File(item.getTempPath());
        long offset = file.exists() ? file.length() : 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getPath()).openConnection();
            connection.setConnectTimeout(getTimeout());
            connection.setReadTimeout(getTimeout());
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + status + " for " + getPath());
            }
            // A server that ignores the Range sends the whole file again.
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? offset : 0;
            long length = connection.getContentLengthLong();
            long total = length >= 0 ? done + length : item.getSize();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while (!paused && !cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    notifyProgress(done);
                }
            } finally {
                out.close();
                in.close();
            }
            if (paused || cancelled) {
                return;
            }
            item.setState(TransferControl.TransferState.FINISHED);
            item.setInPending(false);
            item.update();
            notifyFinished(total);
            notifyListeners(getResponse());
        } catch (IOException e) {
            AppLogger.getInstance().log(Level.WARNING, "Download failed: " + getPath(), e);
            if (!paused && !cancelled) {
                item.setState(TransferControl.TransferState.FAILED);
                item.setPausedByError(true);
                item.update();
                getResponse().setErrorException(e);
                notifyListeners(getResponse());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Stops the transfer where it is; the partial file stays for resumeTask.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Continues a paused transfer from the bytes already downloaded.
     */
    public void resumeTask() {
        paused = false;
        task.item.setState(TransferControl.TransferState.IN_PROGRESS);
        task.item.update();
        executeTaskAsync();
    }

    /**
     * Stops the transfer for good.
     */
    public void cancelTask() {
        cancelled = true;
        stop();
    }

    public void setRunning(boolean running) {
        mRunning = running;
    }
}
