/*
 * Settings screen that shows the signed-in user's account details and notification switches, and
 * lets the user change avatar, nickname, signature and gender, or log out. onCreate fills views
 * from the UserInfo singleton and requests the profile; the reply arrives on handler as
 * MSG_getUserInfo, which fills the labels and chains a GetFileProtocol request whose MSG_getFile
 * reply loads the avatar. An avatar change runs as a chain: chooser dialog, then gallery or
 * camera, then system crop, then upload, then MSG_uploadFile, then a ModifyUserInfoProtocol
 * request with the new file id, then MSG_modifyUserInfo. The fields crop_code, isModifyImage,
 * isModifySex, gender and defaultCheckedItem carry state between these asynchronous steps. Logout
 * goes through exitApp and ends either at once or after the MSG_removeNotifyMsg reply.
 */
package com.caltetor.yb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.WriterException;
import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.app.Config;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.UserInfoRspDto;
import com.caltetor.yb.bean.rsp.UserProfileDto;
import com.caltetor.yb.cache.VolleyTool;
import com.caltetor.yb.protocol.GetFileProtocol;
import com.caltetor.yb.protocol.GetUserInfoProtocol;
import com.caltetor.yb.protocol.ModifyPwdProtocol;
import com.caltetor.yb.protocol.ModifyUserInfoProtocol;
import com.caltetor.yb.protocol.RemoveRegisterIDProtocol;
import com.caltetor.yb.protocol.UploadFileProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.FormatTools;
import com.caltetor.yb.utils.NetworkUtils;
import com.caltetor.yb.utils.QRCodeUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.caltetor.yb.widget.CircleNetWorkImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;

/**
 * Every network protocol here reports back through the single handler, keyed by msg.what, and the
 * handler reads each result from the protocol field that sent the request.
 */
public class SettingActivity extends BaseActivity {

	private Context mContext;
	private RelativeLayout mBackBtn;
	private TextView mLogOutBtn;
	private UserInfo userInfo;
	private CheckBox messageReceiveBtn;// 新消息通知按钮
	private CheckBox quickPlayBack;// 快捷播放按钮
	private CheckBox soundRemindBtn;// 声音提醒设置按钮
	private CheckBox vibrationRemindBtn; // 振动提醒设置按钮
	private LinearLayout soundRemindLinear;
	private LinearLayout vibrationRemindLinear;

	private LinearLayout userQRCodeLiner;
	private LinearLayout sexSelectLinear;
	private LinearLayout passLiner;

	private LinearLayout lin_about_you;
	private TextView mtvDetectNewVersion;
	private TextView tvVersion;
	private String userSex;

	private CircleNetWorkImageView userImgNet;
	private ImageView userQRCode;

	private Bitmap userQRCodeBit;

	private TextView tvYoSex, tvYoAccount, tvUserPhoneNum;
	// 设置昵称 修改
	private TextView tvSetNickName, tvSetSign;
	private EditText et_input_pwd;
	private EditText et_input_pwd_two;
	private ModifyPwdProtocol modifyPwdProtocol;
	private AudioManager mAudioManager;
	private int ringerMode;
	private AlertDialog exitDialog;
	private GetUserInfoProtocol getUserInfoProtocol;
	private Dialog photoDialog;
	/**
	 * Request codes for startActivityForResult: 0 and 1 start the avatar pipeline (gallery or
	 * camera), 2 is the crop step, and 3 and 4 return an edited nickname or signature.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int NICKNAME_REQUEST_CODE = 3;
	private static final int SIGN_REQUEST_CODE = 4;
	private static final int PASS_REQUEST_CODE = 5;
	/**
	 * These two values are not sent as request codes; one of them is stored in crop_code to record
	 * which source fed the crop, so a cancelled crop can reopen that source.
	 */
	private static final int CAMERA_CROP_CODE = 6;
	private static final int IMAGE_CROP_CODE = 7;
	/**
	 * Stays 0 until the first crop is started, so a cancelled crop before then reopens nothing.
	 */
	private int crop_code = 0;
	/**
	 * File id returned by the avatar upload and passed on as the new avatar in the profile update.
	 */
	private long fileId;
	private GetFileProtocol getFileProtocol;

