package app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import cast.api.TaggedLogger;

/**
 * Helpers for blurring bitmaps and tinting drawables.
 */
public final class WidgetUtils {
    private static final TaggedLogger logger = new TaggedLogger("WidgetUtil");

    /**
     * Scales the bitmap down to a quarter of its width and height and blurs the small bitmap
     * with RenderScript, using a fixed radius of 7.5. The {@code radius} and
     * {@code scalePercent} arguments are not used.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context context,
                                    Bitmap originalBitmap,
                                    float radius,
                                    float scalePercent) {
        logger.debug("Begin blurring bitmap %s, original width = %d, original height = %d.", originalBitmap, originalBitmap.getWidth(),
                originalBitmap.getHeight());

        // Quarter size, rounded: 1000x600 becomes 250x150. A side shorter than 2 px rounds to 0,
        // and createScaledBitmap rejects a size of 0.
        int newW = Math.round(originalBitmap.getWidth() * 0.25f);
        int newH = Math.round(originalBitmap.getHeight() * 0.25f);
        // Unfiltered scaling is used, and the blur pass then smooths the jagged result.
        Bitmap smallBitmap = Bitmap.createScaledBitmap(originalBitmap, newW, newH, false);
        // Output has the same size and config as the downscaled input, as the allocation copy
        // requires.
        Bitmap blurredBitmap = Bitmap.createBitmap(newW, newH, smallBitmap.getConfig());

        // All allocations and the script belong to this RenderScript context, which is destroyed
        // only after the output is copied out.
        RenderScript rs = RenderScript.create(context);

        // Create an Intrinsic Blur Script using the Renderscript
        Allocation tmpIn = Allocation.createFromBitmap(rs, smallBitmap);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, tmpIn.getElement());

        // Set the radius of the blur.
        theIntrinsic.setInput(tmpIn);
        // ScriptIntrinsicBlur accepts radii in (0, 25]. Applied at quarter scale, 7.5 px blurs
        // about as much as 30 px would on the original.
        theIntrinsic.setRadius(7.5f);

        // Start the ScriptIntrinsicBlur
        theIntrinsic.forEach(tmpOut);

        // Copy the output to the blurred bitmap
        tmpOut.copyTo(blurredBitmap);
        // After destroy the allocations are unusable, which is why copyTo must come first.
        rs.destroy();

        logger.debug("End blurring bitmap %s, original width = %d, original height = %d.", smallBitmap, newW, newH);
        // The caller receives the quarter-size bitmap, not one at the original size.
        return blurredBitmap;
    }

    /**
     * Applies a tint on the {@link android.graphics.drawable.Drawable} derived from {@code
     * drawableId}. The tint is the {@link android.graphics.ColorStateList} provided by {@code
     * tintResId}, if specified; otherwise it is built from the specified attribute or color
     * resource, with a half-transparent color for the disabled state.
     *
     * @param context The application's environment.
     * @param tintResId The resource id of the color state list.
     * @param drawableId The resource id of the drawable.
     * @param attributeId The resource id of the attribute.
     * @param alternativeTintResId The resource id of the color resource.
     * @return The tinted drawable.
     */
    private static Drawable createTintedDrawable(Context context, int tintResId,
                                                 @DrawableRes int drawableId, @AttrRes int attributeId, @ColorRes int alternativeTintResId) {
        // Loads the drawable and applies tinting with SRC_IN blending.
        Drawable baseDrawable = context.getResources().getDrawable(drawableId).mutate();

        // Wrapping lets DrawableCompat apply tints on API levels without native drawable tinting.
        baseDrawable = DrawableCompat.wrap(baseDrawable);
        // SRC_IN replaces the drawable's colors with the tint while keeping its alpha shape.
        DrawableCompat.setTintMode(baseDrawable, PorterDuff.Mode.SRC_IN);

        ColorStateList colorStates;
        // 0 means no color state list was given, since 0 is never a valid resource id.
        if (tintResId != 0) {
            colorStates = ContextCompat.getColorStateList(context, tintResId);
        } else {
            // Takes the tint color from the theme attribute, or else from the color resource,
            // and uses it at half alpha for the disabled state.
            int tintColor;
            if (attributeId != 0) {
                TypedArray attributes = context.obtainStyledAttributes(new int[]{attributeId});
                // Falls back to 0 (fully transparent) when the theme does not define the
                // attribute.
                tintColor = attributes.getColor(0, 0);
                // TypedArray must be recycled once the color has been read.
                attributes.recycle();
            } else {
                // Reached only when attributeId is 0, so alternativeTintResId must then be a real
                // color resource.
                tintColor = ContextCompat.getColor(context, alternativeTintResId);
            }
            // 128 out of 255 gives the disabled state about 50% opacity.
            final int[] colors = new int[]{
                    tintColor, ColorUtils.setAlphaComponent(tintColor, 128),
            };
            // The first matching state wins, so enabled comes first; together the two entries
            // cover every state.
            final int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled},
            };
            colorStates = new ColorStateList(states, colors);
        }
        DrawableCompat.setTintList(baseDrawable, colorStates);
        return baseDrawable;
    }

    /**
     * Gets a {@link Drawable} with specified id tinted with the {@link ColorStateList} provided by
     * {@code tintResId}, falling back to white.
     *
     * @param context The application's environment.
     * @param tintResId The resource id of the color state list.
     * @param drawableId The resource id of the drawable to be styled.
     * @return The drawable.
     */
    public static Drawable getTintedDrawable(Context context, int tintResId,
                                             @DrawableRes int drawableId) {
        // Passing attribute 0 sends the fallback through the color resource branch, which uses
        // white.
        return createTintedDrawable(
                context,
                tintResId,
                drawableId,
                0,
                android.R.color.white);
    }

    /**
     * Gets a {@link Drawable} with specified id tinted with the {@link ColorStateList}
     * provided by {@code tintResId}, falling back to the theme's foreground color.
     *
     * @param context The application's environment.
     * @param tintResId The resource id of the color state list.
     * @param drawableId The resource id of the drawable to be styled.
     * @return The drawable.
     */
    public static Drawable getForegroundTintedDrawable(Context context, int tintResId,
                                                       @DrawableRes int drawableId) {
        // colorForeground is nonzero, so the attribute branch is always taken and color resource 0
        // is never loaded.
        return createTintedDrawable(
                context,
                tintResId,
                drawableId,
                android.R.attr.colorForeground,
                0);
    }
}
