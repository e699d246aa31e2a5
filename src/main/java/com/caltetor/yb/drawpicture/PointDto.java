/*
 * Has no setters; the no-argument constructor leaves x, y and dt at 0 for a deserializer to fill.
 */
package com.caltetor.yb.drawpicture;

/**
 * 笔画上的一个点：x、y为相对view宽高的比例，dt为距笔画开始的毫秒数
 */
public class PointDto {

	private float x;
	private float y;
	private long dt;

	public PointDto() {
	}

	public PointDto(float x, float y, long dt) {
		this.x = x;
		this.y = y;
		this.dt = dt;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public long getDt() {
		return dt;
	}
}
