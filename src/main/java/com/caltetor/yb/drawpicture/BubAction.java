/*
 * The bitmap is transient, so after loading from JSON it must be supplied through setBground;
 * until then draw shows only the selection frame.
 */
package com.caltetor.yb.drawpicture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 气泡（贴图）：id 图片文件id，r 旋转角度（度），可拖动、缩放、旋转。
 * 删除按钮在左上角，缩放/旋转按钮在右下角（未旋转的外框）。
 */
public class BubAction extends BoxDrawAction {

	private int id;
	private double r;
	private transient Bitmap bground;

	public BubAction() {
		type = 1;
	}

	public void setData(Bitmap bitmap, float cpX, float cpY, float ws, float hs, float viewWidth, float viewHeight) {
		bground = bitmap;
		setBox(cpX, cpY, ws, hs, viewWidth, viewHeight);
	}

	/**
	 * Playback variant: sets only the geometry and leaves the bitmap to setBground.
	 */
	public void setDataPlay(float cpX, float cpY, float ws, float hs, int viewWidth, int viewHeight) {
		setBox(cpX, cpY, ws, hs, viewWidth, viewHeight);
	}

	public void setBground(Bitmap bground) {
		this.bground = bground;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getR() {
		return r;
	}

	public void setR(double r) {
		this.r = r;
	}

	/**
	 * 以中心点为基准，按当前大小缩放
	 */
	public void setScale(float sx, float sy) {
		// The center stays put, so the box grows about it; ws 0.2 with sx 1.5 becomes 0.3.
		ws *= sx;
		hs *= sy;
	}

	public float getDeleteX() {
		return getLeft();
	}

	public float getDeleteY() {
		return getTop();
	}

	public float getScaleX() {
		return getLeft() + getWidth();
	}

	public float getScaleY() {
		return getTop() + getHeight();
	}

	@Override
	public void draw(Canvas canvas, float viewWidth, float viewHeight, Paint paint) {
		vw = viewWidth;
		vh = viewHeight;
		if (bground != null) {
			float l = getLeft(), t = getTop();
			RectF rect = new RectF(l, t, l + getWidth(), t + getHeight());
			// save and restore confine the rotation to the bitmap, so the selection frame drawn
			// afterwards stays axis-aligned.
			canvas.save();
			canvas.rotate((float) r, rect.centerX(), rect.centerY());
			// A null source rect stretches the whole bitmap to fill the box.
			canvas.drawBitmap(bground, null, rect, paint);
			canvas.restore();
		}
		drawFrame(canvas, paint);
	}
}
