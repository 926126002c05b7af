/*
 * Runs a loop that redraws the latest FFT capture as vertical bars on a surface until it is told
 * to stop. Capture callbacks hand over each byte array through updateData, and every pass paints
 * whichever array is current. Drawing is off at start. resumeDrawing turns it on and shortens the
 * sleep between passes from 50 ms to 3 ms, and suspendDrawing reverses both. setRunning(true) must
 * come before start, because the loop exits at once while the flag is false.
 */
package com.selnobex.seagatemedia.virtualizer.fastsurface;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.SurfaceHolder;

import com.selnobex.seagatemedia.virtualizer.WaveformData;

public class WaveformRenderThread extends Thread {
    private boolean running = false;
    private Rect bounds = new Rect();
    private SurfaceHolder holder;
    private byte[] fftData;
    /**
     * Held only while updateData swaps the array reference.
     */
    private Object dataLock = new Object();
    private Paint linePaint, gradientPaint;
    private boolean drawingSuspended = true;
    /**
     * Sleep between passes: 50 ms while suspended, 3 ms while drawing.
     */
    private int sleepMillis = 50;
    /**
     * Applied to the canvas every frame; 1.0 leaves coordinates unchanged.
     */
    private float scale = 1.0f;

    public WaveformRenderThread(SurfaceHolder holder) {
        this.holder = holder;

        gradientPaint = new Paint();
        gradientPaint.setStrokeWidth(5);
        // The gradient runs from transparent at y=0 to opaque white at y=100 and is clamped beyond
        // that, so any part of a bar below y=100 is solid white.
        gradientPaint.setShader(new LinearGradient(0, 0, 0, 100, Color.parseColor("#00000000"), Color.parseColor("#FFFFFFFF"), Shader.TileMode.CLAMP));
        linePaint = new Paint();
        linePaint.setStrokeWidth(3);
        linePaint.setColor(Color.GREEN);
    }

    @Override
    public void run() {
        Canvas canvas;
        while (running) {
            try {
                // Sleeping even while suspended keeps the idle loop from spinning; an interrupt
                // only ends the sleep early.
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(!drawingSuspended) {
                canvas = null;
                try {
                    if(holder != null) {
                        // lockCanvas returns null when the surface is unavailable, and that pass
                        // draws nothing.
                        canvas = holder.lockCanvas(null);
                        if(canvas != null) {
                            synchronized (holder) {
                                drawFrame(canvas);
                            }
                        }
                    }
                } finally {
                    // done in a finally so the canvas is unlocked even if drawing throws
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    public void setRunning(boolean b) {
        running = b;
    }

    // called from Visualizer.OnDataCaptureListener.onFftDataCapture
    public void updateData(byte[] data) {
        synchronized (dataLock) {
            this.fftData = data;
        }
    }

    private void drawFrame(Canvas canvas) {
        if (canvas == null) return;
        // Bounds follow the canvas size on every frame, so a resized surface is picked up.
        bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        // CLEAR mode wipes the previous frame to transparent, so only the new bars remain.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.scale(scale,scale);
        if (fftData != null) {
            // The array is wrapped, not copied; a later updateData replaces the reference rather
            // than this frame's data.
            WaveformData wave = new WaveformData(fftData);
            drawWaveform(canvas, wave, bounds);
        }
    }

    /**
     * Kept between frames, so each bar's stored top carries over and can fall gradually.
     */
    private float[] lineCoords;
    public void drawWaveform(Canvas canvas, WaveformData data, Rect bounds) {
        // Reallocated only when a capture is longer than before. New entries start at the current
        // bottom edge, which means empty bars.
        if (lineCoords == null || lineCoords.length < data.samples.length*2) {
            lineCoords = new float[data.samples.length*2];
            for(int x = 0; x < data.samples.length * 2; x++) lineCoords[x] = bounds.height();
        }

        int i, valueDB;
        byte a,b;
        // Each pair of bytes is read as two components of one bin, giving n/2 bars for n bytes.
        // Each bar takes four floats (x0, y0, x1, y1), so 2n floats cover them.
        for (i = 0; i < data.samples.length/2; i++) {
            // Bars are 8 px apart starting at x=1: bar 0 is at x=1, bar 3 at x=25.
            lineCoords[i*4 ] = i*4*2+1;
            lineCoords[i*4 + 2] = lineCoords[i*4 ];

            a = data.samples[2*i];
            b = data.samples[2*i+1];
            // Example: a=3, b=4 gives 25, log10 is about 1.398, so valueDB is 55 and v is height
            // minus 110. For a=b=0 the log is negative infinity and the cast gives
            // Integer.MIN_VALUE. Doubling that wraps to 0, so v equals the height.
            valueDB = (int)(40.0 * Math.log10(a*a + b*b));

            // Every bar starts at the bottom edge.
            lineCoords[i*4 + 1] = bounds.height();
            int v = bounds.height() - valueDB * 2;

            // If the new top is above the stored one, or less than 4 px below it, the bar jumps
            // there. Otherwise the stored top drops 4 px per frame until it reaches the bottom.
            // Example: stored 100 and v 80 gives 80; stored 100 and v 120 gives 104.
            if(lineCoords[i*4 + 3] > v-4) lineCoords[i*4 + 3] = v;
            else if(lineCoords[i*4 + 3] < bounds.height()) lineCoords[i*4 + 3] = lineCoords[i*4 + 3] + 4;
        }
        // All bars are drawn with the gradient paint in a single call.
        canvas.drawLines(lineCoords, gradientPaint);
    }

    public void suspendDrawing() {
        drawingSuspended = true;
        sleepMillis = 50;
    }

    public void resumeDrawing() {
        drawingSuspended = false;
        sleepMillis = 3;
    }
}
