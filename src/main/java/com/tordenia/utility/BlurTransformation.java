/*
 * Glide bitmap transformation that blurs an image. transform first draws the source into a pooled
 * bitmap 100 pixels wide that keeps the source's aspect ratio, then blurs that small copy. The
 * blur runs either through the RenderScript Toolkit or through the platform ScriptIntrinsicBlur,
 * as DeviceUtility.useToolkitBlur chooses. The radius given to the constructor is the only value
 * that enters the disk cache key, equals and hashCode, so Glide treats two instances with the same
 * radius as the same transformation.
 */
package com.tordenia.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.android.renderscript.Toolkit;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

  public static final String TAG = "c";
  /**
   * Prefix of the disk cache key; updateDiskCacheKey appends the radius to it, and hashCode adds
   * the radius term to its hash.
   */
  private static final String ID = "com.tordenia.utility." + TAG;

  private Context context;
  /**
   * Blur radius used by both blur paths: the intrinsic path passes it to setRadius unchanged,
   * while the toolkit path truncates it to an int.
   */
  private final float radius;

  public BlurTransformation(Context context, float radius) {
    this.radius = radius;
    this.context = context;
    Log.e(TAG, "BlurTransformation");
  }

  // Scales the bitmap down to the given width, keeping its aspect ratio
  private Bitmap blurBitmap(BitmapPool pool, Bitmap toTransform, float radius_sub) {
    float fWidth = (float) toTransform.getWidth();
    float fHeight = (float) toTransform.getHeight();
    float fBlurWidth = radius_sub;
    // Height follows the source ratio: a 400x300 source with radius_sub 100 gives 100 x 75.
    float fBlurHeight = (fHeight / fWidth) * radius_sub;
    Log.e(TAG, "fWidth: " + fWidth);
    Log.e(TAG, "fHeight: " + fHeight);
    Log.e(TAG, "fBlurWidth: " + fBlurWidth);
    Log.e(TAG, "fBlurHeight: " + fBlurHeight);

    // Both sizes are truncated to int before the pool is asked for a bitmap, so a height of 75.9
    // becomes 75.
    Bitmap bitmap = pool.get((int) fBlurWidth, (int) fBlurHeight, Bitmap.Config.ARGB_8888);
    Rect src = new Rect(0, 0, toTransform.getWidth(), toTransform.getHeight());
    Rect dest = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    Paint paint = new Paint();
    paint.setFilterBitmap(true);
    paint.setAntiAlias(true);

    Canvas canvas = new Canvas(bitmap);
    // Drawing the whole source rect into the whole destination rect does the scaling, and bitmap
    // filtering smooths the downsample.
    canvas.drawBitmap(toTransform, src, dest, paint);

    return bitmap;
  }

  @Override
  public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
    Log.e(TAG, "BlurTransformation transform()");
    Bitmap bitmap = null;
    try {
      // The width is fixed at 100 whatever outWidth and outHeight request, so the blur always runs
      // on this small copy.
      bitmap = blurBitmap(pool, toTransform, 100f);

      if (DeviceUtility.useToolkitBlur() && bitmap != null) {
        // Toolkit returns a new bitmap, so the intermediate one is recycled and the new one is
        // returned.
        Bitmap newBlurBitmap = Toolkit.INSTANCE.blur(bitmap, (int) radius);
        bitmap.recycle();
        return newBlurBitmap;
      } else {
        RenderScript rs = RenderScript.create(context);

        // The output allocation takes the input's type, so the result can be copied straight back
        // into the same intermediate bitmap.
        Allocation input = Allocation.createFromBitmap(rs, bitmap);

        Allocation output = Allocation.createTyped(rs, input.getType());

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setRadius(radius); // max 25f
        theIntrinsic.setInput(input);
        theIntrinsic.forEach(output);
        output.copyTo(bitmap);
        rs.destroy();
      }
    } catch (Exception e) {
      // On failure, whatever bitmap exists so far is returned unblurred, or null if the scaling
      // step threw.
      Log.e(TAG, "BlurTransformation transform error");
      e.printStackTrace();
    }

    return bitmap;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest md) {
    md.update((ID + radius).getBytes(Key.CHARSET));
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof BlurTransformation) {
      BlurTransformation other = (BlurTransformation) o;
      // Equality compares only the radius, which matches the cache key.
      return other.radius == radius;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The radius is truncated before scaling, so 23.4 and 23.9 both add 230; equal objects still
    // hash alike.
    return ID.hashCode() + (int) radius * 10;
  }

  @Override
  public String toString() {
    return "BlurTransformation(radius=" + radius + ")";
  }

}
