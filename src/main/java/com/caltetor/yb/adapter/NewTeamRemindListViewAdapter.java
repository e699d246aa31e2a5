/*
 * Lists rooms the user has been invited into, each with a name, an image and a follow button. The
 * image id is the room's avatar id, or its background id when there is none, resolved to a url
 * through imgUrlMap. The owner injects an AddUsersInRoomProtocol and a Handler. Tapping follow
 * sends the room id with status 0 through that protocol, shows its loading dialog and leaves the
 * reply to the handler. Rows whose room user already has status 0 show a disabled gray button.
 */
package com.caltetor.yb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.protocol.AddUsersInRoomProtocol;
import com.caltetor.yb.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 新团队提醒列表适配器
 * <br>显示邀请我加入的团队，关注按钮通过AddUsersInRoomProtocol加入（status 0）
 */
public class NewTeamRemindListViewAdapter extends BaseAdapter {

	private Context context;
	private List<RoomRspDto> rooms;
	/**头像或背景id对应的图片地址*/
	private Map<Long, String> imgUrlMap;
	/**
	 * One instance is shared by all rows; each click sets new params on it before requesting.
	 */
	private AddUsersInRoomProtocol addUsersInRoomProtocol;
	private Handler handler;
	DisplayImageOptions options;

	public NewTeamRemindListViewAdapter(Context context) {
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

	/**
	 * Follow clicks do nothing until both the protocol and the handler are set.
	 */
	public void setProtocol(AddUsersInRoomProtocol addUsersInRoomProtocol) {
		this.addUsersInRoomProtocol = addUsersInRoomProtocol;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return rooms != null ? rooms.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return rooms != null ? rooms.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the layout and cache the image, name and button; recycled rows reuse
		// the cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.new_team_remind_listview_item, null);
			holder.teamImg = (CircleImageView) convertView.findViewById(R.id.new_team_remind_img);
			holder.teamName = (TextView) convertView.findViewById(R.id.new_team_remind_name);
			holder.followBtn = (Button) convertView.findViewById(R.id.new_team_remind_follow_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RoomRspDto room = rooms.get(position);
		holder.teamName.setText(room.getName());
		Long imgId = room.getAvatarId() != null ? room.getAvatarId() : room.getBgImageId();
		if (imgUrlMap != null && imgId != null) {
			ImageLoader.getInstance().displayImage(imgUrlMap.get(imgId), holder.teamImg, options);
		} else {
			// Reset so a recycled row never shows the previous room's image.
			holder.teamImg.setImageResource(R.drawable.ic_launcher);
		}

		// room_users.status 0 表示已关注（加入成功后由NewTeamRemindActivity更新）
		if (room.getUser() != null && room.getUser().getStatus() == 0) {
			// Text, background and enabled state are set in both branches so a recycled row takes
			// on this room's state.
			holder.followBtn.setText("已关注");
			holder.followBtn.setBackgroundResource(R.drawable.btn_gray);
			holder.followBtn.setEnabled(false);
		} else {
			holder.followBtn.setText(R.string.follow);
			holder.followBtn.setBackgroundResource(R.drawable.btn_blue);
			holder.followBtn.setEnabled(true);
		}
		// A new listener on each bind captures this row's room, replacing the one left by the
		// row's earlier room.
		holder.followBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (addUsersInRoomProtocol != null && handler != null) {
					addUsersInRoomProtocol.setParams(room.getRoomId(), 0);
					addUsersInRoomProtocol.request(handler);
					// The loading dialog is shown after the request is issued; closing it is left
					// to the protocol and the handler.
					addUsersInRoomProtocol.showLoading(context);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private CircleImageView teamImg;
		private TextView teamName;
		private Button followBtn;
	}
}
