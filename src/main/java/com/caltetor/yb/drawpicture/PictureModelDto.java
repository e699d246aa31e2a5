/*
 * Exported drawing root with setters only; since it has no getters, its fields are read only
 * through serialization.
 */
package com.caltetor.yb.drawpicture;

import java.util.List;

/**
 * 导出的绘画文件：bg 底图id，ss 全部绘画动作
 */
public class PictureModelDto {

	private long bg;
	private List<BaseDrawAction> ss;

	public void setBg(long bg) {
		this.bg = bg;
	}

	public void setSs(List<BaseDrawAction> ss) {
		this.ss = ss;
	}
}