	private UploadFileProtocol uploadFileProtocol;
	private ModifyUserInfoProtocol modifyUserInfoProtocol;
	/**
	 * Set just before an avatar profile update and cleared when MSG_modifyUserInfo arrives; it
	 * picks the success toast and is checked before isModifySex.
	 */
	private boolean isModifyImage = false;
	/**
	 * Full signature text; the label may show only a shortened form, and this field is what gets
	 * passed back to the editor.
	 */
	private String personSign;
	private TextView tvcontactsCount;
	private TextView tvfansCount;

	private ScrollView generalSettingScroll;
	private ScrollView personalSettingScroll;

	private TextView mGeneralSettingLable;
	private TextView mPersonalSettingLable;
	private TextView clearPaintingRecordBtn;

	private RemoveRegisterIDProtocol removeRegisterIDProtocol;

	/**
	 * Set before a gender-only profile update so MSG_modifyUserInfo shows the gender toast.
	 */
	private boolean isModifySex = false;
	private int userId;
	private String userToken;
	/**
	 * Index of the gender dialog's preselected item, 0 for male and 1 for female; it also decides
	 * whether "M" or "F" is sent to the server.
	 */
	private int defaultCheckedItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		mContext = this;
		// The user id and token are read once here, so later changes to the singleton during this
		// screen's life are not reflected in these two fields.
		userInfo = UserInfo.getInstance();
		userId = userInfo.getUserId();
		userToken = userInfo.getToken();

		generalSettingScroll = (ScrollView) findViewById(R.id.scroll_genner_setting);
		personalSettingScroll = (ScrollView) findViewById(R.id.scroll_personalization_setting);
		mGeneralSettingLable = (TextView) findViewById(R.id.setting_general_setting_lable);
		mPersonalSettingLable = (TextView) findViewById(R.id.setting_personal_setting_lable);
		clearPaintingRecordBtn = (TextView) findViewById(R.id.bt_clear_painting_record);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ringerMode = mAudioManager.getRingerMode();

		tvYoAccount = (TextView) findViewById(R.id.tv_yo_account);
		tvYoAccount.setText(userInfo.getYoAccount());

		tvUserPhoneNum = (TextView) findViewById(R.id.tv_yo_phone_num);
		tvUserPhoneNum.setText(userInfo.getUserPhoneNum());

		tvYoSex = (TextView) findViewById(R.id.tv_yo_sex);
		tvYoSex.setText(userInfo.getUserSex());

		userQRCodeLiner = (LinearLayout) findViewById(R.id.lin_yo_qrcode);
		userQRCode = (ImageView) findViewById(R.id.img_yo_qrcode);
		sexSelectLinear = (LinearLayout) findViewById(R.id.lin_yo_sex);
		passLiner = (LinearLayout) findViewById(R.id.lin_yo_pass);
		tvcontactsCount = (TextView) findViewById(R.id.contacts_count);
		tvfansCount = (TextView) findViewById(R.id.fans_count);
		quickPlayBack = (CheckBox) findViewById(R.id.item_quick_play_checkBox);
		quickPlayBack.setChecked(userInfo.getQuickPlayBtnisOpen());
		lin_about_you = (LinearLayout) findViewById(R.id.lin_about_you);
		mBackBtn = (RelativeLayout) findViewById(R.id.setting_back);
		mLogOutBtn = (TextView) findViewById(R.id.setting_logout_btn);
		messageReceiveBtn = (CheckBox) findViewById(R.id.item_new_message_receive_checkBox);
		soundRemindBtn = (CheckBox) findViewById(R.id.item_sound_remind_checkBox);
		vibrationRemindBtn = (CheckBox) findViewById(R.id.item_vibration_remind_checkBox);

