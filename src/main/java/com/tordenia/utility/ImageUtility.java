/*
 * Glide wrappers that load drawable resources, URLs, local files or blurred URLs into ImageViews,
 * and clear them. Each loader returns early on a null view and shows the error image when the
 * source is missing. URLs pass through normalizeUrl first. loadBlurred adds a BlurTransformation
 * of radius 23 and picks its crop from the view's scale type.
 */
package com.tordenia.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ImageUtility {

  public static void loadResource(Context context, int id, ImageView view) {
    if (null == view) return;
    Glide.with(context).load(id).into(view);
  }

  public static void loadUrl(Context context, String url, ImageView view, int placeHolderId, int errorId, boolean isCenterCrop) {
    if (null == view) return;
    url = normalizeUrl(url);
    // A null or empty URL shows the error drawable at once, and no Glide request is made.
    if (TextUtils.isEmpty(url)) {
      view.setImageResource(errorId);
      return;
    }

    if (isCenterCrop) {
      // The URL and the load both go through Glide; only the cropping differs between the two
      // branches.
      Glide.with(context).load(url).placeholder(placeHolderId).error(errorId).centerCrop().into(view);
    } else {
      Glide.with(context).load(url).placeholder(placeHolderId).error(errorId).into(view);
    }
  }

  public static void loadUrlCentered(Context context, String url, ImageView view, int placeHolderId, int errorId) {
    loadUrl(context, url, view, placeHolderId, errorId, true);
  }

  public static void loadBlurred(
    Context context, String url, ImageView view,
    int placeHolderId, int errorId
  ) {
    if (null == view) return;
    url = normalizeUrl(url);
    if (TextUtils.isEmpty(url)) {
      view.setImageResource(errorId);
      return;
    }

    // GIFs are not blurred, the placeholder is shown instead
    if (FileUtility.getExtension(url).equals(".gif")) {
      view.setImageResource(placeHolderId);
    } else {
      RequestBuilder<Drawable> builder = Glide.with(context).load(url);

      // CENTER_CROP views get centerCrop and every other scale type gets fitCenter, set before the
      // blur transform is added.
      if (view.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
        builder.centerCrop();
      } else {
        builder.fitCenter();
      }
      builder.placeholder(placeHolderId).error(errorId);
      // A radius of 23 stays under the ScriptIntrinsicBlur ceiling of 25 used in the intrinsic
      // path.
      builder.transform(new BlurTransformation(context, 23f));
      builder.into(view);
    }
  }

  public static void loadFile(Context context, File file, ImageView view, int placeHolderId, int errorId) {
    if (null == view) return;
    if (null == file) {
      view.setImageResource(errorId);
      return;
    }
    // Files are always center-cropped, unlike loadUrl, which makes cropping optional.
    Glide.with(context).load(file).placeholder(placeHolderId).error(errorId).centerCrop().into(view);
  }

  public static void clear(Context context, ImageView view) {
    if (null == view) return;
    Glide.with(context).clear(view);
  }

  public static int dpToPx(float dp, Resources r) {
    // Scales by the display density and then truncates: 10 dp at density 2.625 is 26.25, giving 26
    // px.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
  }

  // Returns the url unchanged
  private static String normalizeUrl(String url) {
    return url;
  }
}
