/*
 * Holds the state shared by upload and download tasks: the cancel and pause flags, plus speed
 * samples. recordProgress averages those samples, flags the transfer as paused when it is too
 * slow, and writes the formatted sent size and time back onto the item. The samples depend on how
 * often subclasses call it.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

import android.os.Handler;

import com.selnobex.seagatemedia.businesscommon.UploadItem;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for record transfer speed information
 **/
public abstract class TransferTask implements TransferController {

    protected Handler handler;

    /**
     * Set by stop and read by subclasses to decide on traffic analytics. Because it is volatile, a
     * write from one thread is seen by others.
     */
    protected volatile boolean cancelled;

    protected volatile boolean paused;
    /** Whether a finished transfer reports its size and duration to the traffic monitoring. */
    protected boolean reportTraffic = true;

    // Help data to calculate transfer speed
    protected long lastBytes = 0;
    protected List<Long> speedSamples = new ArrayList<>();

    protected void recordProgress(UploadItem item) {

        long totalSize = item.getSize();
        long bytes = item.getOffset();
        long delta = bytes - lastBytes;
        // Speed is half the bytes moved since the last call, so a delta of 600 gives 300. A zero
        // or negative delta gives 0, which is not sampled.
        long speed = delta > 0 ? (long) (delta / 2.0) : 0;
        int speedSamplesCount = 4;
        // Files up to 1 MiB average 2 samples. Files over 10 MiB average 8 once 10 MiB have been
        // sent. All other cases average 4.
        if (totalSize <= 1 * 1024 * 1024) {
            speedSamplesCount = 2;
        } else if (totalSize > 10 * 1024 * 1024 && bytes >= 10 * 1024 * 1024) {
            speedSamplesCount = 8;
        }
        // The minimal speed is 0.1 % of the total size, for example 10000 for a 10000000-byte
        // file. A lower average sets paused.
        long minimalSpeed = (long) (totalSize * 0.1 / 100);

        // The average is computed only when exactly the required number of samples is held. The
        // samples are then cleared so the next round starts empty.
        if (speedSamples.size() == speedSamplesCount) {
            long averageSpeed = 0;
            for (Long s : speedSamples)
                averageSpeed += s;
            averageSpeed /= speedSamples.size();

            if (averageSpeed < minimalSpeed) {
                paused = true;
                item.setPaused(paused);
            } else if (paused) {
                paused = false;
                item.setPaused(paused);
            }

            int average = MediaUtils2.calculateProgress(totalSize, averageSpeed);
            int remain = MediaUtils2.calculateProgress(totalSize, averageSpeed)
                    - MediaUtils2.calculateProgress(totalSize - bytes, averageSpeed);


            item.setRemoteId(MediaUtils2.formatFileSizeWithSpace(bytes));
            item.setRemotePath(MediaUtils2.formatDuration(average - remain));

            speedSamples.clear();
        }

        if (speedSamples.size() < speedSamplesCount) {
            if (speed > 0)
                speedSamples.add(speed);
        }
        // Stored even when no sample was added, so the next delta is measured from this call.
        lastBytes = bytes;
    }

    @Override
    public void stop() {
        cancelled = true;
    }

    @Override
    public boolean isActive() {
        return cancelled;
    }
}
