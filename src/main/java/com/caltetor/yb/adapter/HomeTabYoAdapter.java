/*
 * Feeds the private-room grid. Cell 0 starts a new room, cell 1 opens system messages with an
 * unread badge, and every later cell shows one room from rooms, shifted by BTN_NUM. Room images
 * are looked up in imgUrlMap by avatar id, or by background id when there is no avatar, and loaded
 * with Universal Image Loader. The setters swap in a new room list, image map or message count and
 * redraw.
 */
package com.caltetor.yb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.bean.rsp.RoomUserRspDto;
import com.caltetor.yb.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 约画页（私密room）九宫格的Adapter
 * <br>第0格为发起约画，第1格为系统消息（带未读数），之后是room列表
 */
public class HomeTabYoAdapter extends BaseAdapter {
	/**左侧按钮个数（2）*/
	private static final int BTN_NUM = 2;
	private Context context;
	/**room列表*/
	private List<RoomRspDto> rooms;
	/**图片地址Map集合（头像或背景id对应地址）*/
	private Map<Long, String> imgUrlMap;
	/**未读系统消息数*/
	private int newSysmegsCount = 0;
	DisplayImageOptions options;

	public HomeTabYoAdapter(Context context) {
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setItems(List<RoomRspDto> rooms) {
		this.rooms = rooms;
		notifyDataSetChanged();
	}

	public void setImgs(Map<Long, String> imgUrlMap) {
		this.imgUrlMap = imgUrlMap;
		notifyDataSetChanged();
	}

	public void setNewSysmegsCount(int newSysmegsCount) {
		this.newSysmegsCount = newSysmegsCount;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With rooms null the grid still shows the two button cells; 5 rooms give 7 cells.
		return rooms == null ? BTN_NUM : rooms.size() + BTN_NUM;
	}

	@Override
	public Object getItem(int position) {
		// Button positions and a null room list both yield null; position 2 maps to rooms index 0.
		return position < BTN_NUM || rooms == null ? null : rooms.get(position - BTN_NUM);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 按钮格每次重新生成且不带tag，复用时不会被当成room格
		if (position == 0) {
			return LayoutInflater.from(context).inflate(R.layout.btn_add_new_topic, null);
		} else if (position == 1) {
			View view = LayoutInflater.from(context).inflate(R.layout.btn_sys_messages, null);
			TextView tip = (TextView) view.findViewById(R.id.new_sysmegs_tip);
			// Counts of zero or below hide the badge; the "" concatenation sets text rather than a
			// resource id.
			if (newSysmegsCount > 0) {
				tip.setVisibility(View.VISIBLE);
				tip.setText(newSysmegsCount + "");
			} else {
				tip.setVisibility(View.GONE);
			}
			return view;
		}

		ViewHolder holder;
		// Button views have no tag, so a recycled button view fails this check and a room view is
		// inflated instead of being cast.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.home_tab_yo_item, null);
			holder.yoImg = (CircleImageView) convertView.findViewById(R.id.yo_item_img);
			holder.yoMsgTip = (TextView) convertView.findViewById(R.id.yo_item_tip);
			holder.yoName = (TextView) convertView.findViewById(R.id.yo_item_name);
			convertView.setTag(holder);
		}
		// Example: position 4 reads rooms index 4 - 2 = 2.
		RoomRspDto room = rooms.get(position - BTN_NUM);
		holder.yoName.setText(room.getName());
		// 与HomeTabYoView请求图片时一致：有头像用头像，否则用背景
		Long imgId = room.getAvatarId() != null ? room.getAvatarId() : room.getBgImageId();
		if (imgUrlMap != null && imgId != null) {
			ImageLoader.getInstance().displayImage(imgUrlMap.get(imgId), holder.yoImg, options);
		} else {
			// Reset to the launcher icon so a recycled cell does not keep the last room's image
			// when this room has no image id or the map is not loaded yet.
			holder.yoImg.setImageResource(R.drawable.ic_launcher);
		}
		RoomUserRspDto roomUser = room.getUser();
		// The badge is hidden or rewritten on every bind, again because cells are recycled.
		if (roomUser == null || roomUser.getUnreadCount() == 0) {
			holder.yoMsgTip.setVisibility(View.GONE);
		} else {
			holder.yoMsgTip.setVisibility(View.VISIBLE);
			holder.yoMsgTip.setText(roomUser.getUnreadCount() + "");
		}
		return convertView;
	}

	private class ViewHolder {
		private CircleImageView yoImg;
		private TextView yoName;
		private TextView yoMsgTip;
	}
}
