/*
 * Draws an image clipped to a centred circle with a border ring. onDraw opens an offscreen layer
 * and lets ImageView draw into it. drawRound then clears the corners outside the circle, merges
 * the layer back and strokes the ring on top. The widget package's network image view calls the
 * same static drawRound in the same order.
 */
package com.caltetor.yb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 圆形图片：图片裁成居中的圆，外加一圈边框（默认白色，宽 2dp）
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBorderWidth;
	private int mBorderColor = Color.WHITE;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 2dp in pixels; at density 3 the border is 6px.
		mBorderWidth = 2 * context.getResources().getDisplayMetrics().density;
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// CLEAR inside a separate layer erases only the image's own pixels, not what the parent
		// has already drawn behind the view.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		drawRound(canvas, this, mPaint, mBorderColor, mBorderWidth, saveCount);
	}

	/**
	 * 在 saveLayer 里画完图片后调用：擦掉圆外部分，合回画布，再画边框
	 */
	public static void drawRound(Canvas canvas, View view, Paint paint, int borderColor, float borderWidth, int saveCount) {
		float cx = view.getWidth() / 2f;
		float cy = view.getHeight() / 2f;
		float radius = Math.min(cx, cy);
		Path outside = new Path();
		// With EVEN_ODD, the area inside both the rectangle and the circle counts as outside the
		// path, so only the corners get cleared.
		outside.setFillType(Path.FillType.EVEN_ODD);
		outside.addRect(0, 0, view.getWidth(), view.getHeight(), Path.Direction.CW);
		outside.addCircle(cx, cy, radius, Path.Direction.CW);
		paint.setStyle(Paint.Style.FILL);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPath(outside, paint);
		paint.setXfermode(null);
		// The layer is merged before the border is drawn, so CLEAR cannot erase the border; the
		// paint is left in STROKE style until the next call sets FILL again.
		canvas.restoreToCount(saveCount);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(borderColor);
		// The stroke is centred on its path, so the radius shrinks by half the width. A 100px view
		// with a 6px border draws its ring at radius 47, spanning 44 to 50.
		canvas.drawCircle(cx, cy, radius - borderWidth / 2, paint);
	}
}
