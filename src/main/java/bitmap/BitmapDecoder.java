package bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Decodes, allocates, scales and copies bitmaps, turning a failure (an unreadable source or too
 * little memory) into a BitmapResult instead of an exception.
 */
public class BitmapDecoder {

    public static BitmapResult createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return new BitmapResult(Bitmap.createBitmap(width, height, config), BitmapResult.SUCCESS);
        } catch (OutOfMemoryError e) {
            return new BitmapResult(null, BitmapResult.ERROR_OUT_OF_MEMORY);
        } catch (IllegalArgumentException e) {
            return new BitmapResult(null, BitmapResult.ERROR_UNREADABLE);
        }
    }

    /**
     * Decodes an image at the smallest power-of-two reduction that still covers
     * {@code width} x {@code height}.
     */
    public static BitmapResult decode(Context context, Uri uri, int width, int height) {
        Pair<Integer, Integer> size = getImageSize(context, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (size.first / (options.inSampleSize * 2) >= width && size.second / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return decoded(BitmapFactory.decodeStream(in, null, options));
        } catch (IOException | RuntimeException e) {
            return new BitmapResult(null, BitmapResult.ERROR_UNREADABLE);
        } catch (OutOfMemoryError e) {
            return new BitmapResult(null, BitmapResult.ERROR_OUT_OF_MEMORY);
        }
    }

    public static BitmapResult decode(Context context, InputStream in, boolean mutable) {
        try {
            return decoded(BitmapFactory.decodeStream(in, null, options(mutable)));
        } catch (OutOfMemoryError e) {
            return new BitmapResult(null, BitmapResult.ERROR_OUT_OF_MEMORY);
        }
    }

    public static BitmapResult decodeFile(Context context, String path, boolean mutable) {
        try {
            return decoded(BitmapFactory.decodeFile(path, options(mutable)));
        } catch (OutOfMemoryError e) {
            return new BitmapResult(null, BitmapResult.ERROR_OUT_OF_MEMORY);
        }
    }

    public static BitmapResult decodeResource(Context context, int resId) {
        try {
            return decoded(BitmapFactory.decodeResource(context.getResources(), resId));
        } catch (OutOfMemoryError e) {
            return new BitmapResult(null, BitmapResult.ERROR_OUT_OF_MEMORY);
        }
    }

    /** Fetches an image over HTTP and decodes it; call it off the main thread. */
    public static BitmapResult decodeFromUrl(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return decode(context, in, false);
            }
        } catch (IOException | RuntimeException e) {
            return new BitmapResult(null, BitmapResult.ERROR_UNREADABLE);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static BitmapResult scaleBitmap(Bitmap source, int width, int height, boolean filter) {
        try {
            return decoded(Bitmap.createScaledBitmap(source, width, height, filter));
        } catch (OutOfMemoryError e) {
            return new BitmapResult(null, BitmapResult.ERROR_OUT_OF_MEMORY);
        }
    }

    public static BitmapResult copy(Bitmap source, Bitmap.Config config, boolean mutable) {
        try {
            return decoded(source == null ? null : source.copy(config, mutable));
        } catch (OutOfMemoryError e) {
            return new BitmapResult(null, BitmapResult.ERROR_OUT_OF_MEMORY);
        }
    }

    /** True when the file holds an image that can be decoded. */
    public static boolean isImage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** Width and height of the image, read without decoding it (0 x 0 when unreadable). */
    public static Pair<Integer, Integer> getImageSize(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return new Pair<>(0, 0);
        }
        return new Pair<>(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    public static Pair<Integer, Integer> getResourceSize(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new Pair<>(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /** Asks for the memory of recycled bitmaps back before a large allocation. */
    public static void freeMemory() {
        System.gc();
    }

    private static BitmapFactory.Options options(boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        return options;
    }

    private static BitmapResult decoded(Bitmap bitmap) {
        return new BitmapResult(bitmap, bitmap == null ? BitmapResult.ERROR_UNREADABLE : BitmapResult.SUCCESS);
    }
}
