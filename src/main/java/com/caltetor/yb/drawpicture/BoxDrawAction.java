/*
 * Keeps a box as center and size ratios and converts to pixels on demand from vw and vh; drag code
 * works with pixel left and top, which the setters turn back into center ratios.
 */
package com.caltetor.yb.drawpicture;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 可选中、可拖动的矩形动作（气泡、文字）的公共部分：cp 中心点"x,y"，ws/hs 宽高，均为相对view的比例
 */
public abstract class BoxDrawAction extends BaseDrawAction {

	protected String cp;
	protected float ws;
	protected float hs;
	// 中心点比例
	protected transient float cx, cy;
	// 拖动时触摸点相对左上角的偏移（像素）
	protected transient float selLeft, selTop;
	protected transient boolean selected;

	protected void setBox(float cpX, float cpY, float ws, float hs, float viewWidth, float viewHeight) {
		cx = cpX;
		cy = cpY;
		this.ws = ws;
		this.hs = hs;
		vw = viewWidth;
		vh = viewHeight;
	}

	public float getWidth() {
		return ws * vw;
	}

	public float getHeight() {
		return hs * vh;
	}

	/**
	 * Example: cx 0.5 and ws 0.2 on a 1000 px wide view give width 200 and left 500 - 100 = 400.
	 */
	public float getLeft() {
		return cx * vw - getWidth() / 2;
	}

	public float getTop() {
		return cy * vh - getHeight() / 2;
	}

	/**
	 * Inverse of getLeft: left 300 with width 200 on a 1000 px view gives cx (300 + 100) / 1000 =
	 * 0.4; vw must already be set.
	 */
	public void setLeft(float left) {
		cx = (left + getWidth() / 2) / vw;
	}

	public void setTop(float top) {
		cy = (top + getHeight() / 2) / vh;
	}

	public float getSelLeft() {
		return selLeft;
	}

	public void setSelLeft(float selLeft) {
		this.selLeft = selLeft;
	}

	public float getSelTop() {
		return selTop;
	}

	public void setSelTop(float selTop) {
		this.selTop = selTop;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 导出时结束编辑：写出中心点，取消选中（导出图片不带选中框）
	 */
	@Override
	public void setJson() {
		// cp is refreshed only here, so this must run before export or the file keeps an older
		// center.
		cp = cx + "," + cy;
		selected = false;
	}

	protected void drawFrame(Canvas canvas, Paint paint) {
		if (selected) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.GRAY);
			float l = getLeft(), t = getTop();
			canvas.drawRect(l, t, l + getWidth(), t + getHeight(), paint);
		}
	}
}
