/*
 * Static helpers that read the resources' DisplayMetrics for full display sizes and density, look
 * up the status bar dimension by name, and call the popup touch-modal setter by reflection.
 */
package com.caltetor.yb.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtils {

	/**
	 * 屏幕宽度（px）
	 */
	public static int GetMyViewWidth(Activity activity) {
		// Gives the display width from the resources, not the width of any view.
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（px）
	 */
	public static int GetMyViewHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDisplayHeightPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest: 10.3 dp at density 2.0 is 20.6 + 0.5 =
		// 21.1, which gives 21.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 状态栏高度（px），取系统的 status_bar_height，找不到时为 0
	 */
	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * PopupWindow.setTouchModal 在 API 29 前是隐藏方法，用反射调用
	 */
	public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
		try {
			Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
			method.setAccessible(true);
			method.invoke(popupWindow, touchModal);
		} catch (Exception e) {
			// Any failure, including a missing method, is only printed; the caller gets no signal.
			e.printStackTrace();
		}
	}
}
