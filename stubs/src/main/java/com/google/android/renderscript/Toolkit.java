package com.google.android.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in for the RenderScript Intrinsics Replacement Toolkit (published only as sample source,
 * on no registry): its blur, as a box blur in Java over the bitmap's pixels, one pass along the
 * rows and one along the columns.
 */
public final class Toolkit {

    public static final Toolkit INSTANCE = new Toolkit();

    private Toolkit() {
    }

    /**
     * Returns a new ARGB_8888 bitmap; each pixel is the mean of the (2 * radius + 1) square
     * around it, edges repeated. A radius below 1 gives an unblurred copy.
     */
    public Bitmap blur(Bitmap inputBitmap, int radius) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        int[] pixels = new int[width * height];
        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius >= 1) {
            int[] rowsBlurred = new int[pixels.length];
            blurLines(pixels, rowsBlurred, height, width, width, 1, radius);
            blurLines(rowsBlurred, pixels, width, height, 1, width, radius);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * Blurs {@code lines} lines of {@code length} pixels each; line i starts at i * lineStep, and
     * its pixels lie pixelStep apart. A running sum per channel slides along each line.
     */
    private static void blurLines(int[] in, int[] out, int lines, int length, int lineStep, int pixelStep,
                                  int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * pixelStep];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * pixelStep] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
                int leaving = in[start + clamp(i - radius, length) * pixelStep];
                int entering = in[start + clamp(i + radius + 1, length) * pixelStep];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
