/*
 * Binds user search results to list rows, each showing an avatar, nickname, signature and an add
 * button. setItems and setImgs replace the users and the avatar URL map and refresh the list. Both
 * setProtocol and setHandler must be called before the add button does anything; a click then
 * sends an AddContactsProtocol request for that row's mobile number and reports the result to the
 * handler. Each row's button reflects whether the user is already a contact, and it is hidden when
 * the row is the signed-in user.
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
import com.caltetor.yb.bean.rsp.SearchedUserRspDto;
import com.caltetor.yb.cache.VolleyTool;
import com.caltetor.yb.protocol.AddContactsProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.widget.CircleNetWorkImageView;

import java.util.List;
import java.util.Map;

/**
 * 添加好友搜索列表适配器
 */
public class AddFriendsListViewAdapter extends BaseAdapter {

	private List<SearchedUserRspDto> users;
	private Context context;
	/**
	 * Maps avatar file id to image URL; it can arrive after the users, hence its own setter and
	 * refresh.
	 */
	private Map<Long, String> imgUrlMap;
	private AddContactsProtocol addContactsProtocol;
	private Handler handler;

	public AddFriendsListViewAdapter(Context context) {
		super();
		this.context = context;
	}

	// 刷新Item
	public void setItems(List<SearchedUserRspDto> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	public void setImgs(Map<Long, String> imgUrlMap) {
		this.imgUrlMap = imgUrlMap;
		notifyDataSetChanged();
	}

	public void setProtocol(AddContactsProtocol addContactsProtocol) {
		this.addContactsProtocol = addContactsProtocol;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// With no list yet the count is zero, so getView, which reads users without a null check,
		// is not reached.
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users != null ? users.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change whenever setItems replaces the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once and reused through the ViewHolder tag, so every field below is
		// set on each call to overwrite the previous row's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.add_friends_listview_item,
					null);
			holder.friendImg = (CircleNetWorkImageView) convertView
					.findViewById(R.id.afli_friend_img);

			holder.friendName = (TextView) convertView
					.findViewById(R.id.afli_friend_name);
			holder.friendSignature = (TextView) convertView
					.findViewById(R.id.afli_friend_signature);
			holder.addfriendBtn = (Button) convertView
					.findViewById(R.id.afli_add_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The avatar URL is looked up by avatar file id; with no map yet or no id, the recycled
		// view is cleared to the default image.
		Long fileId = users.get(position).getAvatarId();
		if (imgUrlMap != null && fileId != null) {
			holder.friendImg.setImageUrl(imgUrlMap.get(fileId), VolleyTool
					.getInstance(context).getImageLoader());
		} else {
			holder.friendImg.setImageUrl(null, VolleyTool.getInstance(context).getImageLoader());
		}
		holder.friendName.setText(users.get(position).getNickname());

		String signature = users.get(position).getSignature();
		// Empty or null signatures clear the recycled row's text.
		if (signature != null && !signature.equals("")) {
			holder.friendSignature.setText(users.get(position).getSignature());
		} else {
			holder.friendSignature.setText("");
		}

		/*
		 * 添加按钮处理：1)可添加 2)已是联系人 3)搜索到的是自己
		 */
		if (users.get(position).isContact()) {
			// Existing contacts get a gray, disabled button; all others get a blue, enabled one.
			holder.addfriendBtn.setText(R.string.added);
			holder.addfriendBtn.setBackgroundResource(R.drawable.btn_gray);
			holder.addfriendBtn.setEnabled(false);
		} else {
			holder.addfriendBtn.setText(R.string.add);
			holder.addfriendBtn.setBackgroundResource(R.drawable.btn_blue);
			holder.addfriendBtn.setEnabled(true);
		}

		// The search result's mobile number carries a +86 prefix and the stored phone number does
		// not, so the prefix is added before comparing; a match hides the button.
		if (users.get(position).getMobile().equals("+86"+UserInfo.getInstance().getUserPhoneNum())) {
			holder.addfriendBtn.setVisibility(View.GONE);
		} else {
			holder.addfriendBtn.setVisibility(View.VISIBLE);
		}

		holder.addfriendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (addContactsProtocol != null && handler != null) {
					// Sends the signed-in user's id and this row's mobile number, tagged "mobile".
					// The result arrives through the handler, and the loading indicator is shown
					// right after the request starts.
					addContactsProtocol.setParams(UserInfo.getInstance()
							.getUserId(), users.get(position).getMobile(),
							"mobile");
					addContactsProtocol.request(handler);
					addContactsProtocol.showLoading(context);// 显示 Loading
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private CircleNetWorkImageView friendImg;
		private TextView friendName, friendSignature;
		private Button addfriendBtn;
	}

}
