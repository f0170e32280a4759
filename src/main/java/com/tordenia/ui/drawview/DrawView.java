package com.tordenia.ui.drawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import bitmap.BitmapDecoder;
import bitmap.BitmapResult;
import drawing.DrawItem;

/**
 * The feeling wall's editing canvas: a background picture and a photo, drawn in canvas pixels.
 * While enabled, one finger moves the photo and two fingers pinch it larger or smaller. The edit
 * is saved as a small XML file (read back by garnish.GarnishReader) and exported as a bitmap at
 * the output size.
 */
public class DrawView extends View {

    private float canvasWidth = 1;
    private float canvasHeight = 1;
    private int viewWidth;
    private int viewHeight;
    private boolean editable;
    private float viewScale = 1;
    private int backgroundColor;

    private DrawItem background;
    private DrawItem imageItem;
    private boolean changed;

    private final ScaleGestureDetector scaleDetector;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public DrawView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (imageItem != null) {
                    imageItem.scaleBy(detector.getScaleFactor());
                    changed = true;
                    invalidate();
                }
                return true;
            }
        });
    }

    /**
     * A canvas of canvasWidth x canvasHeight pixels shown in a viewWidth x viewHeight view; the
     * output sizes are those of an export. Returns 0, or BitmapResult.ERROR_UNREADABLE for a size
     * that is not above zero.
     */
    public int setupCanvas(float canvasWidth, float canvasHeight, int viewWidth, int viewHeight,
                           boolean editable, int outputWidth, int outputHeight) {
        if (canvasWidth <= 0 || canvasHeight <= 0 || viewWidth <= 0 || viewHeight <= 0
                || outputWidth <= 0 || outputHeight <= 0) {
            return BitmapResult.ERROR_UNREADABLE;
        }
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.editable = editable;
        return 0;
    }

    /** Output pixels per view pixel. */
    public void setViewScale(float viewScale) {
        this.viewScale = viewScale;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        backgroundColor = color;
    }

    public float getCenterX() {
        return canvasWidth / 2;
    }

    public float getCenterY() {
        return canvasHeight / 2;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Lays the bitmap under the photo as the canvas background (a copy, so the caller may recycle
     * it), placed as DrawItem.setImage says. Returns 1, or 0 when it cannot be copied.
     */
    public int drawToBitmap(Bitmap bitmap, PointF center, int scale, String uri, int fit) {
        DrawItem item = new DrawItem(getContext(), 0);
        if (item.setImage(bitmap, center, scale, uri, fit) != 0) {
            return 0;
        }
        item.fitTo(canvasWidth, canvasHeight);
        background = item;
        invalidate();
        return 1;
    }

    /** Makes the item the canvas's photo, in place of the one before. */
    public void addItem(DrawItem item) {
        item.fitTo(canvasWidth, canvasHeight);
        imageItem = item;
        changed = true;
        invalidate();
    }

    /** Adds each item in turn; the canvas then counts as changed or not as given. */
    public void addItems(ArrayList<DrawItem> items, boolean changed) {
        for (DrawItem item : items) {
            addItem(item);
        }
        this.changed = changed;
    }

    public DrawItem getImageItem() {
        return imageItem;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    /** Ends a move or pinch under way, so that what is drawn next is final. */
    public void finishEditing() {
        dragging = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        canvas.save();
        canvas.scale(getWidth() / canvasWidth, getHeight() / canvasHeight);
        drawItems(canvas);
        canvas.restore();
    }

    private void drawItems(Canvas canvas) {
        if (background != null) {
            background.draw(canvas);
        }
        if (imageItem != null) {
            imageItem.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !editable || imageItem == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        float toCanvas = getWidth() > 0 ? canvasWidth / getWidth() : 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    imageItem.moveBy((event.getX() - lastX) * toCanvas, (event.getY() - lastY) * toCanvas);
                    changed = true;
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishEditing();
                break;
        }
        return true;
    }

    /**
     * The canvas drawn at width x height: the background colour unless transparent, then the
     * background picture and the photo.
     */
    public BitmapResult exportBitmap(int width, int height, boolean transparent) {
        BitmapResult result = BitmapDecoder.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (!result.isSuccess()) {
            return result;
        }
        Canvas canvas = new Canvas(result.getBitmap());
        if (!transparent) {
            canvas.drawColor(backgroundColor);
        }
        canvas.scale(width / canvasWidth, height / canvasHeight);
        drawItems(canvas);
        return result;
    }

    /**
     * Writes the photo's source, place and size to an XML file at path:
     * {@code <garnish><item kind uri fit x y width height/></garnish>}. A photo without a source
     * file is left out. Failures are only printed.
     */
    public void saveToFile(String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.startTag(null, "garnish");
            if (imageItem != null && imageItem.getUri() != null) {
                xml.startTag(null, "item");
                xml.attribute(null, "kind", String.valueOf(imageItem.getKind()));
                xml.attribute(null, "uri", imageItem.getUri());
                xml.attribute(null, "fit", String.valueOf(imageItem.getFit()));
                xml.attribute(null, "x", String.valueOf(imageItem.getCenter().x));
                xml.attribute(null, "y", String.valueOf(imageItem.getCenter().y));
                xml.attribute(null, "width", String.valueOf(imageItem.getWidth()));
                xml.attribute(null, "height", String.valueOf(imageItem.getHeight()));
                xml.endTag(null, "item");
            }
            xml.endTag(null, "garnish");
            xml.endDocument();
            changed = false;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
