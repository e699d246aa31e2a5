/*
 * Runs a two-step phone-number registration screen. Step one validates the typed number, asks for
 * confirmation and sends a request carrying only the number. A response with no result switches
 * the screen to step two, where six one-character boxes hold the code. Step two sends the number,
 * the joined code and a yuid read from a file or newly created. Both requests reuse one
 * RegisterProtocol and answer through mHandler, so phoneNum, yuid, shouldSaveYuid and isSendMsg
 * carry state from request to response. A non-null result stores the user's credentials and opens
 * the personal-info screen.
 */
package com.caltetor.yb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.bean.rsp.UserAuthRspDto;
import com.caltetor.yb.protocol.RegisterIDProtocol;
import com.caltetor.yb.protocol.RegisterProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.FileUtil;
import com.caltetor.yb.utils.MobileUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.caltetor.yb.utils.Tools;

import java.util.ArrayList;

public class RegistActivity extends BaseActivity implements TextWatcher,
		TextView.OnEditorActionListener {
	private EditText mPhoneNumEt;
	private EditText mCodeEt6;
	private EditText mCodeEt5;
	private EditText mCodeEt4;
	private EditText mCodeEt3;
	private EditText mCodeEt2;
	private EditText mCodeEt1;
	private TextView mfirstStepRegBtn;
	private TextView mSecondStepRegBtn;
	private Context mContext;
	/**
	 * True while step two is showing; the back button reads it to choose between returning to step
	 * one and closing.
	 */
	private Boolean isSendMsg = false;
	private LinearLayout mFirstStepRegLin;
	private LinearLayout mSecondStepRegLin;
	private RelativeLayout mBackBtn;
	private TextView mInputCodePhoneNumTv;
	private RegisterProtocol mRegisterProtocol;
	private String phoneNum;
	/**
	 * Code boxes in on-screen order, index 0 to 5; focus moves and the delete-key listener rely on
	 * this order.
	 */
	private ArrayList<EditText> mCodeEtList;
	private String yuid;
	/**
	 * Set only when step two creates a new yuid, so the file is written only after registration
	 * succeeds.
	 */
	private boolean shouldSaveYuid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);
		mContext = this;
		mCodeEtList = new ArrayList<EditText>();
		mPhoneNumEt = (EditText) findViewById(R.id.reg_activity_phone_et);
		mCodeEt6 = (EditText) findViewById(R.id.reg_activity_ver_6);
		mCodeEt5 = (EditText) findViewById(R.id.reg_activity_ver_5);
		mCodeEt4 = (EditText) findViewById(R.id.reg_activity_ver_4);
		mCodeEt3 = (EditText) findViewById(R.id.reg_activity_ver_3);
		mCodeEt2 = (EditText) findViewById(R.id.reg_activity_ver_2);
		mCodeEt1 = (EditText) findViewById(R.id.reg_activity_ver_1);
		mCodeEtList.add(mCodeEt1);
		mCodeEtList.add(mCodeEt2);
		mCodeEtList.add(mCodeEt3);
		mCodeEtList.add(mCodeEt4);
		mCodeEtList.add(mCodeEt5);
		mCodeEtList.add(mCodeEt6);
		mInputCodePhoneNumTv = (TextView) findViewById(R.id.reg_activity_input_code_phone_num);
		mfirstStepRegBtn = (TextView) findViewById(R.id.reg_first_request_pwd);
		mSecondStepRegBtn = (TextView) findViewById(R.id.reg_second_confirm);
		mFirstStepRegLin = (LinearLayout) findViewById(R.id.reg_first);
		mSecondStepRegLin = (LinearLayout) findViewById(R.id.reg_second);
		mBackBtn = (RelativeLayout) findViewById(R.id.reg_title_bar);
		initListener();
	}

	/**
	 * Gives each code box the shared editor, text and delete-key listeners.
	 */
	private void addTextListener() {
		if (mCodeEtList != null) {
			for (int i = 0; i < mCodeEtList.size(); i++) {
				mCodeEtList.get(i).setOnEditorActionListener(this);
				mCodeEtList.get(i).addTextChangedListener(this);
				mCodeEtList.get(i).setOnKeyListener(codeDeleteKeyListener);
			}
		}
	}

	private void initListener() {
		mPhoneNumEt.setOnEditorActionListener(this);
		mPhoneNumEt.addTextChangedListener(this);
		addTextListener();

		mfirstStepRegBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
				}
				phoneNum = mPhoneNumEt.getText().toString();
				if (phoneNum != null) {
					// A null from the E.164 conversion means the number failed validation, so no
					// request is sent.
					if(MobileUtils.mobileNumToE164Format(phoneNum)==null){
						ToastUtil.showToast(mContext,R.string.toast_input_illegal, Toast.LENGTH_LONG);
						return;
					}
					
					showSendMsgConfirmDialog();

				} else {
					ToastUtil.showToast(mContext, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a",
							Toast.LENGTH_LONG);
				}

			}
		});

		mSecondStepRegBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Joins the boxes 1 to 6 in order; an empty box adds nothing, so the code can be
				// shorter than six characters.
				StringBuilder cerificationCode = new StringBuilder();
				cerificationCode.append(mCodeEt1.getText().toString())
						.append(mCodeEt2.getText().toString())
						.append(mCodeEt3.getText().toString())
						.append(mCodeEt4.getText().toString())
						.append(mCodeEt5.getText().toString())
						.append(mCodeEt6.getText().toString());
				
				//根据文件获取 yuid
				String filePath= getFilesDir() + "/yuid";
				yuid = FileUtil.readContent(filePath);
				if(yuid==null||yuid.equals("")){
					yuid = Tools.createYuid(mContext.getPackageName());
					shouldSaveYuid = true;
				}
				
				requestRegistProtocol(phoneNum,cerificationCode.toString(),yuid,"Yo_05");

			}
		});
		mBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSendMsg) {
					isSendMsg = false;
					mFirstStepRegLin.setVisibility(View.VISIBLE);
					mSecondStepRegLin.setVisibility(View.GONE);
					mPhoneNumEt.setText("");
					resetCode();
				} else {
					finish();
				}
			}
		});

	}

	/**
	 * Reuses one protocol object so the handler can read the response and close the loading view
	 * on the same instance; the step-one call passes null for everything except the number.
	 */
	private void requestRegistProtocol(String phoneNumber,
			String certificationCode, String yuid, String systemCode) {
		if(mRegisterProtocol==null){
			mRegisterProtocol = new RegisterProtocol();
		}
		mRegisterProtocol.setParamsConfirm(phoneNumber, certificationCode,
				yuid, systemCode);
		mRegisterProtocol.request(mHandler);
		mRegisterProtocol.showLoading(mContext);
	}

	/**
	 * Runs on the main thread, so the response handlers below can change views directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MSG_register:
				handRegistResult();
				break;
			case Constants.MSG_error:
				handError(msg);
				break;
			}
		};
	};

	/**
	 * A non-null result means step two succeeded; a null result is taken as the step-one reply and
	 * moves the screen to code entry.
	 */
	private void handRegistResult() {
		mRegisterProtocol.dismissLoading();
		UserAuthRspDto rspDto = mRegisterProtocol
				.getResult();
		if (rspDto != null) {
			if(shouldSaveYuid){
				//说明是新生yuid  则保存yuid到文件
				saveYUID(yuid);
			}
			//成功，保存userId和token到UserInfo
			UserInfo.getInstance().setUserId(rspDto.getUserId());
			UserInfo.getInstance().setToken(rspDto.getToken());
			if (phoneNum != null) {
				UserInfo.getInstance().setUserPhoneNum(phoneNum);
				UserInfo.getInstance().setYoAccount(phoneNum);
			}
			
			Intent intent = new Intent(mContext,PersonalInfoSettingActivity.class);
			startActivity(intent);
			
			finish();
			
			// Its replies come back through mHandler and go through the same switch.
			RegisterIDProtocol registerIDProtocol = new RegisterIDProtocol();
			registerIDProtocol.request(mHandler);
			
		} else {
			Log.i("123", "\u83b7\u53d6\u9a8c\u8bc1\u7801\u6210\u529f");
			isSendMsg = true;
			mFirstStepRegLin.setVisibility(View.GONE);
			mSecondStepRegLin.setVisibility(View.VISIBLE);
			
			// Puts dashes in the shown number, e.g. 11 digits 13812345678 become 138-1234-5678,
			// and 12 digits split 4-4-4; any other length leaves the text unchanged.
			if (phoneNum.length() == 11) {
				mInputCodePhoneNumTv.setText(new StringBuilder(phoneNum.substring(0, 3)).append("-")
						.append(phoneNum.substring(3, 7)).append("-").append(phoneNum.substring(7, 11)).toString());
			} else if (phoneNum.length() == 12) {
				mInputCodePhoneNumTv.setText(new StringBuilder(phoneNum.substring(0, 4)).append("-")
						.append(phoneNum.substring(4, 8)).append("-").append(phoneNum.substring(8, 12)).toString());
			}
		}
	}

	private void handError(Message msg) {
		mRegisterProtocol.dismissLoading();
		// Assumes every MSG_error message carries an ErrorDto in obj.
		ErrorDto err = (ErrorDto) msg.obj;
		
		//该手机已注册的提示
		if (err.getCode() == 10006) {
			showPhoneHasBeenRegistDialog();
		} else {
			ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Shared by the phone field and the code boxes. When a box gets a character, focus moves from
	 * box i to box i+1; the loop stops before the last box, and the phone field's id matches no
	 * box.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (getCurrentFocus() != null) {
			int done_input_id = getCurrentFocus().getId();
			if (s.length() >= 1) {
				for (int i = 0; i < mCodeEtList.size() - 1; i++) {
					if (mCodeEtList.get(i).getId() == done_input_id) {
						mCodeEtList.get(i + 1).requestFocus();
					}
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Keeps phoneNum only when the text is at least 11 characters long; the step-one button
		// reads the field again in any case.
		String tempNum = s.toString();
		if (tempNum.length() >= 11) {
			phoneNum = tempNum;
		}
	}

	/**
	 * Hides the keyboard for any editor action and returns false so the default action still runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
		return false;
	}

	private void showSendMsgConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_black_style, null);

		TextView content = (TextView) view.findViewById(R.id.dialog_reg_content);
		Button positiveBtn = (Button) view
				.findViewById(R.id.dialog_reg_positive_btn);
		Button negativeBtn = (Button) view
				.findViewById(R.id.dialog_reg_negative_btn);

		content.setText(getResources().getString(R.string.reg_send_msg_confirm));
		negativeBtn.setText(getResources().getString(R.string.btn_cancel));
		positiveBtn.setText(getResources().getString(R.string.btn_confirm));

		// Confirming sends the step-one request; the dialog closes right after the call.
		positiveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestRegistProtocol(phoneNum, null, null, null);
				dialog.dismiss();
			}
		});
		negativeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// setContentView comes after show() so the custom view replaces the layout AlertDialog
		// sets up when it is first shown.
		dialog.show();
		dialog.setContentView(view);
	}

	private void showPhoneHasBeenRegistDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_black_style, null);
		TextView content = (TextView) view.findViewById(R.id.dialog_reg_content);
		Button positiveBtn = (Button) view
				.findViewById(R.id.dialog_reg_positive_btn);
		Button negativeBtn = (Button) view
				.findViewById(R.id.dialog_reg_negative_btn);

		content.setText(getResources().getString(R.string.reg_phone_has_been_regist));
		positiveBtn.setText(getResources().getString(R.string.login_now));
		negativeBtn.setText(getResources().getString(R.string.change_num));

		// Passes the typed number to the login screen under the key "phoneNum" and closes this
		// screen.
		positiveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("phoneNum", phoneNum);
				startActivity(intent);
				finish();
			}
		});
		// Only clears the number; the screen stays on step one.
		negativeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mPhoneNumEt.setText("");
			}
		});
		dialog.show();
		dialog.setContentView(view);
	}
	
	
	
	/**
	 * Consumes delete key-downs in the code boxes. If the focused box is empty, focus moves back
	 * one box and that box is cleared, so one press deletes the previous digit. A non-empty box is
	 * just cleared. On an empty first box nothing happens.
	 */
	View.OnKeyListener codeDeleteKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {

					EditText et = (EditText) RegistActivity.this
							.getCurrentFocus();// 获取当前的焦点控件
					int index = mCodeEtList.indexOf(et);
					if ("".equals(et.getText().toString())) {
						if (index - 1 >= 0) {
							mCodeEtList.get(index - 1).requestFocus();
							mCodeEtList.get(index - 1).setText("");
						}
					} else {
						et.setText("");
					}

					// Returning true stops the default delete from also running on the box that
					// now has focus.
					return true;
				}
			}
			return false;
		}
	};
	
	/**
	 * Clears all six boxes; the back button calls it when returning to step one.
	 */
	public void resetCode()
	{
		for(int j=0;j<mCodeEtList.size();j++){
			mCodeEtList.get(j).setText("");
		}
		
	}
	
	private void saveYUID(String yuid){
		String filePath= getFilesDir() + "/yuid";
		// The file is created before writing so the yuid can be read back from the path used in
		// step two.
		FileUtil.createFile(filePath);
		FileUtil.writeContent(filePath, yuid);
	}
	
}
