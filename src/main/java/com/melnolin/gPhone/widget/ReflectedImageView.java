package com.melnolin.gPhone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows its image upside down and fading out downwards, as the reflection of the same image shown
 * above it.
 */
public class ReflectedImageView extends AppCompatImageView {

	private final Paint fadePaint = new Paint();

	public ReflectedImageView(Context context) {
		super(context);
	}

	public ReflectedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReflectedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The reflection starts half opaque at the top and is gone at half the height.
		fadePaint.setShader(new LinearGradient(0, 0, 0, h / 2f,
				Color.argb(128, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
		fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.save();
		canvas.scale(1f, -1f, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
		canvas.drawRect(0, 0, getWidth(), getHeight(), fadePaint);
		canvas.restoreToCount(layer);
	}
}
