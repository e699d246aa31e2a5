/*
 * Fills a grid of bubble background images loaded through BitmapUtils, in one of two modes set by
 * setItems. In asset mode there is one cell per URL. In the other mode a back cell comes first and
 * the URLs follow, shifted by one.
 */
package com.caltetor.yb.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.caltetor.yb.R;

import java.util.List;

/**
 * 气泡选取界面背景选取gridview适配器
 * 
 */
public class DrawBubPopGridviewAdapter extends BaseAdapter {

	private Context context;
	private List<String> imgUrls;
	private BitmapUtils bitmapUtils;
	private boolean isShowAssets = true;
	private SparseBooleanArray itemsChecked = new SparseBooleanArray();

	public DrawBubPopGridviewAdapter(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}

	public void setItems(List<String> imgUrls, boolean isShowAssets) {
		this.imgUrls = imgUrls;
		this.isShowAssets = isShowAssets;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Item mode has the back cell before the URLs.
		return imgUrls == null ? 0 : isShowAssets ? imgUrls.size() : imgUrls.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.draw_pic_pop_bub_gv_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.draw_bub_gv_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isShowAssets) {
			// No offset is needed here: cell n shows imgUrls.get(n).
			bitmapUtils.display(holder.img, imgUrls.get(position));
		} else {
			if (position == 0) {
				holder.img.setImageResource(R.drawable.icon_bub_back);
			}else {
				// Shifted past the back cell, so cell 1 shows imgUrls.get(0).
				bitmapUtils.display(holder.img, imgUrls.get(position - 1));
			}
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView img;
	}

	public void setSelect(int position, boolean isSelect) {
		// 这里注意如果不清楚前面选项的话，勾选上的选项将一直变大
		itemsChecked.clear();
		// Stores one position at a time, the value included.
		itemsChecked.put(position, isSelect);
		notifyDataSetChanged();
	}

}
