package com.melnolin.gPhone.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Local song covers are decoded at about the thumbnail size, and at exactly that size when asked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {

    @Test
    public void coverFilesAreDecodedAtTheThumbnailSize() throws Exception {
        File file = File.createTempFile("cover", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // The largest power-of-two reduction that stays at least 100 x 100: 800 x 600 / 4.
        Bitmap sampled = ImageFetcher.decodeSampledBitmapFromFile(file.getPath(), 100, 100, null, false);
        assertEquals(200, sampled.getWidth());
        assertEquals(150, sampled.getHeight());

        Bitmap exact = ImageFetcher.decodeSampledBitmapFromFile(file.getPath(), 100, 100, null, true);
        assertEquals(100, exact.getWidth());
        assertEquals(100, exact.getHeight());
        file.delete();
    }
}
