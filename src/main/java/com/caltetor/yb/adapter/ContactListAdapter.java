/*
 * Lists phone-book contacts, one row per ContactDto showing its display name and phone number. The
 * list is replaced wholesale by setItems, which redraws the view.
 */
package com.caltetor.yb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltetor.yb.R;
import com.caltetor.yb.bean.ContactDto;

import java.util.List;

/**
 * 手机通讯录列表适配器：每行显示联系人姓名和电话号码
 */
public class ContactListAdapter extends BaseAdapter {

	private Context context;
	private List<ContactDto> contacts;

	public ContactListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference and redraws; passing null makes getCount report 0.
	 */
	public void setItems(List<ContactDto> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// position must stay below getCount, or List.get throws.
		return contacts != null ? contacts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the layout and cache both text views in the tag; recycled rows reuse
		// that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.contacts_name);
			holder.num = (TextView) convertView.findViewById(R.id.contacts_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are rewritten on every call so a recycled row never shows the previous
		// contact.
		holder.name.setText(contacts.get(position).getDisplayName());
		holder.num.setText(contacts.get(position).getPhoneNum());
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private TextView num;
	}
}
