/*
 * Shows contacts with gender-colored avatar borders and keeps a multi-selection keyed by list
 * position. setSelect, setSelected, setSelectedUsers, selectAll and deselectAll all write the
 * selection to itemsChecked. getView shows a row's check box only when that position is selected.
 * Each getView, selectAll and deselectAll call reports getSelectedCount to the OnSelectItemChanged
 * listener, so the listener must be non-null. getCheckedItemPositions and getCheckItemUserIds turn
 * the selection into positions or user ids, and setItems uses the ids to carry a selection over to
 * a new list.
 */
package com.caltetor.yb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.ContactRspDto;
import com.caltetor.yb.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 可多选的联系人列表适配器
 */
public class AddUsersInRoomAdapter extends BaseAdapter {

	private List<ContactRspDto> users;
	private Map<Long, String> imgUrlMap;
	private Context context;
	private DisplayImageOptions options;
	private boolean checkBoxIsVisibile = false;
	/**
	 * Keyed by list position, not user id; setItems moves the selections to their users' new
	 * positions.
	 */
	private SparseBooleanArray itemsChecked = new SparseBooleanArray();
	private OnSelectItemChanged listener;
	private boolean isCanReselectUser = false;
	/**
	 * Positions preselected by setSelectedUsers; unless reselection was allowed, deselectAll marks
	 * them selected again.
	 */
	private List<Integer> presetPositions;

