/*
 * Lists suggested contacts, both recommended users and users found in the phone book, showing
 * avatar, nickname, signature, a source label and an add button. Avatars are looked up in
 * imgUrlMap by avatar id and loaded through the Volley image loader from VolleyTool. Once the
 * owner injects an AddContactsProtocol and a Handler, tapping add sends the current user's id, the
 * contact's mobile and the tag "recommended", then shows the loading dialog. The reply goes to the
 * handler. Users already in the contact list get a disabled gray "added" button.
 */
package com.caltetor.yb.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.RecommendContactRspDto;
import com.caltetor.yb.cache.VolleyTool;
import com.caltetor.yb.protocol.AddContactsProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.widget.CircleNetWorkImageView;

import java.util.List;
import java.util.Map;

/**
 * 新朋友（可能认识的人）列表适配器
 * <br>显示推荐用户和手机通讯录中的用户，添加按钮通过AddContactsProtocol添加好友
 */
public class RecommendContactsListViewAdapter extends BaseAdapter {

	/**
	 * Null until setItems is called, and getCount then reports 0.
	 */
	private List<RecommendContactRspDto> users;
	private Context context;
	private Map<Long, String> imgUrlMap;
	private AddContactsProtocol addContactsProtocol;
	private Handler handler;

	public RecommendContactsListViewAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<RecommendContactRspDto> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	public void setImgs(Map<Long, String> imgUrlMap) {
		this.imgUrlMap = imgUrlMap;
		notifyDataSetChanged();
	}

	/**
	 * Add buttons do nothing until both the protocol and the handler are set.
	 */
	public void setProtocol(AddContactsProtocol addContactsProtocol) {
		this.addContactsProtocol = addContactsProtocol;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users != null ? users.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the layout and cache five child views; recycled rows reuse the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.add_friends_listview_item, null);
			holder.friendImg = (CircleNetWorkImageView) convertView.findViewById(R.id.afli_friend_img);
			holder.friendName = (TextView) convertView.findViewById(R.id.afli_friend_name);
			holder.friendSignature = (TextView) convertView.findViewById(R.id.afli_friend_signature);
			holder.friendFrom = (TextView) convertView.findViewById(R.id.afli_friend_from);
			holder.addfriendBtn = (Button) convertView.findViewById(R.id.afli_add_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RecommendContactRspDto user = users.get(position);

		// 没有头像地址时传null，清掉复用行上一个用户的头像
		Long fileId = user.getAvatarId();
		String url = imgUrlMap != null && fileId != null ? imgUrlMap.get(fileId) : null;
		holder.friendImg.setImageUrl(url, VolleyTool.getInstance(context).getImageLoader());
		holder.friendName.setText(user.getNickname());
		holder.friendSignature.setText(user.getSignature());
		// NewFriendsRemindActivity把通讯录中找到的用户标为"from phone"
		holder.friendFrom.setText("from phone".equals(user.getBeingAddedFrom()) ? "来自手机通讯录" : "");

		// Both branches set text, background and enabled state so recycled rows show the right
		// button.
		if (user.isMyContact()) {
			holder.addfriendBtn.setText(R.string.added);
			holder.addfriendBtn.setBackgroundResource(R.drawable.btn_gray);
			holder.addfriendBtn.setEnabled(false);
		} else {
			holder.addfriendBtn.setText(R.string.add);
			holder.addfriendBtn.setBackgroundResource(R.drawable.btn_blue);
			holder.addfriendBtn.setEnabled(true);
		}
		// A new listener on each bind captures this row's user.
		holder.addfriendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 结果通过handler返回给NewFriendsRemindActivity
				if (addContactsProtocol != null && handler != null) {
					// The request names the contact by mobile number, not by user id, with
					// "recommended" as the source tag.
					addContactsProtocol.setParams(UserInfo.getInstance().getUserId(), user.getMobile(), "recommended");
					addContactsProtocol.request(handler);
					addContactsProtocol.showLoading(context);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private CircleNetWorkImageView friendImg;
		private TextView friendName, friendSignature, friendFrom;
		private Button addfriendBtn;
	}
}
