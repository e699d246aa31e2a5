/*
 * Shows a Volley network image as a bordered circle, using the same saveLayer-then-drawRound order
 * as the view package's CircleImageView. A flag records whether a local bitmap has replaced the
 * network image. setLocalImageBitmap sets it and setImageUrl clears it, and while it is set
 * onLayout skips NetworkImageView's layout-time image loading.
 */
package com.caltetor.yb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.caltetor.yb.R;
import com.caltetor.yb.view.CircleImageView;

/**
 * 圆形网络图片（Volley），带边框；也可显示本地图片
 */
public class CircleNetWorkImageView extends NetworkImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBorderWidth;
	private int mBorderColor = Color.WHITE;
	/** 正在显示本地图片时，布局不再让 NetworkImageView 按空地址把图片重置 */
	private boolean mShowingLocal;

	public CircleNetWorkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderWidth = 2 * context.getResources().getDisplayMetrics().density;
		// NetworkImageView shows this resource when it has no URL to load.
		setDefaultImageResId(R.drawable.ic_launcher);
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
		invalidate();
	}

	/**
	 * 取消正在加载的网络图片，改为显示本地图片，直到再次 setImageUrl
	 */
	public void setLocalImageBitmap(Bitmap bitmap) {
		// Clearing the URL first cancels any request in flight, so a late answer cannot replace
		// the local bitmap.
		super.setImageUrl(null, null);
		mShowingLocal = true;
		setImageBitmap(bitmap);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		mShowingLocal = false;
		super.setImageUrl(url, imageLoader);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (!mShowingLocal) {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		CircleImageView.drawRound(canvas, this, mPaint, mBorderColor, mBorderWidth, saveCount);
	}
}
