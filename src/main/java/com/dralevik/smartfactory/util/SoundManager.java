/*
 * Plays a short beep on a new background thread at each call. genTone fills a static sine buffer
 * and converts it to 16-bit PCM bytes, low byte first. playSound then writes those bytes to an
 * AudioTrack, plays them and releases the track after a brief sleep. The sample arrays are shared
 * static fields, so concurrent calls write the same arrays.
 */
package com.dralevik.smartfactory.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SoundManager {

    private static final int duration = 1; // seconds
    private static final int sampleRate = 2000;
    /**
     * 1 second at 2000 samples per second gives 2000 samples, and so 4000 PCM bytes.
     */
    private static final int numSamples = duration * sampleRate;
    private static final double sample[] = new double[numSamples];
    private static final double freqOfTone = 1600; // hz
    private static final byte generatedSnd[] = new byte[2 * numSamples];


    public static void play() {
        // A separate thread keeps tone generation and the sleep off the caller's thread, which is
        // the scanner handler's thread.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                genTone();
                playSound();
            }
        });
        thread.start();
    }

    private static void genTone() {
        // fill out the array
        for (int i = 0; i < numSamples; ++i) {
            // One period spans sampleRate / freqOfTone = 2000 / 1600 = 1.25 samples.
            sample[i] = Math.sin(2 * Math.PI * i
                    / (sampleRate / freqOfTone));
        }
        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalized.
        int idx = 0;
        for (final double dVal : sample) {
            // scale to maximum amplitude
            final short val = (short) ((dVal * 32767));
            // in 16 bit wav PCM, first byte is the low order
            // byte
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            // The unsigned shift moves the high byte down, and the cast keeps its eight bits.
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
    }

    private static void playSound() {
        final AudioTrack audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, numSamples,
                AudioTrack.MODE_STATIC);
        audioTrack.write(generatedSnd, 0, numSamples);
        audioTrack.play();
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        audioTrack.release();
    }
}
