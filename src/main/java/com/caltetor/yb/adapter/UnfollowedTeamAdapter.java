/*
 * Lists rooms, each with a name, an avatar and an unread-count badge. BTN_NUM is 0, so list
 * positions map directly onto rooms. rooms starts as an empty list, so the adapter can draw before
 * setItems is called. setItems(null) drops the count to 0. setImgs supplies an image-id-to-URL
 * map, and both setters refresh the list.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * User未关注的room信息的Adapter
 * <br>集成BaseAdapter，显示room列表
 * 
 */
public class UnfollowedTeamAdapter extends BaseAdapter {
	/**左侧按钮个数（0）*/
	public static final int BTN_NUM = 0;
	/**上下文对象*/
	private Context context;
	/**room列表*/
	private List<RoomRspDto> rooms;
	/**图片地址Map集合*/
	private Map<Long, String> imgUrlMap;
	/**UniversalImageLoader所用选项对象（用于图片下载）*/
	DisplayImageOptions options;
	
	/**
	 * 传入上下文对象的构造器，初始化rooms列表，初始化选项对象
	 * @param context	上下文对象
	 */
	public UnfollowedTeamAdapter(Context context) {
		this.context = context;
		rooms = new ArrayList<RoomRspDto>();
		// Empty and failed loads fall back to ic_launcher, and images are cached in memory and on
		// disk as RGB_565. No scale type is set, so the loader's default applies.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 传入room列表，设置rooms的数据，并刷新列表
	 * <br>
	 * @param rooms		room列表
	 */
	public void setItems(List<RoomRspDto> rooms) {
		this.rooms = rooms;
		notifyDataSetChanged();
	}
	
	/**
	 * 传入图片地址Map，并刷新列表
	 * <br>
	 * @param imgUrlMap	图片地址Map
	 */
	public void setImgs(Map<Long, String> imgUrlMap) {
		this.imgUrlMap = imgUrlMap;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// With BTN_NUM at 0 this is simply the room count, or 0 when rooms is null.
		return rooms == null ? BTN_NUM : rooms.size() + BTN_NUM;
	}

	@Override
	public Object getItem(int position) {
		return rooms == null ? null : rooms.get(position - BTN_NUM);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			//获取list布局
			convertView = LayoutInflater.from(context).inflate(R.layout.unfollowed_team_listview_item, null);
			holder.teamImg = (CircleImageView) convertView.findViewById(R.id.unfollowed_team_lv_item_img);
			holder.teamMsgTip = (TextView) convertView.findViewById(R.id.unfollowed_team_lv_item_tip);
			holder.teamName = (TextView) convertView.findViewById(R.id.unfollowed_team_lv_item_name);
			
			convertView.setTag(holder);
		}
		// A null or empty name sets "", which clears text left over from a recycled row.
		String roomName = rooms.get(position - BTN_NUM).getName();
		if(roomName != null && !roomName.equals("")) {
			holder.teamName.setText(roomName);
		} else {
			holder.teamName.setText("");
		}
		RoomRspDto room = rooms.get(position - BTN_NUM);
		// The avatar id wins when present. For example, an avatarId of null and a bgImageId of 42
		// make the URL come from map key 42.
		Long imgId = room.getAvatarId() != null ? room.getAvatarId() : room.getBgImageId();
		if(imgUrlMap != null && imgId != null) {
			ImageLoader.getInstance().displayImage(imgUrlMap.get(imgId), holder.teamImg, options);
		} else {
			// With no map or no id, the icon is set directly instead of going through the loader.
			holder.teamImg.setImageResource(R.drawable.ic_launcher);
		}
		
		RoomUserRspDto roomUser = rooms.get(position - BTN_NUM).getUser();
		// The badge is hidden when the room has no user record or the unread count is 0. The +""
		// turns the count into text, so setText treats it as a string rather than a resource id.
		// For example, a count of 5 shows "5".
		if(roomUser == null || roomUser.getUnreadCount() == 0) {
			holder.teamMsgTip.setVisibility(View.GONE);
		} else {
			holder.teamMsgTip.setVisibility(View.VISIBLE);
			holder.teamMsgTip.setText(roomUser.getUnreadCount()+"");
		}
		
		return convertView;
	}

	/**
	 * room未关注信息Listview展示的条目的控件类
	 * <br>
	 *
	 */
	private class ViewHolder {
		private CircleImageView teamImg;
		private TextView teamName;
		private TextView teamMsgTip;
	}

}
