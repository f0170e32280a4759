/*
 * Draws an ImageView's drawable clipped to a rounded rectangle, with all corners or one chosen
 * corner rounded, plus an optional stroked border. onDraw hands off to drawRadiusImage when
 * DeviceUtility reports the feature on. That method turns a color, bitmap, state-list or GIF
 * drawable into a Paint. drawShape and drawBorder then both go through drawRoundPath, which builds
 * the path from the shared cornerRadii array. Radii, corner position, border and the fit-width
 * flag come from XML attributes or setters, and bitmaps are scaled with a center-crop matrix.
 */
package com.tordenia.ui.RadiusImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.tordenia.R;
import com.tordenia.utility.DeviceUtility;

import bitmap.BitmapDecoder;
import bitmap.BitmapResult;

public class RadiusImageView extends AppCompatImageView {
    private static final String TAG = RadiusImageView.class.getSimpleName();
    /**
     * log writes to Logcat only while this is true; it starts false.
     */
    private static boolean enabled = false;
    /**
     * Height-to-width ratio that onMeasure applies when fitWidth is non-zero.
     */
    private static float widthScale = 1.0f;
    /**
     * Eight values in Path.addRoundRect order, an x and y radius per corner clockwise from
     * top-left; rewritten on every draw by setCornerRadius.
     */
    private float[] cornerRadii = new float[8];
    private float radiusX = 0; // x 轴上的角半径
    private float radiusY = 0; // y 轴上的角半径
    /**
     * Any value outside 0..3, including the default -1, rounds all four corners.
     */
    private int position = -1; // 某个角: 0 左上；1 右上；2 左下；3 右下
    private int fitWidth = 0;
    private boolean noBorder = false;
    private int borderColor = 0;
    /**
     * Stroke width in pixels; when a border is drawn, the image is inset by this amount on every
     * side.
     */
    private float borderSize = 10.0f;
    /**
     * Shared border paint; configureBorderPaint resets its mode, color, style and width before
     * each border draw.
     */
    private Paint paint = new Paint();
    /**
     * Frame buffer for GIF drawables, created once and overwritten on each draw.
     */
    private Bitmap gifBitmap = null;

    public RadiusImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public static void log(String tag, String text) {
        if (enabled) {
            Log.d(tag, text);
        }
    }

