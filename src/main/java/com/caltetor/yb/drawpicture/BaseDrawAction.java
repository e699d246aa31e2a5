/*
 * Base of every stroke, bubble and text action: type is exported so a reader can tell the
 * subclasses apart, while vw and vh are transient pixel sizes refreshed by setConvertData or by
 * some subclasses' draw.
 */
package com.caltetor.yb.drawpicture;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 可回放的绘画动作基类。几何数据以相对view宽高的比例保存，导出时由Gson按实际子类写出，
 * 不写入的字段一律为transient。
 */
public abstract class BaseDrawAction {

	// 0:画笔 1:气泡 2:文字
	protected int type;
	// 当前换算用的view宽高（像素）
	protected transient float vw, vh;

	/**
	 * 按给定view宽高描绘本动作
	 */
	public abstract void draw(Canvas canvas, float viewWidth, float viewHeight, Paint paint);

	/**
	 * 导出前把状态写入json字段
	 */
	public void setJson() {
	}

	/**
	 * 以新的view宽高换算像素坐标
	 */
	public void setConvertData(int viewWidth, int viewHeight) {
		vw = viewWidth;
		vh = viewHeight;
	}
}
