package drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import bitmap.BitmapDecoder;
import bitmap.BitmapResult;

/**
 * One picture on the feeling wall's canvas: its source bitmap, a filtered copy shown in its place,
 * and where it sits, as a centre and a size in canvas pixels. Kind 0 is the background, kind 1 a
 * photo.
 */
public class DrawItem {
    /** Fit of setImage: stretched over the whole canvas. */
    public static final int FIT_FILL = 0;
    /** Fit of setImage: the size setImage's scale gives. */
    public static final int FIT_SCALE = 1;
    /** Fit of setImage: covering the canvas, aspect kept. */
    public static final int FIT_COVER = 2;

    private final int kind;
    private Bitmap source;
    private Bitmap filtered;
    private String filterName;
    private String uri;
    private int fit;
    private boolean placed;
    private final PointF center = new PointF();
    private float width;
    private float height;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public DrawItem(Context context, int kind) {
        this.kind = kind;
    }

    /**
     * Takes a copy of the bitmap (the caller may recycle its own) centred at {@code center}.
     * {@code scale} is bitmap pixels per canvas pixel, so the picture shows at its size divided by
     * scale (0 counts as 1) until the canvas fits it as {@code fit} says. Returns 0 or a
     * BitmapResult error code.
     */
    public int setImage(Bitmap bitmap, PointF center, float scale, String uri, int fit) {
        BitmapResult copy = BitmapDecoder.copy(bitmap, Bitmap.Config.ARGB_8888, false);
        if (!copy.isSuccess()) {
            return copy.getErrorCode();
        }
        source = copy.getBitmap();
        filtered = null;
        filterName = null;
        this.uri = uri;
        this.fit = fit;
        this.center.set(center);
        float ratio = scale > 0 ? 1f / scale : 1f;
        width = source.getWidth() * ratio;
        height = source.getHeight() * ratio;
        placed = false;
        return 0;
    }

    /**
     * Sizes the picture for a canvas of this size as its fit says, once; a picture placed by
     * {@link #place} keeps its place.
     */
    public void fitTo(float canvasWidth, float canvasHeight) {
        if (placed || source == null) {
            return;
        }
        if (fit == FIT_FILL) {
            center.set(canvasWidth / 2, canvasHeight / 2);
            width = canvasWidth;
            height = canvasHeight;
        } else if (fit == FIT_COVER) {
            float cover = Math.max(canvasWidth / source.getWidth(), canvasHeight / source.getHeight());
            center.set(canvasWidth / 2, canvasHeight / 2);
            width = source.getWidth() * cover;
            height = source.getHeight() * cover;
        }
        placed = true;
    }

    /** Puts the picture at this centre and size, in canvas pixels. */
    public void place(PointF center, float width, float height) {
        this.center.set(center);
        this.width = width;
        this.height = height;
        placed = true;
    }

    public void moveBy(float dx, float dy) {
        center.offset(dx, dy);
    }

    /** Grows or shrinks the picture about its centre. */
    public void scaleBy(float factor) {
        width *= factor;
        height *= factor;
    }

    public void draw(Canvas canvas) {
        Bitmap shown = filtered != null ? filtered : source;
        if (shown == null) {
            return;
        }
        matrix.reset();
        matrix.postScale(width / shown.getWidth(), height / shown.getHeight());
        matrix.postTranslate(center.x - width / 2, center.y - height / 2);
        canvas.drawBitmap(shown, matrix, paint);
    }

    /** Back to the source picture, without a filter. */
    public void reset() {
        clearFilter();
    }

    public Bitmap getSourceBitmap() {
        return source;
    }

    public void clearFilter() {
        filtered = null;
        filterName = null;
    }

    /** Shows the filtered picture in place of the source. Returns 0 or a BitmapResult error code. */
    public int setFilterBitmap(Bitmap bitmap, String filterName) {
        if (bitmap == null) {
            return BitmapResult.ERROR_UNREADABLE;
        }
        filtered = bitmap;
        this.filterName = filterName;
        return 0;
    }

    public String getFilterName() {
        return filterName;
    }

    public int getKind() {
        return kind;
    }

    public String getUri() {
        return uri;
    }

    public int getFit() {
        return fit;
    }

    public PointF getCenter() {
        return center;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
