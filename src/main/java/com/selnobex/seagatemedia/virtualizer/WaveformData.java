/*
 * Holds the sample bytes for one frame of the waveform drawing; the array is kept as given.
 */
package com.selnobex.seagatemedia.virtualizer;

public class WaveformData {
    public WaveformData(byte[] samples) {
        this.samples = samples;
    }

    public byte[] samples;
}
