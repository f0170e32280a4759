package com.melnolin.gPhone.VideoPhotoUtility;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * A song decoded to 16-bit PCM through the platform's decoder, from which trim cuts a clip and
 * encodes it as AAC. Progress goes to the listener as stage 4 while decoding and stage 3 while
 * encoding, with progress type 0 on the way and 7 when a stage is done.
 */
public class SoundFile {
    private static final String TAG = SoundFile.class.getSimpleName();
    private static final long TIMEOUT_US = 10000;

    public interface ProgressListener {
        /**
         * @return false stops the work
         */
        boolean onProgress(double fractionComplete, int stage, int progressType);
    }

    private final ProgressListener listener;
    private int sampleRate;
    private int channels;
    private byte[] pcm;

    private SoundFile(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The decoded song, or null when the file has no audio track, cannot be decoded or the
     * listener stops the decoding.
     */
    public static SoundFile create(String path, ProgressListener listener) {
        SoundFile soundFile = new SoundFile(listener);
        try {
            return soundFile.decode(path) ? soundFile : null;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "create: " + e);
            return null;
        }
    }

    private boolean decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                return false;
            }
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long time = extractor.getSampleTime();
                            decoder.queueInputBuffer(inIndex, 0, size, time, 0);
                            extractor.advance();
                            if (duration > 0 && !report(Math.min(1.0, (double) time / duration), 4, 0)) {
                                return false;
                            }
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = decoder.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex >= 0) {
                    ByteBuffer buffer = decoder.getOutputBuffer(outIndex);
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    out.write(chunk);
                    decoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            pcm = out.toByteArray();
            return report(1.0, 4, 7);
        } finally {
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
        }
    }

    private boolean report(double fraction, int stage, int progressType) {
        return listener == null || listener.onProgress(fraction, stage, progressType);
    }

    /**
     * Encodes the clip from startSecond, seconds long (cut at the song's end), as AAC in ADTS
     * frames to dir/name + extension. The result's message is the file's path with code 0; code 3
     * when the clip starts past the song's end, 4 when encoding fails, 5 when the listener stops
     * it. A listener given here is told in place of the one given to create.
     */
    public ExportResult trim(Context context, int startSecond, int seconds, String name, String extension,
                             String dir, ProgressListener progressListener) {
        ExportResult rc = new ExportResult();
        int frameBytes = 2 * channels;
        int start = startSecond * sampleRate * frameBytes;
        int end = Math.min(pcm.length, start + seconds * sampleRate * frameBytes);
        if (start >= end) {
            rc.setCode(3);
            return rc;
        }
        ProgressListener tell = progressListener != null ? progressListener : listener;
        File file = new File(dir, name + extension);
        MediaCodec encoder = null;
        OutputStream out = null;
        try {
            new File(dir).mkdirs();
            out = new FileOutputStream(file);
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int position = start;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = encoder.getInputBuffer(inIndex);
                        int size = Math.min(buffer.remaining(), end - position);
                        size -= size % frameBytes;
                        long timeUs = (long) (position - start) / frameBytes * 1000000L / sampleRate;
                        if (size <= 0) {
                            encoder.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(pcm, position, size);
                            encoder.queueInputBuffer(inIndex, 0, size, timeUs, 0);
                            position += size;
                            if (tell != null && !tell.onProgress((double) (position - start) / (end - start), 3, 0)) {
                                rc.setCode(5);
                                return rc;
                            }
                        }
                    }
                }
                int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer buffer = encoder.getOutputBuffer(outIndex);
                        byte[] frame = new byte[info.size];
                        buffer.position(info.offset);
                        buffer.get(frame);
                        out.write(adtsHeader(frame.length));
                        out.write(frame);
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            if (tell != null) {
                tell.onProgress(1.0, 3, 7);
            }
            rc.setMessage(file.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "trim: " + e);
            rc.setCode(4);
        } finally {
            if (encoder != null) {
                encoder.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rc;
    }

    /** The 7-byte ADTS header of an AAC LC frame of this many bytes. */
    private byte[] adtsHeader(int frameLength) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        int rateIndex = 4;
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) {
                rateIndex = i;
            }
        }
        int length = frameLength + 7;
        int profile = 2; // AAC LC
        return new byte[] {
                (byte) 0xFF,
                (byte) 0xF1,
                (byte) (((profile - 1) << 6) | (rateIndex << 2) | (channels >> 2)),
                (byte) (((channels & 3) << 6) | (length >> 11)),
                (byte) ((length & 0x7FF) >> 3),
                (byte) (((length & 7) << 5) | 0x1F),
                (byte) 0xFC
        };
    }
}
