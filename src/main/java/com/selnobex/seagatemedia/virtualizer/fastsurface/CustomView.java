/*
 * Shows an audio spectrum on a transparent surface placed on top of its window. startVisualizer
 * attaches an Android Visualizer to an audio session and hands each FFT capture to the render
 * thread. The surface callbacks create that thread when the surface appears and stop it when the
 * surface goes. The render thread and the handler are static, so every instance shares them, and a
 * new surface replaces whatever thread was running. Drawing begins suspended: showVisualizer and
 * hideVisualizer resume and suspend it, and scheduleRelease tears down the visualizer 1.5 seconds
 * after its last call.
 */
package com.selnobex.seagatemedia.virtualizer.fastsurface;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class CustomView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so there is one render thread for all instances; surfaceCreated on any view replaces
     * it.
     */
    private static WaveformRenderThread renderThread;
    private Visualizer visualizer;
    /**
     * Created at class load with the loading thread's looper, so delayed releases run on that
     * thread.
     */
    private static Handler handler = new Handler();
    private Visualizer.OnDataCaptureListener captureListener;
    /**
     * Volatile, so isCapturing sees the latest value without taking the lock.
     */
    private volatile boolean capturing;

    public CustomView(Context context) {
        super(context);
        // In edit mode (layout previews) the transparency and z-order setup is skipped.
        if (!this.isInEditMode()) {
            this.setZOrderOnTop(true);
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public CustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            this.setZOrderOnTop(true);
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public boolean isCapturing() {
        return this.capturing;
    }

    public synchronized void stopCapturing() {
        this.capturing = false;
    }

    public synchronized void scheduleRelease() {
        // Clearing every pending callback first means only the latest request counts, so repeated
        // calls push the release back instead of stacking. It also drops any other message on this
        // shared handler.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1500 ms after the last scheduleRelease; startVisualizer does not cancel it.
                releaseVisualizer();
                stopCapturing();
            }
        }, 1500);
    }

    public synchronized void releaseVisualizer() {
        if(visualizer != null) {
            // Any exception while disabling is swallowed. The finally still releases the
            // visualizer and clears the field, so the next startVisualizer builds a fresh one.
            try {
                if (visualizer.getEnabled())
                    visualizer.setEnabled(false);
            } catch (Exception ignore) {
            } finally {
                visualizer.release();
                visualizer = null;
            }
        }
    }

    public synchronized void startVisualizer(int audioSessionId) {
        // Set before setup and cleared again if construction fails.
        this.capturing = true;
        this.setVisibility(View.VISIBLE);
        this.setZOrderOnTop(true);
        // Created once and reused across visualizers. Only FFT data is forwarded; waveform
        // captures are ignored.
        if (captureListener == null) {
            captureListener = new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    // Reads the static field on every capture, so data goes to whichever thread
                    // the current surface started; with no thread, the capture is dropped.
                    if(renderThread != null && !renderThread.isInterrupted()) {
                        renderThread.updateData(bytes);
                    }
                }
            };
        }

        // An existing visualizer is reused, so a different audioSessionId has no effect until
        // releaseVisualizer has run.
        if (visualizer == null) {
            try {
                visualizer = new Visualizer(audioSessionId);
                // Captures at half the platform's maximum rate, requesting both waveform and FFT
                // data.
                visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
            } catch (Exception ignore) {
                // Construction failure leaves the view invisible and not capturing.
                visualizer = null;
                capturing = false;
                this.setVisibility(View.INVISIBLE);
            }
        }

        try {
            // Kept apart from construction so a reused but disabled visualizer starts again.
            // Failures here are swallowed and capturing stays true.
            if(visualizer != null && !visualizer.getEnabled())
                visualizer.setEnabled(true);
        } catch (Exception ignore) {}
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        // Stops any thread left by an earlier surface or another instance before starting a new
        // one, since the field is shared.
        surfaceDestroyed(holder);
        renderThread = new WaveformRenderThread(getHolder());
        renderThread.setRunning(true);
        renderThread.start();
        // Every new surface also schedules the visualizer's release 1.5 s later.
        scheduleRelease();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        if(renderThread != null) {
            // The loop checks running after each sleep. The interrupt cuts a sleep short, so the
            // thread ends after at most one more pass.
            renderThread.setRunning(false);
            try {
                if(!renderThread.isInterrupted())
                    renderThread.interrupt();
            }catch (Exception ignore) {}
            finally {
                renderThread = null;
            }
        }
    }

    public synchronized void hideVisualizer() {
        // Suspending also returns the loop to 50 ms sleeps.
        if(renderThread != null && !renderThread.isInterrupted())
            renderThread.suspendDrawing();

        this.setVisibility(View.INVISIBLE);
    }

    public synchronized void showVisualizer() {
        // Without a live render thread nothing changes, so calling this before surfaceCreated
        // leaves the view as it is.
        if(renderThread != null && !renderThread.isInterrupted()) {
            this.setVisibility(View.VISIBLE);
            renderThread.resumeDrawing();
        }
    }
}
