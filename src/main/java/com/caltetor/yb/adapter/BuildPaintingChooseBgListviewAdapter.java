/*
 * Supplies the rows of a list for picking a background image. Row 0 is a fixed picker cell whose
 * icon depends on isShowAssets. Each later row loads imgUrls[position - 1] through BitmapUtils and
 * has a checkbox. setType sets the border colour used by every row, and setSelect keeps one
 * position in itemsChecked, so at most one row is ticked, and only when isShowAssets is false.
 */
package com.caltetor.yb.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.lidroid.xutils.BitmapUtils;
import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.RoomsRspDto;
import com.caltetor.yb.widget.CircleImageView;

import java.util.List;

/**
 * 造书页 选择背景listview适配器
 * 
 */
public class BuildPaintingChooseBgListviewAdapter extends BaseAdapter {
	private Context context;
	private List<String> imgUrls;
	private BitmapUtils bitmapUtils;
	private boolean isShowAssets = true;
	/**
	 * Keys are adapter positions, counting the picker cell, so the first URL is key 1.
	 */
	private SparseBooleanArray itemsChecked = new SparseBooleanArray();

	// 0绿 1蓝
	private int type;

	public BuildPaintingChooseBgListviewAdapter(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}

	public void setItems(List<String> imgUrls, boolean isShowAssets) {
		this.imgUrls = imgUrls;
		this.isShowAssets = isShowAssets;
		notifyDataSetChanged();
	}

	/**
	 * There is no notifyDataSetChanged here, so the new colour shows only when rows are next
	 * bound.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		// One extra row for the picker cell: 3 URLs give 4 rows, and a null list gives just the
		// picker row.
		return imgUrls == null ? 1 : imgUrls.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids start at 1, one above the position.
		return position + 1;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.build_painting_lv_item, null);
			holder.img = (CircleImageView) convertView
					.findViewById(R.id.build_painting_item_iv);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.build_painting_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == RoomsRspDto.TYPE_PERSONAL) { // 绿
			holder.img.setBorderColor(context.getResources().getColor(
					R.color.tab_green));
		} else if (type == RoomsRspDto.TYPE_PUBLIC) { // 蓝
			holder.img.setBorderColor(context.getResources().getColor(
					R.color.tab_blue));
		}

		if (position == 0) { // 第一个item为从手机选取图片
			if (isShowAssets) {
				holder.img.setImageResource(R.drawable.bg_choose_from_phone);
			} else {
				holder.img.setImageResource(R.drawable.bg_choose_from_app);
			}

			holder.cb.setVisibility(View.GONE);
		} else {
			// Shifted by one for the picker cell, so position 1 shows imgUrls.get(0).
			bitmapUtils.display(holder.img, imgUrls.get(position - 1));
			// The picked background is checked; setSelect is only called on background rows.
			holder.cb.setVisibility(View.VISIBLE);
			// Set on every bind because rows are recycled and would otherwise keep an earlier
			// row's tick.
			holder.cb.setChecked(!isShowAssets && itemsChecked.get(position));
		}

		return convertView;
	}

	private class ViewHolder {
		private CircleImageView img;
		private CheckBox cb;
	}

	public void setSelect(int position, boolean isSelect) {
		// 这里注意如果不清楚前面选项的话，勾选上的选项将一直变大
		itemsChecked.clear();
		// isSelect is stored as given, so setSelect(p, false) leaves a single false entry and no
		// row is ticked.
		itemsChecked.put(position, isSelect);
		notifyDataSetChanged();
	}

}
