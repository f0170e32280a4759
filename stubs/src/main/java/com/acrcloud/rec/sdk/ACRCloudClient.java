package com.acrcloud.rec.sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for ACRCloudClient of the ACRCloud Android SDK (a vendor download, on no registry). A
 * recognition service is not rebuilt: the client records from the microphone as the app asks,
 * reporting the volume as it goes, and when the recording ends reports that nothing was
 * recognized, in the service's JSON result form (status code 1001). Both reach the listener on
 * the main thread. Recording stops early when the microphone gives no data.
 */
public class ACRCloudClient {

    private static final int SAMPLE_RATE = 8000;
    /** Ten seconds of sound make one recognition. */
    private static final int SAMPLES_PER_RECOGNITION = SAMPLE_RATE * 10;
    private static final String NO_RESULT =
            "{\"status\":{\"msg\":\"No result\",\"code\":1001,\"version\":\"1.0\"}}";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ACRCloudConfig config;
    /** Raised by every start, cancel and release: a recording whose number is old stops and reports nothing. */
    private volatile int recognition;
    private boolean recording;

    public boolean initWithConfig(ACRCloudConfig config) {
        if (config == null || config.context == null || config.acrcloudListener == null) {
            return false;
        }
        this.config = config;
        return true;
    }

    /**
     * Fails when the client has no config, is already listening, or the microphone can't be had
     * (no permission, no device).
     */
    public boolean startRecognize() {
        if (config == null || recording) {
            return false;
        }
        int bufferBytes = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferBytes);
        } catch (RuntimeException e) {
            return false;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return false;
        }
        try {
            record.startRecording();
        } catch (RuntimeException e) {
            record.release();
            return false;
        }
        final int number = ++recognition;
        final IACRCloudListener listener = config.acrcloudListener;
        final short[] buffer = new short[bufferBytes / 2];
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listen(record, buffer, number, listener);
            }
        }, "ACRCloudClient").start();
        return true;
    }

    /**
     * Stops listening; the recording in hand reports nothing.
     */
    public void cancel() {
        recognition++;
        recording = false;
    }

    public void release() {
        cancel();
        config = null;
    }

    private void listen(AudioRecord record, short[] buffer, final int number, final IACRCloudListener listener) {
        try {
            int samples = 0;
            while (recognition == number && samples < SAMPLES_PER_RECOGNITION) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    break;
                }
                samples += read;
                final double volume = rms(buffer, read) / Short.MAX_VALUE;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recognition == number) {
                            listener.onVolumeChanged(volume);
                        }
                    }
                });
            }
        } finally {
            record.stop();
            record.release();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recognition == number) {
                    recording = false;
                    listener.onResult(NO_RESULT);
                }
            }
        });
    }

    private static double rms(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return Math.sqrt(sum / count);
    }
}
