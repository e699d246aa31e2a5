/*
 * Shows a home-tab friend list that starts with BTN_NUM fixed button rows. Row 0 is a new-friends
 * reminder with a count badge, and row 1 is an add-friends button. Contact rows follow, with each
 * position shifted down by BTN_NUM. The button rows are inflated fresh on each bind and never
 * tagged. Because of that, a recycled button row reaching the contact branch has no tag and is
 * inflated again, not reused. Avatars load through Universal Image Loader, and each border colour
 * is chosen from the contact's gender.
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

import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.ContactRspDto;
import com.caltetor.yb.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

public class HomeTabFriendsAdapter extends BaseAdapter {

	private List<ContactRspDto> contacts;
	private Context context;
	private Map<Long, String> imgUrlMap;
	/**
	 * The count shown on row 0's badge; 0 or less hides it.
	 */
	private int newContacts = 0;

	/**
	 * Number of fixed rows before the contacts; getCount, getItem, getItemId and every contact
	 * lookup are offset by it.
	 */
	public static final int BTN_NUM = 2;

	DisplayImageOptions options;

	public HomeTabFriendsAdapter(Context context) {
		this.context = context;

		// Shows the launcher icon for an empty URL or a failed load, caches in memory and on disk,
		// and decodes as RGB_565, which uses 2 bytes a pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	public void setItems(List<ContactRspDto> contacts,
			Map<Long, String> imgUrlMap) {
		this.contacts = contacts;
		this.imgUrlMap = imgUrlMap;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the avatar map already set.
	 */
	public void setItems(List<ContactRspDto> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	public void setImgs(Map<Long, String> imgUrlMap) {
		this.imgUrlMap = imgUrlMap;
		notifyDataSetChanged();
	}

	public void setNewContacts(int newContacts) {
		this.newContacts = newContacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 3 contacts give 5 rows; a null list still gives the 2 button rows.
		return contacts == null ? HomeTabFriendsAdapter.BTN_NUM
				: contacts.size() + HomeTabFriendsAdapter.BTN_NUM;
	}

	@Override
	public Object getItem(int position) {
		// Row 2 maps to contacts.get(0).
		return contacts == null ? null
				: contacts.get(position - HomeTabFriendsAdapter.BTN_NUM);
	}

	@Override
	public long getItemId(int position) {
		// Contacts get ids from 0, and the button rows get -2 and -1.
		return position - HomeTabFriendsAdapter.BTN_NUM;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		if (position == 1) {
			view = LayoutInflater.from(context).inflate(
					R.layout.btn_add_new_friends, null);
		} else if (position == 0) {
			view = LayoutInflater.from(context).inflate(
					R.layout.btn_new_friends_remind, null);
			TextView tip = (TextView) view.findViewById(R.id.new_contacts_tip);
			if (newContacts > 0) {
				tip.setVisibility(View.VISIBLE);
				// Concatenated into a String, because setText with a bare int would be read as a
				// resource id.
				tip.setText(newContacts + "");
			} else {
				tip.setVisibility(View.GONE);
			}

		} else {

			ViewHolder holder = null;
			// A null tag means the recycled view was a button row, so a contact row is inflated.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_item, null);
				holder.contactImg = (CircleImageView) convertView
						.findViewById(R.id.contact_item_user_img);
				holder.contactName = (TextView) convertView
						.findViewById(R.id.contact_item_user_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.contactName
					.setText(contacts
							.get(position - HomeTabFriendsAdapter.BTN_NUM)
							.getNickname());

			String gender = contacts.get(
					position - HomeTabFriendsAdapter.BTN_NUM).getGender();
			// "F" gives pink and "M" gives blue; any other value, an empty string or null gives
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
				holder.contactImg.setBorderColor(context.getResources()
						.getColor(R.color.bg_gray));
			}

			Long fileId = contacts.get(
					position - HomeTabFriendsAdapter.BTN_NUM).getAvatarId();
			if (imgUrlMap != null && fileId != null) {
				// A key missing from the map yields a null URL, which the options above show as
				// the launcher icon.
				ImageLoader.getInstance().displayImage(
						imgUrlMap.get(fileId), holder.contactImg, options);

			} else {
				// Clears a picture a recycled row may still hold when there is no avatar map or
				// id.
				holder.contactImg.setImageResource(android.R.color.transparent);
			}
			view = convertView;
		}

		return view;

	}

	private class ViewHolder {
		private RelativeLayout rela;
		private CircleImageView contactImg;
		private TextView contactName;
		private CheckBox checkBox;
	}

}