		// The four switches start from the values saved in UserInfo, and later clicks write back
		// to the same store.
		messageReceiveBtn.setChecked(userInfo.getMessageRecBtnIsOpen());
		soundRemindBtn.setChecked(userInfo.getSoundRemindBtnisOpen());
		vibrationRemindBtn.setChecked(userInfo.getVibrationRemindBtnisOpen());
		soundRemindLinear = (LinearLayout) findViewById(R.id.lin_sound_remind);
		vibrationRemindLinear = (LinearLayout) findViewById(R.id.lin_vibration_remind);

		mtvDetectNewVersion = (TextView) findViewById(R.id.tv_detect);

		tvVersion = (TextView) findViewById(R.id.yo_version);
		String aboutVersion = "关于Yo 会" + Config.getVersionName(mContext) + "版";
		tvVersion.setText(aboutVersion);
		// The saved message switch also controls push delivery: on resumes JPush and shows the
		// sound and vibration rows, off stops JPush and hides them, so opening this screen
		// reapplies the saved choice.
		if (userInfo.getMessageRecBtnIsOpen()) {
			messageReceiveBtn.setChecked(true);
			soundRemindLinear.setVisibility(View.VISIBLE);
			vibrationRemindLinear.setVisibility(View.VISIBLE);
			soundRemindBtn.setChecked(userInfo.getSoundRemindBtnisOpen());
			vibrationRemindBtn.setChecked(userInfo
					.getVibrationRemindBtnisOpen());

			JPushInterface.resumePush(mContext);
		} else {
			messageReceiveBtn.setChecked(false);
			soundRemindLinear.setVisibility(View.GONE);
			vibrationRemindLinear.setVisibility(View.GONE);
			JPushInterface.stopPush(mContext);
		}

		userImgNet = (CircleNetWorkImageView) findViewById(R.id.seting_img_net);
		tvSetNickName = (TextView) findViewById(R.id.set_nickname);
		tvSetSign = (TextView) findViewById(R.id.set_sign);

		// The profile reply arrives as MSG_getUserInfo; that branch also starts the avatar
		// download.
		getUserInfoProtocol = new GetUserInfoProtocol();
		getUserInfoProtocol.setParams(userId);
		getUserInfoProtocol.request(handler);

		// Listeners are attached only after every view field above is assigned, because they read
		// those fields.
		initListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The QR content is the user_qrcode_format string filled with the user id, the same text
		// the QR row later passes to QRcodeActivity; it is rebuilt on every start.
		String qrString = String.format(
				getResources().getString(R.string.user_qrcode_format),
				userInfo.getUserId());

