/*
 * Feeds the team tab grid from three sources in a fixed order: three action cells, then the market
 * programs, then the followed rooms. getCount, getItem and getView each work out the section from
 * the position using BTN_NUM and programCount(), so the offsets must agree across all three.
 * Images are looked up by file id in imgUrlMap and loaded with Universal Image Loader using the
 * shared options, and the new-team count badges cell 1. Each setter replaces one source and
 * redraws the grid.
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
import com.caltetor.yb.bean.rsp.MarketProgramDto;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.bean.rsp.RoomUserRspDto;
import com.caltetor.yb.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 团队页九宫格的Adapter
 * <br>第0格创建团队，第1格新团队提醒（带数量），第2格寻找更多团队，
 * 之后是市场节目，最后是已关注的团队
 */
public class HomeTabTeamAdapter extends BaseAdapter {
	/**左侧按钮个数（3）*/
	public static final int BTN_NUM = 3;
	private Context context;
	/**已关注的团队*/
	private List<RoomRspDto> rooms;
	/**市场节目*/
	private List<MarketProgramDto> programs;
	/**图片地址Map集合（文件id对应地址）*/
	private Map<Long, String> imgUrlMap;
	/**新团队提醒数，小于等于0时不显示*/
	private int newRoomsCount = 0;
	/**
	 * Falls back to the launcher icon when the url is empty or the load fails, caches in memory
	 * and on disk, and decodes as RGB_565, which uses half the memory per pixel of ARGB_8888.
	 */
	DisplayImageOptions options;

	public HomeTabTeamAdapter(Context context) {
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

	public void setPrograms(List<MarketProgramDto> programs) {
		this.programs = programs;
		notifyDataSetChanged();
	}

	public void setImgs(Map<Long, String> imgUrlMap) {
		this.imgUrlMap = imgUrlMap;
		notifyDataSetChanged();
	}

	public void setNewRoomsCount(int newRoomsCount) {
		this.newRoomsCount = newRoomsCount;
		notifyDataSetChanged();
	}

	/**
	 * 已查看新团队提醒，隐藏数量
	 */
	public void setHaveReadedNewRooms() {
		newRoomsCount = 0;
		notifyDataSetChanged();
	}

	/**
	 * A null program list counts as zero, so the room section starts right after the buttons.
	 */
	private int programCount() {
		return programs == null ? 0 : programs.size();
	}

	@Override
	public int getCount() {
		// Example: 2 programs and 4 rooms give 3 + 2 + 4 = 9 cells; with both lists null the grid
		// still shows the 3 buttons.
		return BTN_NUM + programCount() + (rooms == null ? 0 : rooms.size());
	}

	@Override
	public Object getItem(int position) {
		// With 2 programs, positions 0-2 return null, 3-4 return programs 0-1, and 5 onward return
		// rooms from index 0.
		if (position < BTN_NUM) {
			return null;
		} else if (position < BTN_NUM + programCount()) {
			return programs.get(position - BTN_NUM);
		}
		// Reached only for positions past the programs, which getCount counts only when rooms is
		// non-null.
		return rooms.get(position - BTN_NUM - programCount());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 按钮格与节目格每次重新生成且不带tag，只有团队格复用
		if (position == 0) {
			return inflater.inflate(R.layout.btn_add_new_team, null);
		} else if (position == 1) {
			View view = inflater.inflate(R.layout.btn_new_team_remind, null);
			TextView tip = (TextView) view.findViewById(R.id.new_team_tip);
			// Zero or negative counts hide the badge.
			if (newRoomsCount > 0) {
				tip.setVisibility(View.VISIBLE);
				// Concatenating with "" turns the int into text; passing the int alone would be
				// read as a string resource id.
				tip.setText(newRoomsCount + "");
			} else {
				tip.setVisibility(View.GONE);
			}
			return view;
		} else if (position == 2) {
			return inflater.inflate(R.layout.btn_unfollowed_team, null);
		} else if (position < BTN_NUM + programCount()) {
			MarketProgramDto program = programs.get(position - BTN_NUM);
			View view = inflater.inflate(R.layout.btn_team_market, null);
			ImageView img = (ImageView) view.findViewById(R.id.team_market_item_img);
			((TextView) view.findViewById(R.id.team_market_item_name)).setText(program.getTitle());
			if (imgUrlMap != null) {
				ImageLoader.getInstance().displayImage(imgUrlMap.get(program.getAvatarId()), img, options);
			}
			return view;
		}

		ViewHolder holder;
		// Only room cells carry a tag, so a recycled button or program view fails this check and a
		// new room view is inflated instead of being cast.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_tab_team_item, null);
			holder.teamImg = (CircleImageView) convertView.findViewById(R.id.team_item_img);
			holder.teamMsgTip = (TextView) convertView.findViewById(R.id.team_item_tip);
			holder.teamName = (TextView) convertView.findViewById(R.id.team_item_name);
			convertView.setTag(holder);
		}
		// Example: with 2 programs, position 5 maps to rooms index 5 - 3 - 2 = 0.
		RoomRspDto room = rooms.get(position - BTN_NUM - programCount());
		holder.teamName.setText(room.getName());
		// 与HomeTabTeamView请求图片时一致：有头像用头像，否则用背景
		Long imgId = room.getAvatarId() != null ? room.getAvatarId() : room.getBgImageId();
		if (imgUrlMap != null && imgId != null) {
			ImageLoader.getInstance().displayImage(imgUrlMap.get(imgId), holder.teamImg, options);
		} else {
			// Reset explicitly so a recycled cell does not keep the previous room's image.
			holder.teamImg.setImageResource(R.drawable.ic_launcher);
		}
		RoomUserRspDto roomUser = room.getUser();
		// A missing room user or a zero unread count hides the badge; it is rewritten on every
		// bind because cells are recycled.
		if (roomUser == null || roomUser.getUnreadCount() == 0) {
			holder.teamMsgTip.setVisibility(View.GONE);
		} else {
			holder.teamMsgTip.setVisibility(View.VISIBLE);
			holder.teamMsgTip.setText(roomUser.getUnreadCount() + "");
		}
		return convertView;
	}

	private class ViewHolder {
		private CircleImageView teamImg;
		private TextView teamName;
		private TextView teamMsgTip;
	}
}
