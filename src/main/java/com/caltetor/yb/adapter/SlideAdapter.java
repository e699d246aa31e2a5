/*
 * Lists system messages in swipe-to-delete rows. Each row wraps list_item in a
 * SlidingDeleteSlideView that reports slides to the shared OnSlideListener, and a tap on the
 * revealed delete area goes to OnDeleteListener with the row's position. Each row shows the title,
 * an unread marker when status is 1, and an icon looked up by icon id in imgUrlMap and loaded with
 * Universal Image Loader. The owner supplies the inflater and both listeners at construction and
 * feeds data through setItems and setImgs.
 */
package com.caltetor.yb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.SysmessageRspDto;
import com.caltetor.yb.view.SlidingDeleteSlideView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 系统消息列表适配器
 * <br>每行包在SlidingDeleteSlideView中，左滑露出删除按钮，点击删除交给OnDeleteListener
 */
public class SlideAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private SlidingDeleteSlideView.OnSlideListener onSlideListener;
	private OnDeleteListener onDeleteListener;
	/**系统消息列表*/
	private List<SysmessageRspDto> items;
	/**图标id对应的图片地址*/
	private Map<Long, String> imgUrlMap;
	DisplayImageOptions options;

	/**
	 * 删除按钮点击监听，position为消息列表中的下标
	 */
	public interface OnDeleteListener {
		/**
		 * Receives the tapped delete view and the index into items; the adapter itself removes
		 * nothing.
		 */
		void onDelete(View view, int position);
	}

	public SlideAdapter(Context context, LayoutInflater inflater,
			SlidingDeleteSlideView.OnSlideListener onSlideListener, OnDeleteListener onDeleteListener) {
		this.context = context;
		this.inflater = inflater;
		this.onSlideListener = onSlideListener;
		this.onDeleteListener = onDeleteListener;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setItems(List<SysmessageRspDto> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setImgs(Map<Long, String> imgUrlMap) {
		this.imgUrlMap = imgUrlMap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// getView only ever returns SlidingDeleteSlideView, so a recycled view always passes this
		// cast.
		SlidingDeleteSlideView slideView = (SlidingDeleteSlideView) convertView;
		if (slideView == null) {
			slideView = new SlidingDeleteSlideView(context);
			slideView.setContentView(inflater.inflate(R.layout.list_item, null));
			slideView.setOnSlideListener(onSlideListener);
			holder = new ViewHolder();
			holder.icon = (ImageView) slideView.findViewById(R.id.sysmessage_icon);
			holder.title = (TextView) slideView.findViewById(R.id.title);
			holder.unreadTip = (TextView) slideView.findViewById(R.id.msg);
			// The delete area revealed by sliding; its click listener is bound below on each call.
			holder.deleteHolder = slideView.findViewById(R.id.holder);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		// 复用的行可能处于展开状态
		slideView.shrink();

		SysmessageRspDto item = items.get(position);
		holder.title.setText(item.getTitle());
		// Only status 1 shows the marker, the same value the detail activity treats as unread.
		holder.unreadTip.setVisibility(item.getStatus() == 1 ? View.VISIBLE : View.GONE);
		Long iconId = item.getIconId();
		if (imgUrlMap != null && iconId != null) {
			ImageLoader.getInstance().displayImage(imgUrlMap.get(iconId), holder.icon, options);
		} else {
			// Reset so a recycled row does not keep another message's icon.
			holder.icon.setImageResource(R.drawable.ic_launcher);
		}
		// Rebound on each call so the captured position belongs to this row and not to the row it
		// was recycled from.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteListener != null) {
					onDeleteListener.onDelete(v, position);
				}
			}
		});
		return slideView;
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView title;
		private TextView unreadTip;
		private View deleteHolder;
	}
}