	public AddUsersInRoomAdapter(Context context, OnSelectItemChanged listener) {
		super();
		this.context = context;
		this.listener = listener;

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setCheckBoxIsVisibile(boolean checkBoxIsVisibile) {
		this.checkBoxIsVisibile = checkBoxIsVisibile;
		notifyDataSetChanged();
	}

	/**
	 * 获取选中的联系人位置，未选中的项为 -1
	 */
	public int[] getCheckedItemPositions() {
		// The array has one slot per key, including keys explicitly set to false, so it can be
		// longer than the selected count. For example, entries {0:true, 2:false, 5:true} give [0,
		// -1, 5].
		int[] checkedItemPosition = new int[itemsChecked.size()];
		int count = itemsChecked.size();
		for (int i = 0; i < count; i++) {
			int position = itemsChecked.keyAt(i);
			if (itemsChecked.get(position)) {
				checkedItemPosition[i] = position;
			} else {
				checkedItemPosition[i] = -1;
			}
		}

		return checkedItemPosition;
	}

	/**
	 * 获取选中的联系人UserId，未选中的项为 -1
	 */
	public int[] getCheckItemUserIds() {
		int[] userIds = new int[itemsChecked.size()];
		int[] positions = getCheckedItemPositions();
		for (int i = 0; i < itemsChecked.size(); i++) {
			if (positions[i] != -1) {
				// Positions index into the current users list, so this must run before the list is
				// replaced, as setItems does.
				userIds[i] = users.get(positions[i]).getUserId();
			} else {
				userIds[i] = -1;
			}

			Log.i("123", "select user id:" + userIds[i]);
		}
		return userIds;
	}

	// 刷新Item
	public void setItems(List<ContactRspDto> users) {
		// Selected users stay selected at their positions in the new list; those not in it drop out.
		int[] checkedIds = this.users == null ? new int[0] : getCheckItemUserIds();
		itemsChecked.clear();
		for (int i = 0; users != null && i < users.size(); i++) {
			for (int id : checkedIds) {
				if (users.get(i).getUserId() == id) {
					itemsChecked.put(i, true);
				}
			}
		}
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
		// A recycled view without a tag is inflated afresh, the same as on first use.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
			holder.contactImg = (CircleImageView) convertView
					.findViewById(R.id.contact_item_user_img);

			holder.contactName = (TextView) convertView
					.findViewById(R.id.contact_item_user_name);

			holder.contactCheckBox = (CheckBox) convertView
					.findViewById(R.id.contact_item_checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.contactName.setText(users.get(position).getNickname());

		String gender = users.get(position).getGender();
		// Border color by gender: "F" is pink, "M" is blue, and any other value, empty or null is
		// gray.
		if (gender != null && !gender.equals("")) {
			if (gender.equals("F")) {
				holder.contactImg.setBorderColor(context.getResources()
						.getColor(R.color.tab_pink));
			} else if (gender.equals("M")) {
				holder.contactImg.setBorderColor(context.getResources()
						.getColor(R.color.tab_blue));
			} else {
				holder.contactImg.setBorderColor(context.getResources()
						.getColor(R.color.bg_gray));
			}
		} else {
			holder.contactImg.setBorderColor(context.getResources().getColor(
					R.color.bg_gray));
		}

		Long fileId = users.get(position).getAvatarId();
		if (imgUrlMap != null && fileId != null) {
			ImageLoader.getInstance().displayImage(imgUrlMap.get(fileId),
					holder.contactImg, options);
		} else {
			// A null URL makes the display options show the launcher icon for an empty URI,
			// replacing a recycled row's old avatar.
			ImageLoader.getInstance().displayImage(null, holder.contactImg, options);
		}

		// Selection is shown by the check box's visibility, not its checked state; unselected rows
		// hide it.
		if (itemsChecked.get(position)) {
			holder.contactCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.contactCheckBox.setVisibility(View.GONE);
		}
		// Runs on every row bind, so the listener can receive the same count many times in one
		// refresh.
		listener.selectedItemChange(getSelectedCount());// 刷新选中的人数
		return convertView;
	}

	public boolean isSelected(int position) {
		return itemsChecked.get(position);
	}

	public void setSelect(int position, boolean isSelect) {
		itemsChecked.put(position, isSelect);
		notifyDataSetChanged();
	}

	/**
	 * 对选中的人打勾
	 */
	public void setSelected(int[] positions) {
		for (int i = 0; i < positions.length; i++) {
			itemsChecked.put(positions[i], true);
		}
		notifyDataSetChanged();
	}

	public void setSelectedUsers(int[] roomateIds, boolean isCanReselected) {
		this.isCanReselectUser = isCanReselected;
		presetPositions = new ArrayList<Integer>();
		if (users != null) {
			for (int i = 0; i < users.size(); i++) {
				for (int j = 0; j < roomateIds.length; j++) {
					// Matching ids select their positions in the current list. Ids not in the
					// list, or a call before setItems, select nothing but still reset
					// presetPositions.
					if (users.get(i).getUserId() == roomateIds[j]) {
						itemsChecked.put(i, true);
						presetPositions.add(i);// 把系统默认选中的人记录下,全选或者全不选要把默认选中的重新标识
						break;
					}
				}
			}
		}

		notifyDataSetChanged();
	}

	public void delete(int position) {
		// Stores false instead of removing the key, so getCheckedItemPositions still reports this
		// slot as -1.
		itemsChecked.put(position, false);
		notifyDataSetChanged();
	}

	public void selectAll() {
		// Needs a list already set; append acts like put for keys already present and adds new
		// keys in increasing order.
		for (int i = 0; i < users.size(); i++) {
			itemsChecked.append(i, true);
		}
		listener.selectedItemChange(getSelectedCount());
		notifyDataSetChanged();
	}

	public void deselectAll() {
		// Marks every position false instead of clearing the array, then marks the presets
		// selected again unless reselection was allowed.
		for (int i = 0; i < users.size(); i++) {
			itemsChecked.append(i, false);
		}
		if (!isCanReselectUser && presetPositions != null && presetPositions.size() > 0) {// 如果全选或者反全选，系统默认选的人
																	// 肯定要是选的状态
			for (int i = 0; i < presetPositions.size(); i++) {
				itemsChecked.append(presetPositions.get(i), true);
			}
		}

		listener.selectedItemChange(getSelectedCount());
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		int count = 0;
		for (int i = 0; i < itemsChecked.size(); i++) {
			// Counts only true entries; false keys left by delete or deselectAll are skipped.
			boolean isSelect = itemsChecked.get(itemsChecked.keyAt(i));
			if (isSelect) {
				count++;
			}
		}
		return count;
	}

	public interface OnSelectItemChanged {
		public void selectedItemChange(int selectCount);
	}

	private class ViewHolder {
		private CircleImageView contactImg;
		private TextView contactName;
		private RelativeLayout rela;
		private CheckBox contactCheckBox;
	}

}
