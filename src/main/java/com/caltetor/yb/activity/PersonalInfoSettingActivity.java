/*
 * Collects a nickname and an optional sex, checks the name locally, and sends both through
 * ModifyUserInfoProtocol. Only after the server confirms does it store them in UserInfo and open
 * the contact book marked as a first registration.
 */
package com.caltetor.yb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.protocol.ModifyUserInfoProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.ToastUtil;

/**
 * 注册后的个人信息设置：昵称、性别保存到服务器，然后进入通讯录
 */
public class PersonalInfoSettingActivity extends BaseActivity {
	/**
	 * Dialog labels. An index here is also checkedItem, where 0 maps to gender M and 1 to F.
	 */
	private static final String[] SEX = { "男", "女" };

	private Context mContext;
	private EditText mNameEt;
	private TextView mSexTv;
	private ModifyUserInfoProtocol modifyUserInfoProtocol;
	private String nickname;
	/** "M"/"F"，未选为null */
	private String gender;
	/**
	 * -1 before any choice, so the dialog first opens with nothing checked.
	 */
	private int checkedItem = -1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MSG_connectWrong) {
				ToastUtil.showToast(mContext, R.string.connect_error, Toast.LENGTH_LONG);
				// Both error paths close the dialog and stay on the page so the user can retry.
				modifyUserInfoProtocol.dismissLoading();
			} else if (msg.what == Constants.MSG_error) {
				modifyUserInfoProtocol.dismissLoading();
				ErrorDto err = (ErrorDto) msg.obj;
				ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
			} else if (msg.what == Constants.MSG_modifyUserInfo) {
				modifyUserInfoProtocol.dismissLoading();
				UserInfo.getInstance().setUserNickName(nickname);
				// The local sex is the chosen label, or null when no sex was picked.
				UserInfo.getInstance().setUserSex(gender == null ? null : SEX[checkedItem]);
				Intent intent = new Intent(mContext, ContactBookActivity.class);
				intent.putExtra("isFirstRegist", true);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_setting_activity);
		mContext = this;
		mNameEt = (EditText) findViewById(R.id.personal_info_user_name);
		mSexTv = (TextView) findViewById(R.id.personal_info_user_sex);

		mSexTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("性别");
				// Picking an option records its index and gender code, updates the label and
				// closes the dialog.
				builder.setSingleChoiceItems(SEX, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkedItem = which;
						gender = which == 0 ? "M" : "F";
						mSexTv.setText(SEX[which]);
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		findViewById(R.id.personal_info_next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is not trimmed, so spaces count toward the length; one letter plus a
				// space passes the two-character minimum.
				nickname = mNameEt.getText().toString();
				if ("".equals(nickname)) {
					ToastUtil.showToast(mContext, R.string.toast_nickname_empty, Toast.LENGTH_SHORT);
					return;
				}
				// 与修改昵称相同的规则：2-16个字符，不以下划线开头
				if (nickname.length() < 2 || nickname.length() > 16 || nickname.charAt(0) == '_') {
					ToastUtil.showToast(mContext, R.string.toast_nickname_illegal, Toast.LENGTH_SHORT);
					return;
				}
				// The protocol is reused across taps, and gender is sent as null when unset.
				if (modifyUserInfoProtocol == null) {
					modifyUserInfoProtocol = new ModifyUserInfoProtocol();
				}
				modifyUserInfoProtocol.setParams(nickname, null, null, gender);
				modifyUserInfoProtocol.request(handler);
				modifyUserInfoProtocol.showLoading(mContext);
			}
		});
	}
}
