/*
 * Records one stroke for replay at any size: setTime marks the start, move stores each touch as
 * ratios plus a millisecond offset, and draw joins the points into a path.
 */
package com.caltetor.yb.drawpicture;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * 一笔涂鸦：c 颜色("#AARRGGBB")，ds 笔宽(相对view宽)，dt 与上一笔结束的间隔(毫秒)，ns 点列
 */
public class DoodleAction extends BaseDrawAction {

	private String c;
	private float ds;
	private long dt;
	private List<PointDto> ns = new ArrayList<PointDto>();
	private transient int color = Color.BLACK;
	// 笔画开始时间
	private transient long time;

	public DoodleAction() {
		type = 0;
		setColor(color);
	}

	public void setColor(int color) {
		this.color = color;
		// Formats as eight uppercase hex digits: Color.RED (0xFFFF0000) gives "#FFFF0000", and the
		// constructor's black gives "#FF000000".
		c = String.format("#%08X", color);
	}

	public int getColor() {
		return color;
	}

	public void setC(String c) {
		this.c = c;
		// Keeps c and color in step, in the reverse direction of setColor.
		color = Color.parseColor(c);
	}

	public void setDs(double ds) {
		this.ds = (float) ds;
	}

	public float getDs() {
		return ds;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public long getDt() {
		return dt;
	}

	public void setTime() {
		time = System.currentTimeMillis();
	}

	public long getTime() {
		return time;
	}

	public List<PointDto> getNs() {
		return ns;
	}

	/**
	 * 记录一个触摸点（像素坐标）
	 */
	public void move(float x, float y, float viewWidth, float viewHeight) {
		// Requires setTime first, otherwise time is 0 and dt becomes the current epoch time; x 540
		// on a 1080 px view stores 0.5.
		ns.add(new PointDto(x / viewWidth, y / viewHeight, System.currentTimeMillis() - time));
	}

	/**
	 * 追加一个已换算为比例的点
	 */
	public void addPoint(float x, float y, long dt) {
		ns.add(new PointDto(x, y, dt));
	}

	@Override
	public void draw(Canvas canvas, float viewWidth, float viewHeight, Paint paint) {
		// 回放时另一线程在追加点，按下标读到当前数量为止
		int n = ns.size();
		if (n == 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		// Width scales with the view: ds 0.01 on a 1080 px view gives a 10.8 px stroke.
		paint.setStrokeWidth(ds * viewWidth);
		PointDto p = ns.get(0);
		// A single point has no segment to join, so it is drawn as a dot.
		if (n == 1) {
			canvas.drawPoint(p.getX() * viewWidth, p.getY() * viewHeight, paint);
			return;
		}
		Path path = new Path();
		path.moveTo(p.getX() * viewWidth, p.getY() * viewHeight);
		for (int i = 1; i < n; i++) {
			p = ns.get(i);
			path.lineTo(p.getX() * viewWidth, p.getY() * viewHeight);
		}
		canvas.drawPath(path, paint);
	}
}
