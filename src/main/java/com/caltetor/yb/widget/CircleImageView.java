/*
 * Same circular bordered image under the widget package name, with only the constructor added.
 */
package com.caltetor.yb.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片（与 com.caltetor.yb.view.CircleImageView 相同，供 widget 包的布局引用）
 */
public class CircleImageView extends com.caltetor.yb.view.CircleImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
