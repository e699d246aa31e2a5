/*
 * Backs the room settings member list, turning a list of user records and an avatar-id-to-URL map
 * into rows. When roomUserStatus is 0 or type equals RoomsRspDto.TYPE_PERSONAL, row 0 is an
 * add-users button and every member row is shifted down by BTN_NUM; otherwise rows map straight
 * onto users. setItems and setImgs replace their reference and refresh the list. setType and
 * setRoomUserStatus only store a value, so they take effect on the next refresh. getCount, getItem
 * and getView must all apply the same shift, or positions and users fall out of step.
 */
package com.caltetor.yb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.RoomsRspDto;
import com.caltetor.yb.bean.rsp.UserInfoRspDto;
import com.caltetor.yb.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

/**
 * Room设置中用于显示room用户信息的Adapter
 * <br>集成BaseAdapter，显示room用户列表
 * <br>
 *
 */
public class RoomSettingAdapter extends BaseAdapter {

	/**左侧添加用户按钮个数（1或0）*/
	public static final int BTN_NUM = 1;
	/**上下文对象*/
	private Context context;
	/**Room用户列表*/
	private List<UserInfoRspDto> users;
	/**Room用户图片地址Map*/
	private Map<Long, String> imgUrlMap;
	/**在Room中是否显示左侧按钮*/
	private boolean isShowBtn = false;
	/**UniversalImageLoader所用选项对象（用于图片下载）*/
	DisplayImageOptions options;
	/**当前登陆用户是否在RooM中*/
	private int roomUserStatus;
	/**判断查找类型*/
	private int type;

	/**
	 * 传入上下文对象的构造器，初始化UniversalImageLoader选项对象
	 * @param context	上下文对象
	 */
	public RoomSettingAdapter(Context context) {
		this.context = context;
		// Empty URIs and failed loads both show ic_launcher, and decoded images are cached in
		// memory and on disk. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
		// IN_SAMPLE_INT lets the loader downsample by a whole-number factor.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}
	
	/**
	 * 设置是否在Room中显示左侧添加按钮（默认为false，不显示）
	 * <br>
	 * @param isShowBtn  是否在Room中显示左侧添加按钮
	 */
	public void setIsShowBtn(boolean isShowBtn) {
		this.isShowBtn = isShowBtn;
	}
	public void setType(int type){
		this.type=type;
	}
	/**
	 * No refresh happens here, so a change to the button mode only shows after the next setItems,
	 * setImgs or notifyDataSetChanged call.
	 */
	public void setRoomUserStatus(int status){
		this.roomUserStatus=status;
		LogUtils.i("status:"+status);
	}

	/**
	 * 传入room用户列表，并刷新列表
	 * <br>
	 * @param users		room用户列表
	 */
	public void setItems(List<UserInfoRspDto> users) {
		this.users = users;
		notifyDataSetChanged();
	}
	
	/**
	 * 传入用户头像图片地址Map，并刷新列表
	 * <br>
	 * @param imgUrlMap	图片地址Map
	 */
	public void setImgs(Map<Long, String> imgUrlMap) {
		this.imgUrlMap = imgUrlMap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 3 users with status 0 give 4 rows: the button plus 3 members. With a
		// nonzero status and a non-personal type they give 3 rows. A null list gives 1 row (button
		// only) or 0 rows.
		if(roomUserStatus==0||type==RoomsRspDto.TYPE_PERSONAL){
			return users == null ? BTN_NUM : users.size() + BTN_NUM;
		}else{
			return users == null ? 0 : users.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// With the add-user button row at position 0, users start at BTN_NUM, as in getView.
		if(roomUserStatus==0||type==RoomsRspDto.TYPE_PERSONAL){
			return users == null || position < BTN_NUM ? null : users.get(position - BTN_NUM);
		}
		return users == null ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The button row is inflated fresh each time and carries no tag, so the check below never
		// reuses it as a member row.
		if(roomUserStatus==0||type==RoomsRspDto.TYPE_PERSONAL){
			if(position==0){
				return LayoutInflater.from(context).inflate(R.layout.btn_add_users_in_room, null);
			}
		}
		ViewHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			/*获取list布局*/
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
			
			holder.rela = (RelativeLayout) convertView.findViewById(R.id.contact_item_rela);
			holder.contactImg = (CircleImageView) convertView.findViewById(R.id.contact_item_user_img);
			holder.contactName = (TextView) convertView.findViewById(R.id.contact_item_user_name);
			convertView.setTag(holder);
		}

		// In the mode without a button, a null list gives a count of 0, so this branch is skipped
		// only when a button-only list is drawn.
		if(users != null){
			Long imgId=null;
			String sex=null;
			if(roomUserStatus==0||type==RoomsRspDto.TYPE_PERSONAL){
				// The row index minus BTN_NUM gives the user index, so position 1 shows users[0].
				holder.contactName.setText(users.get(position - BTN_NUM).getNickname());
				imgId = users.get(position - BTN_NUM).getAvatarId();
				sex=users.get(position - BTN_NUM).getGender();
			}else{
				holder.contactName.setText(users.get(position).getNickname());
				imgId = users.get(position).getAvatarId();
				sex=users.get(position).getGender();
			}
			
			// The border is pink for "F" and blue for "M". Null, empty or any other gender value
			// gives gray, so a recycled row never keeps the previous user's color.
			if(sex==null||sex.equals("")){
				holder.contactImg.setBorderColor(context.getResources().getColor(R.color.bg_gray));
			}else{
				if(sex.equals("F")){
					holder.contactImg.setBorderColor(context.getResources().getColor(R.color.tab_pink));
				}
				else if(sex.equals("M")){
					holder.contactImg.setBorderColor(context.getResources().getColor(R.color.tab_blue));
				}else{
					holder.contactImg.setBorderColor(context.getResources().getColor(R.color.bg_gray));
				}
			}
			// An image is requested only when both the URL map and an avatar id exist. The URL is
			// looked up by avatar id, not by user id. Otherwise the row shows the empty-URL image.
			if(imgUrlMap != null && imgId != null) {
				ImageLoader.getInstance().displayImage(imgUrlMap.get(imgId), holder.contactImg, options);
			} else {
				// Loading a null URI still goes through the loader, which replaces any avatar left
				// in a recycled row.
				ImageLoader.getInstance().displayImage(null, holder.contactImg, options);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views, stored with setTag so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		private RelativeLayout rela;
		private CheckBox checkBox;
		private CircleImageView contactImg;
		private TextView contactName;
	}

}