		try {
			// 100 is passed as the size argument; on WriterException the image view keeps whatever
			// it showed before.
			userQRCodeBit = QRCodeUtils.createQRCode(qrString, 100);

			userQRCode.setImageBitmap(userQRCodeBit);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * These ids belong to the photo chooser, so photoDialog here is the one built by showDialog.
	 */
	public void on_click(View v) {
		switch (v.getId()) {

		case R.id.openPhones:
			openPhotos();
			break;
		case R.id.openCamera:
			openCamera();
			break;
		case R.id.cancel:
			photoDialog.cancel();
			break;
		}
	}

	private void openPhotos() {
		Intent intent = new Intent();
		// Below API 19 the intent ends up as ACTION_GET_CONTENT for any image type, because the
		// second setAction replaces the first; from API 19 on it is ACTION_PICK over external
		// media-store images. Both paths report under IMAGE_REQUEST_CODE.
		if (Build.VERSION.SDK_INT < 19) {
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, IMAGE_REQUEST_CODE);
		} else {
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, IMAGE_REQUEST_CODE);
		}
	}

	private void openCamera() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment
							.getExternalStorageDirectory(), "temp.jpg")));
		}

		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	public void cropPhoto(Uri uri) {

		// System crop request: 1:1 aspect, 300 by 300 output, and return-data true, so the cropped
		// bitmap comes back as the "data" extra that the RESULT_REQUEST_CODE branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 输出图片的比例，这里是1:1，正方形
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300); // 输出图片的宽
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true); // 若为false，则表示不返回数据

		startActivityForResult(intent, RESULT_REQUEST_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled crop reopens the source recorded in crop_code (gallery or camera), so the
		// user returns to choosing a picture; a cancelled pick or capture just dismisses the
		// chooser dialog.
		if (resultCode == RESULT_CANCELED) {

			if (requestCode == RESULT_REQUEST_CODE) {

				if (crop_code == IMAGE_CROP_CODE) {
					openPhotos();
				} else if (crop_code == CAMERA_CROP_CODE) {
					openCamera();
				}

			} else if (requestCode == CAMERA_REQUEST_CODE
					|| requestCode == IMAGE_REQUEST_CODE) {
				photoDialog.dismiss();
			}

		} else {
			// Every result code other than RESULT_CANCELED lands here, so the nickname and
			// signature branches check their own result codes.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:

				cropPhoto(data.getData());
				// crop_code is set after cropPhoto returns; this still works because the crop
				// result arrives later through a new onActivityResult call.
				crop_code = IMAGE_CROP_CODE;

				break;
			case CAMERA_REQUEST_CODE:

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File tempFile = new File(Environment
							.getExternalStorageDirectory() + "/temp.jpg");
					cropPhoto(Uri.fromFile(tempFile));
					crop_code = CAMERA_CROP_CODE;
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case NICKNAME_REQUEST_CODE:
				if (resultCode == ChangeNickNameActivity.NICKNAME_RESULT_CODE) {
					tvSetNickName.setText(data.getStringExtra("nickname"));

				}
				break;

			case SIGN_REQUEST_CODE:
				if (resultCode == ChangeSignnatureActivity.SIGN_RESULT_CODE) {
					personSign = data.getStringExtra("sign");
					// Empty shows the person_sign placeholder; longer than 15 characters shows the
					// first 10 plus "......" (a 20-character signature shows 10 characters and six
					// dots); 1 to 15 characters are shown whole.
					if (personSign.length() <= 0) {
						tvSetSign.setText(getResources().getString(
								R.string.person_sign));
					} else if (personSign.length() > 15) {
						tvSetSign.setText(personSign.substring(0, 10)
								+ "......");
					} else {
						tvSetSign.setText(personSign);
					}

				}

				break;
			case RESULT_REQUEST_CODE:
				// The camera's temp.jpg, if present, is deleted on a background thread so the UI
				// thread does not wait on file I/O.
				File tempFile = new File(Environment
						.getExternalStorageDirectory() + "/temp.jpg");
				if (tempFile.exists()) {
					new Thread() {
						@Override
						public void run() {
							tempFile.delete();

						}
					}.start();
				}
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						// The cropped bitmap is shown locally right away, before the upload
						// finishes.
						userImgNet.setLocalImageBitmap(photo);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] byteArray = FormatTools.getInstance()
								.Bitmap2Bytes(photo);
						// The anonymous subclass makes the resource report a fixed file name; the
						// upload protocol receives it with the field name avatar and JPEG content
						// type.
						ByteArrayResource res = new ByteArrayResource(byteArray) {
							@Override
							public String getFilename()
									throws IllegalStateException {

								return "ic_launcher";
							}
						};
						uploadFileProtocol = new UploadFileProtocol();
						uploadFileProtocol.setParams(res, "avatar",
								"image/jpeg", MediaType.IMAGE_JPEG);

						// The upload is sent only when a network is available; otherwise a toast
						// is shown and the logout button keeps its current state.
						if (NetworkUtils.isNetworkAvailable(mContext)) {
							uploadFileProtocol.request(handler);
							// Logout stays disabled while the upload and the profile update that
							// follows it are in flight. The 18 reply or a failure turns it back on.
							mLogOutBtn.setClickable(false);
						} else {
							ToastUtil.showToast(mContext, R.string.connect_error,
									Toast.LENGTH_LONG);
						}

						// Writes the cropped bitmap as PNG at quality 100 to the temp.jpg path,
						// creating the file first if it is absent; an IOException is only printed.
						try {
							File f = new File(Environment
									.getExternalStorageDirectory()
									+ "/temp.jpg");
							if (!f.exists()) {
								f.createNewFile();
							}
							FileOutputStream fOut = new FileOutputStream(f);
							photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							fOut.flush();
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The chooser closes after a crop result whether or not a bitmap came back.
				photoDialog.cancel();
				break;
			default:
				break;

			}
		}

	}

	private void showDialog() {
		View view = getLayoutInflater().inflate(
				R.layout.photo_choose_dialog, null);

		// A new Dialog is built on every avatar tap and replaces photoDialog; its buttons route to
		// on_click, and onActivityResult later cancels or dismisses whichever instance this field
		// holds.
		photoDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		photoDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = photoDialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The y offset is the default display's height in pixels; together with full width and
		// wrap-content height it sets where the chooser window is placed.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置对话框宽度
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		photoDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		photoDialog.setCanceledOnTouchOutside(true);
		photoDialog.show();

	}

	/**
	 * Gender code used for the avatar border: "M" or "F" after a dialog choice, or whatever the
	 * server returned, which may also be "男" or "女". It stays null until one of these happens, and
	 * null or any other value gives the gray border.
	 */
	private String gender = null;

	private void initListeners() {
		lin_about_you.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						YoAboutActivity.class);
				startActivity(intent);
			}
		});
		tvSetNickName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this,
						ChangeNickNameActivity.class);

				// The current label text is passed to the nickname editor only when it is not
				// empty.
				String nicknameold = tvSetNickName.getText().toString();
				if (nicknameold != null && nicknameold.length() >= 1) {
					intent.putExtra("nicknameold", nicknameold);
				}
				startActivityForResult(intent, NICKNAME_REQUEST_CODE);
			}
		});
		tvSetSign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this,
						ChangeSignnatureActivity.class);

				// The full signature is passed to the editor unless it is empty or equals the
				// change_sign placeholder text.
				if (personSign != null && personSign.length() >= 1
						&& !personSign.equals(getResources().getString(R.string.change_sign))) {
					intent.putExtra("signold", personSign);
				}
				startActivityForResult(intent, SIGN_REQUEST_CODE);
			}
		});

		passLiner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this,
						ChangePassActivity.class);
				startActivity(intent);
			}
		});

		userImgNet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		sexSelectLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Choosing item 0 sets male and "M", item 1 sets female and "F"; the label,
				// UserInfo, defaultCheckedItem and border color are updated locally before the
				// server call, so they show the new choice even if that call fails.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setTitle("性别");
				String[] sex = { "男", "女" };

				builder.setSingleChoiceItems(sex, defaultCheckedItem,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {

								if (which == 0) {
									tvYoSex.setText("男");
									userSex = "男";
									userInfo.setUserSex(userSex);
									defaultCheckedItem = 0;
									gender = "M";
								} else if (which == 1) {
									userSex = "女";
									userInfo.setUserSex(userSex);
									tvYoSex.setText("女");
									defaultCheckedItem = 1;
									gender = "F";
								}
								if (gender != null && !gender.equals("")) {
									if (gender.equals("F")) {
										userImgNet.setBorderColor(mContext
												.getResources().getColor(
														R.color.tab_pink));
									} else if (gender.equals("M")) {
										userImgNet.setBorderColor(mContext
												.getResources().getColor(
														R.color.tab_blue));
									} else {
										userImgNet.setBorderColor(mContext
												.getResources().getColor(
														R.color.bg_gray));
									}
								} else {
									userImgNet.setBorderColor(mContext
											.getResources().getColor(
													R.color.bg_gray));
								}

								dialog.cancel();

								// One ModifyUserInfoProtocol is shared with the avatar update, and
								// each setParams call replaces the previous parameters; here only
								// the gender argument is filled.
								if (modifyUserInfoProtocol == null) {
									modifyUserInfoProtocol = new ModifyUserInfoProtocol();
								}
								if(defaultCheckedItem==0){
									
									modifyUserInfoProtocol.setParams(null,null,null, "M");
								}else if(defaultCheckedItem==1){
									modifyUserInfoProtocol.setParams(null,null,null, "F");
								}
								
								// A request is sent even when the chosen item equals the current
								// one.
								isModifySex = true;
								modifyUserInfoProtocol.request(handler);

							}

						});
				builder.show();
			}

		});
		userQRCodeLiner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String qrcode = String.format(
						getResources().getString(R.string.user_qrcode_format),
						userInfo.getUserId());
				Intent intent = new Intent(mContext, QRcodeActivity.class);
				intent.putExtra("qrstring", qrcode);
				startActivity(intent);

			}
		});

		messageReceiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving the checkbox state first means the stored value matches the box before
				// push is resumed or stopped below.
				userInfo.setMessageRecBtn(messageReceiveBtn.isChecked());
				if (messageReceiveBtn.isChecked()) {
					JPushInterface.resumePush(mContext);
					soundRemindLinear.setVisibility(View.VISIBLE);
					vibrationRemindLinear.setVisibility(View.VISIBLE);
					// When notifications are turned back on, the sub-switches are restored from
					// their saved values rather than reset.
					soundRemindBtn.setChecked(userInfo
							.getSoundRemindBtnisOpen());
					vibrationRemindBtn.setChecked(userInfo
							.getVibrationRemindBtnisOpen());
					userInfo.setMessageRecBtn(true);

				} else {
					JPushInterface.stopPush(mContext);
					soundRemindLinear.setVisibility(View.GONE);
					vibrationRemindLinear.setVisibility(View.GONE);
					userInfo.setMessageRecBtn(false);
				}
			}
		});

		soundRemindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userInfo.setSoundRemindBtn(soundRemindBtn.isChecked());
			}
		});
		vibrationRemindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userInfo.setVibrationRemindBtn(vibrationRemindBtn.isChecked());
			}
		});

		quickPlayBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userInfo.setQuickPlayBtn(quickPlayBack.isChecked());
			}
		});

		// The two labels act as tabs: the tapped one takes the selected drawable and white text,
		// the other the normal drawable and yellow text, and only the matching scroll view stays
		// visible. NewApi is suppressed because setBackground needs API 16.
		mGeneralSettingLable.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				mGeneralSettingLable.setBackground(getResources().getDrawable(
						R.drawable.lable_left_seleted));
				mGeneralSettingLable.setTextColor(getResources().getColor(
						R.color.text_white));
				mPersonalSettingLable.setBackground(getResources().getDrawable(
						R.drawable.lable_right_normal));
				mPersonalSettingLable.setTextColor(getResources().getColor(
						R.color.tab_yellow));
				generalSettingScroll.setVisibility(View.VISIBLE);
				personalSettingScroll.setVisibility(View.GONE);

			}
		});

		mPersonalSettingLable.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				mPersonalSettingLable.setBackground(getResources().getDrawable(
						R.drawable.lable_right_seleted));
				mPersonalSettingLable.setTextColor(getResources().getColor(
						R.color.text_white));
				mGeneralSettingLable.setBackground(getResources().getDrawable(
						R.drawable.lable_left_normal));
				mGeneralSettingLable.setTextColor(getResources().getColor(
						R.color.tab_yellow));
				personalSettingScroll.setVisibility(View.VISIBLE);
				generalSettingScroll.setVisibility(View.GONE);

			}
		});

		clearPaintingRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mLogOutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitApp(SettingActivity.this);
			}
		});

	}

	/**
	 * Takes a File, so it overloads rather than overrides Context.deleteFile(String). Nothing is
	 * deleted unless external storage is mounted; a directory is emptied child by child,
	 * recursively, before it is removed itself.
	 */
	public void deleteFile(File file) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						this.deleteFile(files[i]);
					}
				}
				file.delete();
			}
		}
	}

	/**
	 * exitDialog is kept in a field so the MSG_removeNotifyMsg branch can dismiss it; the custom
	 * layout is put on the window after show().
	 */
	public void exitApp(Activity activity) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		exitDialog = alertBuilder.create();

		View exitView = LayoutInflater.from(activity.getBaseContext()).inflate(
				R.layout.dialog_exit_app, null);
		TextView okBtn = (TextView) exitView.findViewById(R.id.btn_logout_confirm);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When a non-empty push registration id was uploaded, the server is asked to
				// remove it first and cleanup waits for MSG_removeNotifyMsg; otherwise the same
				// cleanup runs here at once.
				if (userInfo.isUploadedDeviceId()&&userInfo.getRegisterId()!=null&&userInfo.getRegisterId().length()>0) {

					if (removeRegisterIDProtocol == null) {
						removeRegisterIDProtocol = new RemoveRegisterIDProtocol();
					}

					removeRegisterIDProtocol.request(handler);
					removeRegisterIDProtocol.showLoading(mContext);
				} else {
					// Cleanup deletes the YoY image cache, clears UserInfo, and starts
					// IndexActivity with NEW_TASK and CLEAR_TASK so the old back stack is
					// discarded.
					String filepath = Environment
							.getExternalStorageDirectory()
							+ "/YoY/cache/img/";
					File file = new File(filepath);
					deleteFile(file);
					exitDialog.dismiss();
					userInfo.clear();
					Intent intent = new Intent(mContext, IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
			}
		});
		TextView cancelBtn = (TextView) exitView.findViewById(R.id.btn_logout_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exitDialog.dismiss();
			}
		});
		exitDialog.show();
		exitDialog.getWindow().setContentView(exitView);

	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * activity, and all branches below run there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Network failure for any protocol: toast and re-enable logout, which an avatar upload
			// may have disabled.
			if (msg.what == Constants.MSG_connectWrong) {
				ToastUtil.showToast(SettingActivity.this,
						R.string.connect_error, Toast.LENGTH_LONG);
				mLogOutBtn.setClickable(true);

			} else if (msg.what == Constants.MSG_uploadFile) {// 上传头像之后的回调
				// A null upload result ends the avatar chain and re-enables logout; otherwise the
				// returned file id becomes the new avatar in a profile update that sends only that
				// argument.
				FileRspDto rspDto = uploadFileProtocol.getResult();
				if (rspDto == null) {
					mLogOutBtn.setClickable(true);
					return;
				}
				fileId = rspDto.getFileId();
				if (modifyUserInfoProtocol == null) {
					modifyUserInfoProtocol = new ModifyUserInfoProtocol();
				}

				modifyUserInfoProtocol.setParams(null,null,fileId,null);
				isModifyImage = true;
				modifyUserInfoProtocol.request(handler);

			} else if (msg.what == Constants.MSG_getUserInfo) {
				// Fills the nickname and signature (same 15/10 shortening as the editor result,
				// but with no empty placeholder) and maps "M" or "男" to item 0 and "F" or "女" to
				// item 1; any other gender value is stored in gender but leaves the label and
				// dialog index unchanged.
				UserInfoRspDto dto = getUserInfoProtocol.getResult();
				if (dto != null) {
					if (dto.getNickname() != null) {
						tvSetNickName.setText(dto.getNickname());
					}
					if (dto.getSignature() != null) {
						personSign = dto.getSignature();
						if (dto.getSignature().length() > 15) {
							tvSetSign.setText(dto.getSignature()
									.substring(0, 10)
									+ "......");
						} else {
							tvSetSign.setText(dto.getSignature());
						}

					}

					if (dto.getGender() != null) {
						gender = dto.getGender();
						if (dto.getGender().equals("M")
								|| dto.getGender().equals("男")) {
							defaultCheckedItem = 0;
							tvYoSex.setText("男");
						} else if (dto.getGender().equals("F")
								|| dto.getGender().equals("女")) {
							defaultCheckedItem = 1;
							tvYoSex.setText("女");
						}
					}
				}
				// Contact and fan counts are shown only when the reply includes stats.
				UserProfileDto profileDto = dto == null ? null : dto.getStats();
				if (profileDto != null) {
					tvcontactsCount.setText(profileDto.getContactsCount()
							+ "");
					tvfansCount.setText(profileDto.getFansCount() + "");

				}
				// The avatar download starts only when the profile carries an avatar id; its reply
				// is MSG_getFile.
				if (getFileProtocol == null) {
					getFileProtocol = new GetFileProtocol();
				}
				if (dto != null && dto.getAvatarId() != null) {

					getFileProtocol.setParams(dto.getAvatarId());
					getFileProtocol.request(handler);

				}

			} else if (msg.what == Constants.MSG_getFile) {
				// The border color is set from gender (pink for F, blue for M, gray otherwise)
				// before the image URL is loaded through the shared Volley image loader.
				FileRspDto dto = getFileProtocol.getResult();
				if (dto != null && dto.getUrl() != null) {
					if (gender != null && !gender.equals("")) {
						if (gender.equals("F")) {
							userImgNet.setBorderColor(mContext.getResources()
									.getColor(R.color.tab_pink));
						} else if(gender.equals("M")) {
							userImgNet.setBorderColor(mContext.getResources()
									.getColor(R.color.tab_blue));
						}else{
							userImgNet.setBorderColor(mContext.getResources()
									.getColor(R.color.bg_gray));
						}
					} else {
						userImgNet.setBorderColor(mContext.getResources()
								.getColor(R.color.bg_gray));
					}
					userImgNet.setImageUrl(dto.getUrl(), VolleyTool
							.getInstance(SettingActivity.this).getImageLoader());
				}

			} else if (msg.what == Constants.MSG_modifyUserInfo) {
				// The reply content is not checked; any MSG_modifyUserInfo counts as success,
				// re-enables logout, and shows the avatar toast if that flag is set, otherwise the
				// gender toast.
				modifyUserInfoProtocol.getResult();
				mLogOutBtn.setClickable(true);
				if (isModifyImage) {
					ToastUtil.showToast(mContext, getResources()
							.getString(R.string.modify_image_success),
							Toast.LENGTH_SHORT);
					isModifyImage = false;
				}else if(isModifySex){
					ToastUtil.showToast(mContext, getResources()
							.getString(R.string.modify_sex_success),
							Toast.LENGTH_SHORT);
					isModifySex = false;
				}

			} else if (msg.what == Constants.MSG_removeNotifyMsg) {
				// Reply to the registration-id removal, which finishes the same cleanup as the
				// immediate logout path in exitApp.
				String filepath = Environment.getExternalStorageDirectory()
						+ "/YoY/cache/img/";
				File file = new File(filepath);
				deleteFile(file);
				exitDialog.dismiss();
				userInfo.clear();
				Intent intent = new Intent(mContext, IndexActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else if (msg.what == Constants.MSG_error) {
				// Server errors carry an ErrorDto in msg.obj; its message is shown and logout is
				// re-enabled.
				ErrorDto err = (ErrorDto) msg.obj;
				ToastUtil.showToast(SettingActivity.this, err.getMsg(),
						Toast.LENGTH_LONG);
				mLogOutBtn.setClickable(true);

			}
		}
	};
}
