/*
 * Builds and shows dialogs whose window holds a caller-supplied view on a transparent background,
 * sized to wrap its content or to a given width and height. currentAlertDialog holds the one
 * confirm dialog opened by PopupSureAlwaysDialog; both builders dismiss it before showing a new
 * dialog, and CloseCurrentAlertDialog dismisses it. The builders return their dialog without
 * storing it, so only PopupSureAlwaysDialog's dialog is closed by the other methods.
 */
package com.caltetor.yb.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.caltetor.yb.R;

public class SelfDefineDialog {
	
	public static Dialog currentAlertDialog = null;

	public static Dialog GetCurrentDialog(Context context, View view,
			WindowManager windowManager, int[] widthheight) {
		// Closes the last confirm dialog so two do not stack; the field still points at it
		// afterward.
		if (currentAlertDialog != null)
			currentAlertDialog.dismiss();

		LinearLayout.LayoutParams param = null;
		// widthheight[0] is the width and widthheight[1] the height, in pixels or a LayoutParams
		// constant.
		if (widthheight == null)
			param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		else
			param = new LinearLayout.LayoutParams(widthheight[0],
					widthheight[1]);

		// 默认主题的对话框
		Dialog ad = new Dialog(context);
		ad.show();

		Window window = ad.getWindow();
		// A ColorDrawable of 0 is fully transparent, so only the supplied view's own background is
		// visible.
		window.setBackgroundDrawable(new ColorDrawable(0)); // 透明

		// The dialog is already showing here, so this swaps its content for the caller's view.
		window.setContentView(view, param);

		return ad;
	}

	public static Dialog GetCurrentAlertDialog(Context context, View view,
			WindowManager windowManager, int[] widthheight) {
		if (currentAlertDialog != null)
			currentAlertDialog.dismiss();

		ViewGroup.LayoutParams param = null;
		if (widthheight == null)
			param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			param = new ViewGroup.LayoutParams(widthheight[0], widthheight[1]);

		// Same as GetCurrentDialog except for the CustomDialogStyle theme and ViewGroup layout
		// params.
		Dialog ad = new Dialog(context, R.style.CustomDialogStyle);
		ad.show();

		Window window = ad.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0)); // 透明

		window.setContentView(view, param);

		return ad;
	}

	// 弹出带确定和取消按钮的对话框，取消按钮关闭当前对话框
	public static void PopupSureAlwaysDialog(Context context,
			int layoutResourceId, WindowManager windowManager,
			int[] widthheight, View.OnClickListener btnSureClickListener) {
		// The layout's root must be a LinearLayout holding views with ids btnSure and btnCancel,
		// otherwise the cast or setOnClickListener throws.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(layoutResourceId, null);

		View txtView = layout.findViewById(R.id.btnSure);
		txtView.setOnClickListener(btnSureClickListener);

		txtView = layout.findViewById(R.id.btnCancel);
		txtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time Cancel can be tapped, the field was set below to this very dialog.
				CloseCurrentAlertDialog();
			}
		});

		// Storing the dialog lets the next builder call or Cancel dismiss it.
		currentAlertDialog = GetCurrentAlertDialog(context, layout,
				windowManager, widthheight);
	}

	public static void CloseCurrentAlertDialog() {
		if (currentAlertDialog != null)
			currentAlertDialog.dismiss();
	}

}
