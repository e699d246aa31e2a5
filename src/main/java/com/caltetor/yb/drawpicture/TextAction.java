/*
 * Stores text and a font size ratio with the BoxDrawAction geometry, and draws the text wrapped to
 * the box width, one line per loop pass.
 */
package com.caltetor.yb.drawpicture;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 文字框：txt 文字，fs 字号（相对view宽），文字在框内自动换行，选中时画出外框
 */
public class TextAction extends BoxDrawAction {

	private String txt;
	private float fs;

	public TextAction() {
		type = 2;
	}

	public void setData(String txt, float cpX, float cpY, float ws, float hs, float fs, float viewWidth,
			float viewHeight) {
		this.txt = txt;
		this.fs = fs;
		setBox(cpX, cpY, ws, hs, viewWidth, viewHeight);
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	@Override
	public void draw(Canvas canvas, float viewWidth, float viewHeight, Paint paint) {
		vw = viewWidth;
		vh = viewHeight;
		if (txt != null && txt.length() > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setTextSize(fs * viewWidth);
			float left = getLeft(), width = getWidth();
			// ascent is negative, so subtracting it puts the first baseline one ascent below the
			// box top; with fs 0.05 on a 1000 px view the text size is 50 px.
			float y = getTop() - paint.ascent();
			int start = 0, end = txt.length();
			while (start < end) {
				// breakText can return 0 when even one character is wider than the box; forcing at
				// least 1 keeps the loop advancing.
				int n = Math.max(1, paint.breakText(txt, start, end, true, width, null));
				canvas.drawText(txt, start, start + n, left, y, paint);
				start += n;
				y += paint.getFontSpacing();
			}
		}
		drawFrame(canvas, paint);
	}
}