    /**
     * Unlike setRadius and setBorder, this does not invalidate, so the change shows at the next
     * redraw.
     */
    public void setNoBorder(boolean noBorder) {
        this.noBorder = noBorder;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A border goes only with the default -1 position; any other value suppresses it, even an
     * out-of-range one that still rounds every corner.
     */
    private boolean shouldDrawBorder() {
        return position == -1 && !noBorder;
    }

    private Bitmap gifToBitmap(GifDrawable gifDrawable) {
        if (gifDrawable == null) {
            return null;
        }

        // The buffer is sized from the GIF's intrinsic size on first use and then reused for every
        // later frame.
        if (gifBitmap == null) {
            BitmapResult bitmapResult = BitmapDecoder.createBitmap(gifDrawable.getIntrinsicWidth(),
                    gifDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            if (bitmapResult.isSuccess()) {
                gifBitmap = bitmapResult.getBitmap();
            } else {
                Log.e(TAG, "drawGifBitmap mTempGifBitmap null");
                return null;
            }
        }
        if (gifBitmap.isRecycled()) {
            return null;
        }
        Canvas canvas = new Canvas(gifBitmap);
        // Filling with opaque black first clears the previous frame, so transparent GIF pixels
        // show as black.
        canvas.drawColor(0xFF000000);
        gifDrawable.draw(canvas);

        return gifBitmap;
    }

    public void drawRadiusImage(Canvas canvas) {
        try {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                log(TAG, "drawable == null");
                return;
            }
            log(TAG, "drawable: " + drawable.getClass().getSimpleName());

            final boolean drawBorder = shouldDrawBorder();
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            // The image area shrinks by the border on both sides, so a 200x100 view with a 10 px
            // border scales the bitmap into 180x80.
            if (drawBorder) {
                viewWidth -= borderSize * 2f;
                viewHeight -= borderSize * 2f;
            }
            if (drawable instanceof ColorDrawable) {
                log(TAG, "drawable instanceof ColorDrawable");
                drawShape(canvas, createColorPaint(((ColorDrawable) drawable).getColor()), drawBorder);
            } else if (drawable instanceof BitmapDrawable) {
                log(TAG, "drawable instanceof BitmapDrawable");
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    drawShape(canvas, createBitmapPaint(bitmap, viewWidth, viewHeight), drawBorder);
                }
            } else if (drawable instanceof StateListDrawable) {
                log(TAG, "drawable instanceof StateListDrawable");

                // Only a state list whose current state shows a BitmapDrawable gets drawn; any
                // other current drawable leaves the shape empty.
                Bitmap bitmap = getStateListBitmap(drawable);
                if (bitmap != null && !bitmap.isRecycled()) {
                    drawShape(canvas, createBitmapPaint(bitmap, viewWidth, viewHeight), drawBorder);
                }
            } else if (drawable instanceof GifDrawable) {
                log(TAG, "drawable instanceof GifDrawable");

                Bitmap bitmap = gifToBitmap(((GifDrawable) drawable));
                if (bitmap == null) {
                    // With no frame buffer, the default ImageView drawing is used instead and the
                    // border is skipped.
                    super.onDraw(canvas);
                    return;
                }

                if (!bitmap.isRecycled()) {
                    drawShape(canvas, createBitmapPaint(bitmap, viewWidth, viewHeight), drawBorder);
                }
            }

            // Drawn last, so the stroke lies over the outer edge of the shape. Drawable types not
            // handled above get only this border.
            if (drawBorder) {
                drawBorder(canvas);
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void drawShape(Canvas canvas, Paint paint, boolean drawBorder) {
        float radiusX = this.radiusX;
        float radiusY = this.radiusY;
        float mUseExtraRoundSize = 0;

        // With border 10 and radius 20 on a 200x100 canvas, the shape is drawn at (10,10), 180x80,
        // with radius 15, so its curve follows the border's inner edge.
        if (drawBorder) {
            radiusX -= borderSize / 2f;
            radiusY -= borderSize / 2f;
            mUseExtraRoundSize = borderSize;
        }

        drawRoundPath(canvas, paint, position, mUseExtraRoundSize, mUseExtraRoundSize,
                radiusX, radiusY, canvas.getWidth() - 2 * mUseExtraRoundSize,
                canvas.getHeight() - 2 * mUseExtraRoundSize, cornerRadii);
    }

    private void drawBorder(Canvas canvas) {
        // The stroke is centered on the path, so insetting by half the width keeps it all inside
        // the canvas. With border 10, the path runs 5 px in and the stroke covers 0 to 10.
        final float convertBorderSize = borderSize / 2.0f;
        final float canvasWidth = canvas.getWidth() - borderSize;
        final float canvasHeight = canvas.getHeight() - borderSize;
        float left = convertBorderSize;
        float top = convertBorderSize;

        configureBorderPaint(borderColor, borderSize);
        drawRoundPath(canvas, paint, position, left, top, radiusX, radiusY,
                canvasWidth, canvasHeight, cornerRadii);
    }

    public void configureBorderPaint(int aBorderColor, float aBorderSize) {
        paint.setXfermode(null);
        paint.setColor(aBorderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(aBorderSize);
    }

    public void setRadius(float fRoundX, float fRoundY) {
        this.radiusX = fRoundX;
        this.radiusY = fRoundY;

        invalidate();
    }

    public void setBorder(int color, float px) {
        borderColor = color;
        borderSize = px;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the feature off, plain ImageView rendering is used and no rounding applies.
        if (!DeviceUtility.isFeatureEnabled()) {
            super.onDraw(canvas);
            return;
        }
        drawRadiusImage(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-zero fitWidth forces the height to exactly width times widthScale; at a scale of
        // 1.0, a 300 px wide view measures 300 px tall.
        if (fitWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (widthSize * widthScale), MeasureSpec.EXACTLY));
        }
    }

    private static Paint createBitmapPaint(Bitmap aBitmap, float aViewWidth, float aViewHeight) {
        BitmapShader fBitmapShader = new BitmapShader(aBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // Center-crop scaling: the larger ratio makes the bitmap cover the whole area. A 400x200
        // bitmap in a 100x100 area gets max(0.25, 0.5) = 0.5, becoming 200x100 with 50 px cut from
        // each side.
        float diffSize = Math.max(1.0f * aViewWidth / aBitmap.getWidth(), 1.0f * aViewHeight / aBitmap.getHeight());

        // Fit to ImageView
        float offsetX = (aViewWidth) / 2.0f;
        float offsetY = (aViewHeight) / 2.0f;

        log(TAG, "getBitmapShaderPaint fViewWidth: " + aViewWidth + " fViewHeight:" + aViewHeight);
        log(TAG, "getBitmapShaderPaint fOffsetX:   " + offsetX + " fOffsetY:   " + offsetY);

        Matrix fillMatrix = new Matrix();
        // Moves the bitmap's center to the origin, then to the area's center, then scales around
        // that point. The halves are integer divisions, so a 401 px width moves by 200.
        fillMatrix.postTranslate(-aBitmap.getWidth() / 2, -aBitmap.getHeight() / 2);
        fillMatrix.postTranslate(offsetX, offsetY);
        fillMatrix.postScale(diffSize, diffSize, offsetX, offsetY);
        // The shader is placed in the canvas coordinates at draw time, which drawRoundPath has
        // already translated by the border inset, so the crop centers inside the inset shape.
        fBitmapShader.setLocalMatrix(fillMatrix);

        Paint mSrcPaint = new Paint();
        mSrcPaint.setAntiAlias(true);
        mSrcPaint.setFilterBitmap(true);
        mSrcPaint.setColor(Color.BLACK);
        mSrcPaint.setShader(fBitmapShader);
        return mSrcPaint;
    }

    private static Paint createColorPaint(int argb) {
        Paint mSrcPaint = new Paint();
        mSrcPaint.setAntiAlias(true);
        mSrcPaint.setFilterBitmap(true);
        mSrcPaint.setColor(argb);
        mSrcPaint.setStyle(Paint.Style.FILL);
        return mSrcPaint;
    }

    private static Path createRoundRectPath(float fRoundX1, float fRoundY1, int aPosition, float aBorderWidth, float aBorderHeight, float[] aCornerRadii) {
        float[] f = setCornerRadius(fRoundX1, fRoundY1, aPosition, aCornerRadii);
        RectF bounds = new RectF(0, 0, aBorderWidth, aBorderHeight);
        Path path = new Path();
        path.addRoundRect(bounds, f, Path.Direction.CW);
        return path;
    }

    // draw a round rect
    private static void drawRoundPath(Canvas canvas, Paint paint, int aPosition, float left, float top, float fRound1,
                                      float fRound2, float borderWidth, float borderHeight, float[] aCornerRadii) {
        // save and restore keep the translation from carrying into later draws on the same canvas.
        canvas.save();
        canvas.translate(left, top);
        Path path = createRoundRectPath(fRound1, fRound2, aPosition, borderWidth, borderHeight, aCornerRadii);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    private static float[] fillCornerRadii(float[] f, float rx, float ry) {
        for (int i = 0; i < 4; i++) {
            f[2 * i] = rx;
            f[2 * i + 1] = ry;
        }
        return f;

    }

    /**
     * Zeroes every radius in the shared array, then sets only the chosen corner. Position 2 writes
     * slots 6-7 and position 3 writes slots 4-5, because addRoundRect lists bottom-right before
     * bottom-left.
     */
    private static float[] setCornerRadius(float rx, float ry, int position, float[] cornerRadii) {
        float[] f = fillCornerRadii(cornerRadii, 0, 0);
        if (position < 0 || position > 3) {
            return fillCornerRadii(cornerRadii, rx, ry);
        }
        if (position == 0) {
            f[0] = rx;
            f[1] = ry;
        }
        if (position == 1) {
            f[2] = rx;
            f[3] = ry;
        }
        if (position == 2) {
            f[6] = rx;
            f[7] = ry;
        }
        if (position == 3) {
            f[4] = rx;
            f[5] = ry;
        }
        return f;
    }

    private static Bitmap getStateListBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (!(drawable instanceof StateListDrawable)) {
            return null;
        }
        StateListDrawable pressedDrawable = (StateListDrawable) drawable;
        if (pressedDrawable.getCurrent() != null
                && pressedDrawable.getCurrent() instanceof BitmapDrawable) {
            return ((BitmapDrawable) (pressedDrawable.getCurrent())).getBitmap();
        }
        return null;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Without attributes, the field defaults stay and anti-aliasing is not turned on for the
        // border paint.
        if (attrs == null) {
            return;
        }
        TypedArray aTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RadiusImageViewStyle);
        radiusX = aTypedArray.getDimension(R.styleable.RadiusImageViewStyle_riv_radius_x, 0);
        radiusY = aTypedArray.getDimension(R.styleable.RadiusImageViewStyle_riv_radius_y, 0);
        position = aTypedArray.getInteger(R.styleable.RadiusImageViewStyle_riv_position, -1);
        fitWidth = aTypedArray.getInteger(R.styleable.RadiusImageViewStyle_riv_fit_width, 0);
        noBorder = aTypedArray.getBoolean(R.styleable.RadiusImageViewStyle_riv_no_border, false);

        borderColor = aTypedArray.getColor(R.styleable.RadiusImageViewStyle_riv_border_color, 0);
        borderSize = aTypedArray.getDimension(R.styleable.RadiusImageViewStyle_riv_border_size, 10.0f);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        aTypedArray.recycle();
    }
}
