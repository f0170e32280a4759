package com.melnolin.gPhone.FeelingWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.drawview.DrawView;
import com.tordenia.utility.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import drawing.DrawItem;

/** The feeling wall's editor: a photo placed by hand is saved as the video's picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeelingWallPhotoSaverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The canvas as FeelingWallFragment sets it up: a 360 px square view, 720 px output. */
    private DrawView canvas() {
        DrawView view = new DrawView(context);
        assertEquals(0, view.setupCanvas(360, 360, 360, 360, true, 720, 720));
        view.setViewScale(2);
        view.layout(0, 0, 360, 360);
        return view;
    }

    private void drag(DrawView view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 180, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 180, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 180, toY, 0));
    }

    @Test
    public void aPhotoMovedOnTheCanvasIsSavedWhereItWasPut() {
        // a photo, red above and blue below
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas paint = new Canvas(photo);
        paint.clipRect(0, 200, 400, 400);
        paint.drawColor(Color.BLUE);
        File dir = context.getCacheDir();
        String photoPath = new File(dir, "photo.jpg").getAbsolutePath();
        assertTrue(FileUtility.saveBitmap(photoPath, photo, Bitmap.CompressFormat.JPEG));

        // the editor imports it over the canvas and the user drags it a quarter down
        DrawView editor = canvas();
        DrawItem item = new DrawItem(context, 1);
        assertEquals(0, item.setImage(photo, new PointF(editor.getCenterX(), editor.getCenterY()), 2,
                "file://" + photoPath, 2));
        editor.addItem(item);
        drag(editor, 100, 190);
        String editPath = new File(dir, "edit.xml").getAbsolutePath();
        editor.saveToFile(editPath);

        // making the video saves the photo from its edit, under the lyric's mask
        String outPath = new File(dir, "out.jpg").getAbsolutePath();
        ArrayList<FeelingWallPhoto> photos = new ArrayList<FeelingWallPhoto>();
        photos.add(new FeelingWallPhoto("1", photoPath, editPath, outPath));
        TextView lyric = new TextView(context);
        lyric.layout(0, 0, 360, 360);
        assertTrue(FeelingWallPhotoSaver.saveSelectFeelingWallPhotos(context, canvas(), lyric, 2, 720, 720,
                photos, R.color.watercolor, "NON_FILTER", R.drawable.public_pic_02));

        Bitmap saved = BitmapFactory.decodeFile(outPath);
        assertEquals(720, saved.getWidth());
        assertEquals(720, saved.getHeight());
        // above the moved photo the background shows, darkened by the mask
        int background = saved.getPixel(360, 90);
        int watercolor = context.getResources().getColor(R.color.watercolor);
        assertTrue(Math.abs(Color.blue(background) - Color.blue(watercolor) * 0.66) < 20);
        // the photo's halves lie 180 output pixels lower than before
        int upper = saved.getPixel(360, 300);
        assertTrue(Color.red(upper) > 140 && Color.blue(upper) < 40);
        int lower = saved.getPixel(360, 600);
        assertTrue(Color.blue(lower) > 140 && Color.red(lower) < 40);
        int stillRed = saved.getPixel(360, 520);
        assertTrue(Color.red(stillRed) > 140);
    }
}
