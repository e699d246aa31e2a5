/*
 * Lists searched users with an avatar, a nickname, a signature and one action button. The button
 * depends on the user. A registered user who is already a contact gets a disabled "added" button.
 * A registered user who is not a contact gets an "add" button, which sends an add-contact request
 * through the AddContactsProtocol and reports to the Handler. An unregistered user gets an
 * "invite" button, which opens an SMS composer addressed to their mobile number. setProtocol and
 * setHandler must both be called first, or a tap on "add" does nothing.
 */
package com.caltetor.yb.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.SearchedUserRspDto;
import com.caltetor.yb.cache.VolleyTool;
import com.caltetor.yb.protocol.AddContactsProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.widget.CircleNetWorkImageView;

import java.util.List;
import java.util.Map;

public class ContactBookListViewAdapter extends BaseAdapter {

	private List<SearchedUserRspDto> users;
	private Context context;
	private Map<Long, String> imgUrlMap;
	private AddContactsProtocol addContactsProtocol;
	/**
	 * Passed to the protocol's request call; the request goes out only when this and the protocol
	 * are both set.
	 */
	private Handler handler;
	
	public ContactBookListViewAdapter(Context context) {
		this.context=context;
	}
	
	public void setItems(List<SearchedUserRspDto> users){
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
		ViewHolder holder = null;
		// Only a null view is inflated; any other view is taken to carry this adapter's holder
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.add_friends_listview_item, null);
			holder.friendImg = (CircleNetWorkImageView) convertView
					.findViewById(R.id.afli_friend_img);
			holder.friendName = (TextView) convertView
					.findViewById(R.id.afli_friend_name);
			holder.friendFrom = (TextView) convertView
					.findViewById(R.id.afli_friend_from);
			holder.friendSignature = (TextView)convertView.findViewById(R.id.afli_friend_signature);
			holder.addfriendBtn = (Button) convertView
					.findViewById(R.id.afli_add_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Long fileId = users.get(position).getAvatarId();
		// The avatar URL is looked up by avatar id in the map given to setImgs; with no map or no
		// id, the image is cleared so a recycled row keeps no old picture.
		if (imgUrlMap != null && fileId != null) {
			LogUtils.i("position:" + position);
			Log.i("123", "file id:" + fileId);
			Log.i("123", "img url:" + imgUrlMap.get(fileId));
			holder.friendImg.setImageUrl(imgUrlMap.get(fileId),
					VolleyTool.getInstance(context).getImageLoader());
		} else {
			holder.friendImg.setImageResource(android.R.color.transparent);
		}

		holder.friendName.setText(users.get(position).getNickname());
		String signature = users.get(position).getSignature();
		// Both branches set the text, so a recycled row never keeps another user's signature.
		if (signature != null && !signature.equals("")) {
			holder.friendSignature.setText(users.get(position).getSignature());
		} else {
			holder.friendSignature.setText("");
		}
		
		// Each branch sets the text, the background and the enabled state together, so a recycled
		// row carries over none of them.
		if (users.get(position).isRegistedUser()) {
			if (users.get(position).isContact()) {
				holder.addfriendBtn.setText(R.string.added);
				holder.addfriendBtn.setBackgroundResource(R.drawable.btn_gray);
				holder.addfriendBtn.setEnabled(false);
			}else {
				holder.addfriendBtn.setText(R.string.add);
				holder.addfriendBtn.setBackgroundResource(R.drawable.btn_blue);
				holder.addfriendBtn.setEnabled(true);
			}
		}else {
			holder.addfriendBtn.setText(R.string.invite);
			holder.addfriendBtn.setBackgroundResource(R.drawable.btn_green_dark);
			holder.addfriendBtn.setEnabled(true);
		}
		
		// A new listener is attached on each bind; it captures this row's position and reads the
		// user when the button is tapped.
		holder.addfriendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (users.get(position).isRegistedUser()) {
					if (addContactsProtocol != null && handler != null) {
						// The request carries the current user's id, the target's mobile number
						// and the source label "recommended".
						addContactsProtocol.setParams(UserInfo.getInstance().getUserId(), users.get(position).getMobile(), "recommended");
						addContactsProtocol.request(handler);
						addContactsProtocol.showLoading(context);
					}
				}else {
					// ACTION_SENDTO with an "smsto:" URI opens a messaging app addressed to that
					// number, and "sms_body" fills in the invitation text.
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + users.get(position).getMobile()));  
		            smsIntent.putExtra("sms_body", context.getResources().getString(R.string.invite_sms));  
		            context.startActivity(smsIntent); 
				}
				
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView friendName;
		private TextView friendFrom;
		private TextView friendSignature;
		private CircleNetWorkImageView friendImg;
		private Button addfriendBtn;

	}

}
