package com.melnolin.gPhone.VideoPhotoUtility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Makes the feeling wall's video: each picture is shown its number of seconds, one frame a
 * second, encoded as H.264 into an MP4 file; mergeAudio then lays a sound track under it. Progress
 * goes to the listener as stage 2, with progress type 0.
 */
public class VideoPhotoUtility {
    private static final String TAG = VideoPhotoUtility.class.getSimpleName();
    private static final long TIMEOUT_US = 10000;

    private final int width;
    private final int height;
    private final String outputPath;
    private final SoundFile.ProgressListener listener;

    public VideoPhotoUtility(int width, int height, String outputPath, SoundFile.ProgressListener listener) {
        this.width = width;
        this.height = height;
        this.outputPath = outputPath;
        this.listener = listener;
    }

    /**
     * Encodes the pictures in order into the output file. Code 0; 6 when a picture cannot be
     * read, 8 when encoding fails, 5 when the listener stops it.
     */
    public ExportResult encodeImages(ArrayList<ImageItem> items) {
        ExportResult rc = new ExportResult();
        int frames = 0;
        for (ImageItem item : items) {
            frames += item.seconds;
        }
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 1);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track = -1;
            int frame = 0;
            int itemIndex = 0;
            int shownOfItem = 0;
            int[] argb = null;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        long timeUs = frame * 1000000L;
                        if (frame >= frames) {
                            encoder.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            while (shownOfItem >= items.get(itemIndex).seconds) {
                                itemIndex++;
                                shownOfItem = 0;
                                argb = null;
                            }
                            if (argb == null) {
                                argb = readPicture(items.get(itemIndex).path);
                                if (argb == null) {
                                    rc.setCode(6);
                                    return rc;
                                }
                            }
                            Image image = encoder.getInputImage(inIndex);
                            writeYuv(argb, image);
                            encoder.queueInputBuffer(inIndex, 0, width * height * 3 / 2, timeUs, 0);
                            frame++;
                            shownOfItem++;
                            if (listener != null && !listener.onProgress((double) frame / frames, 2, 0)) {
                                rc.setCode(5);
                                return rc;
                            }
                        }
                    }
                }
                int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                } else if (outIndex >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                        muxer.writeSampleData(track, encoder.getOutputBuffer(outIndex), info);
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            muxer.stop();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "encodeImages: " + e);
            rc.setCode(8);
        } finally {
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    Log.e(TAG, "release: " + e);
                }
            }
        }
        return rc;
    }

    /** The picture scaled to the video's size, as ARGB pixels; null when it cannot be read. */
    private int[] readPicture(String path) {
        Bitmap picture = BitmapFactory.decodeFile(path);
        if (picture == null) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawBitmap(picture, null, new Rect(0, 0, width, height), null);
        picture.recycle();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        frame.recycle();
        return argb;
    }

    /** Writes the pixels into the encoder's YUV 4:2:0 image, whatever its planes' strides. */
    private void writeYuv(int[] argb, Image image) {
        Image.Plane[] planes = image.getPlanes();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                put(planes[0], x, y, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    put(planes[1], x / 2, y / 2, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    put(planes[2], x / 2, y / 2, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static void put(Image.Plane plane, int x, int y, int value) {
        ByteBuffer buffer = plane.getBuffer();
        buffer.put(y * plane.getRowStride() + x * plane.getPixelStride(), (byte) value);
    }

    /**
     * Writes dstPath with the video of videoPath and the sound of audioPath. Code 0; 9 when
     * either cannot be read or the file cannot be written.
     */
    public static ExportResult mergeAudio(String videoPath, String audioPath, String dstPath) {
        ExportResult rc = new ExportResult();
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            video.setDataSource(videoPath);
            audio.setDataSource(audioPath);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = muxer.addTrack(selectTrack(video, "video/"));
            int audioTrack = muxer.addTrack(selectTrack(audio, "audio/"));
            muxer.start();
            copySamples(video, muxer, videoTrack);
            copySamples(audio, muxer, audioTrack);
            muxer.stop();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "mergeAudio: " + e);
            rc.setCode(9);
        } finally {
            video.release();
            audio.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    Log.e(TAG, "release: " + e);
                }
            }
        }
        return rc;
    }

    private static MediaFormat selectTrack(MediaExtractor extractor, String mimePrefix) throws IOException {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return format;
            }
        }
        throw new IOException("no " + mimePrefix + " track");
    }

    private static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track) {
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                return;
            }
            info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
            muxer.writeSampleData(track, buffer, info);
            extractor.advance();
        }
    }
}
