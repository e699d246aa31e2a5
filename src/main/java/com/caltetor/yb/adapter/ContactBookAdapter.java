/*
 * Lists searched users with their nickname and avatar, and tracks a multi-selection by row index
 * in itemsChecked. setSelect, selectAll, deselectAll and delete change that set. Each change
 * redraws the list, and because getView reports getSelectedCount() to the OnSelectItemChanged
 * listener on every bind, the listener sees the new count. getCheckedItemPositions and
 * getCheckItemMobiles turn the selection into positions and phone numbers. The listener passed to
 * the constructor must be non-null, because it is called without a check.
 */
package com.caltetor.yb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.SearchedUserRspDto;
import com.caltetor.yb.cache.VolleyTool;

import java.util.List;
import java.util.Map;

public class ContactBookAdapter extends BaseAdapter {

	private boolean checkBoxIsVisibile = false;
	private Context context;
	private List<SearchedUserRspDto> users;
	private Map<Long, String> imgUrlMap;
	/**
	 * Keyed by row index, not by user, and setItems does not clear it, so selections keep pointing
	 * at the same indexes of a new list.
	 */
	private SparseBooleanArray itemsChecked = new SparseBooleanArray();
	private OnSelectItemChanged listener;

	public ContactBookAdapter(Context context, OnSelectItemChanged listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setCheckBoxIsVisibile(boolean checkBoxIsVisibile) {
		this.checkBoxIsVisibile = checkBoxIsVisibile;
		notifyDataSetChanged();
	}

	/**
	 * Only selected positions are stored, so the array holds each of them in ascending order.
	 */
	public int[] getCheckedItemPositions() {
		int[] checkedItemPosition = new int[itemsChecked.size()];
		
		int count = itemsChecked.size();
		for (int i = 0; i < count; i++) {
			int position = itemsChecked.keyAt(i);
			
			if (itemsChecked.get(position) == true) {
				checkedItemPosition[i] = position;
				Log.i("123", "position:" + position);
			}
		}
		
		return checkedItemPosition;
	}
	
	public String[] getCheckItemMobiles() {
		String[] mobiles = new String[itemsChecked.size()];
		
		for (int i = 0; i < itemsChecked.size(); i++) {
			// The i-th number belongs to the i-th selected row: with rows 1 and 4 selected, this
			// gives users[1] then users[4].
			mobiles[i] = ((SearchedUserRspDto)getItem(getCheckedItemPositions()[i])).getMobile();
			Log.i("123", "select:" + mobiles[i]);
		}
		
		return mobiles;
	}
	
	public interface OnSelectItemChanged {
		public void selectedItemChange(int selectedItemCount);
	}

	public void setItems(List<SearchedUserRspDto> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	public void setImgs(Map<Long, String> imgUrlMap) {
		this.imgUrlMap = imgUrlMap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users == null ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a holder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_item, null);
			holder.rela = (RelativeLayout) convertView
					.findViewById(R.id.contact_item_rela);
			holder.contactImg = (NetworkImageView)convertView.findViewById(R.id.contact_item_user_img);
			holder.contactName = (TextView) convertView
					.findViewById(R.id.contact_item_user_name);
			holder.contactCheckBox = (CheckBox) convertView
					.findViewById(R.id.contact_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.contactName.setText(users.get(position).getNickname());
		Long fileId = users.get(position).getAvatarId();
		if (imgUrlMap != null && fileId != null) {
			// The URL is looked up by the user's avatar id in the map given to setImgs.
			holder.contactImg.setImageUrl(imgUrlMap.get(fileId), VolleyTool.getInstance(context).getImageLoader());
		}else {
			// Clears an image a recycled row may still show when there is no avatar map or id.
			holder.contactImg.setImageResource(android.R.color.transparent);
		}

		// The checkbox is shown or hidden to mark a selected row; it is never set checked.
		if (itemsChecked.get(position)) {
			holder.contactCheckBox.setVisibility(View.VISIBLE);
		}else {
			holder.contactCheckBox.setVisibility(View.GONE);
		}
		
		// This runs on every bind, so each redraw after setSelect or delete also reports the
		// current count.
		listener.selectedItemChange(getSelectedCount());

		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout rela;
		private NetworkImageView contactImg;
		private TextView contactName;
		private CheckBox contactCheckBox;
	}

	public boolean isSelected(int position) {
		// A position with no entry reads as false.
		return itemsChecked.get(position);
	}

	public void setSelect(int position, boolean isSelect) {
		// A deselected position is removed, so only selected positions are stored.
		if (isSelect) {
			itemsChecked.put(position, true);
		} else {
			itemsChecked.delete(position);
		}
		notifyDataSetChanged();
	}

	public void delete(int position) {
		// This removes the entry entirely, as setSelect(position, false) does.
		itemsChecked.delete(position);
		notifyDataSetChanged();
	}

	public void selectAll() {
		itemsChecked.clear();
		// users must already be set, or this throws; append fits here because the keys arrive in
		// ascending order.
		for (int i = 0; i < users.size(); i++) {
			itemsChecked.append(i, true);
		}
		
		listener.selectedItemChange(getSelectedCount());
		notifyDataSetChanged();
	}

	public void deselectAll() {
		itemsChecked.clear();
		// The set was just cleared, so this reports 0.
		listener.selectedItemChange(getSelectedCount());
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		// Only selected positions are stored, so the stored entries are the selected ones.
		return itemsChecked.size();
	}

}
