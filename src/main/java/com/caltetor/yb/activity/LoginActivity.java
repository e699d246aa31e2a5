/*
 * Signs a user in by phone number and password, then updates the app's shared UserInfo. Button
 * clicks validate the input and send a LoginProtocol request; every reply comes back as a message
 * on mHandler, which passes it to a result method by its what code. A successful login stores the
 * token and user id, opens HomeActivity, and fires two follow-up requests, push-ID registration or
 * removal and user info, whose replies are counted through isCanFinish. Server errors either clear
 * the password with a toast or open a dialog that can resend the login request without a password.
 */
package com.caltetor.yb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.bean.rsp.LoginRspDto;
import com.caltetor.yb.bean.rsp.UserInfoRspDto;
import com.caltetor.yb.protocol.GetUserInfoProtocol;
import com.caltetor.yb.protocol.LoginProtocol;
import com.caltetor.yb.protocol.RegisterIDProtocol;
import com.caltetor.yb.protocol.RemoveRegisterIDProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.MobileUtils;
import com.caltetor.yb.utils.NetworkUtils;
import com.caltetor.yb.utils.ToastUtil;

public class LoginActivity extends BaseActivity{
	private EditText mAccount;// 用户输入账号
	private EditText mPassword;// 用户输入密码
	private TextView loginBtn; // 登陆按钮
	private TextView forgetPwd; // 忘记密码
	private String phoneNum;
	private InputMethodManager manager; // 管理键盘的输入
	private TextView loginBackBtn; // 返回按钮
	private Context mContext;
	private LoginProtocol loginProtocol;
	private TextView btnLoginCancel; // 显示消息对话框中的取消按钮
	private TextView btnLoginConfirm; // 显示消息对话框中的确认按钮
	private TextView diagContent; // 对话框上的内容
	private RegisterIDProtocol registerIDProtocol;
	private RemoveRegisterIDProtocol removeRegisterIDProtocol;
	private UserInfo userInfo;
	private GetUserInfoProtocol getUserInfoProtocol;
	/**
	 * Set by whichever of the two follow-up replies (push ID or user info) arrives first; the
	 * second one finds it true and calls finish().
	 */
	private boolean isCanFinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log_activity);
		
		//得到JPushInterface.getRegistrationID(context),赋值给用户信息实例并保存
		userInfo = UserInfo.getInstance();
		userInfo.setRegisterId(JPushInterface.getRegistrationID(LoginActivity.this));
		
		mContext = this;
		mAccount = (EditText) findViewById(R.id.input_phone_num_login);
		mPassword = (EditText) findViewById(R.id.input_password);
		forgetPwd = (TextView) findViewById(R.id.forget_pwd);

		loginProtocol = new LoginProtocol();
		loginBtn = (TextView) findViewById(R.id.login);
		loginBackBtn = (TextView) findViewById(R.id.log_in_back_btn);
		// initListener dereferences forgetPwd, loginBtn and loginBackBtn, so it must run after
		// these findViewById calls.
		initListener();
		
		manager = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
		
		//读取传入的手机号
		Intent intent = getIntent();
		if (intent != null) {
			// Kept in phoneNum because a successful login stores this value as the phone number and
			// account; typing in the box changes phoneNum only when a button is pressed.
			phoneNum = intent.getStringExtra("phoneNum");
			mAccount.setText(phoneNum);
		}

	}

	/**
	 * A new protocol is built for each call and kept in the field, because handleGetUserInfoResult
	 * reads the reply from that same object when MSG_getUserInfo arrives.
	 */
	private void requestGetUserInfoProtocol (int userId) {
		getUserInfoProtocol = new GetUserInfoProtocol ();
		getUserInfoProtocol.setParams(userId);
		getUserInfoProtocol.request(mHandler);
	}
	
	/**
	 * Created on the main thread along with the activity, so every protocol reply is handled on
	 * the UI thread, where the views, toasts and dialogs used below may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MSG_connectWrong) {
				// 签名错误时不做处理
			} else if (msg.what == Constants.MSG_login) {
				handleGetLoginResult();
			} else if (msg.what == Constants.MSG_error) {
				handleErrorResult(msg);
			}else if (msg.what == Constants.MSG_notifyMsg) {
				
				//极光推送ID上传成功，标记设备Id已上传
				userInfo.setIsUploadedDeviceId(true);
				
				// A push-ID reply counts as one of the two awaited follow-up replies; see
				// isCanFinish.
				if (isCanFinish ) {
					finish();
				} else {
					isCanFinish = true;
				}
				
			}else if (msg.what == Constants.MSG_getUserInfo) {
				handleGetUserInfoResult();
			}
		};
	};
	
	private void handleGetUserInfoResult() {
		// 保存用户昵称和性别
		final UserInfoRspDto rspDto = getUserInfoProtocol.getResult();
		if (rspDto != null) {
			UserInfo.getInstance().setUserNickName(rspDto.getNickname());
			UserInfo.getInstance().setUserSex(rspDto.getGender());
		}
		
		getUserInfoProtocol = null;
		
		if (isCanFinish ) {
			finish();
		} else {
			isCanFinish = true;
		}
		
	}
	
	private void handleGetLoginResult() {
		
		final LoginRspDto loginDto = loginProtocol.getResult();
		// A reply without a token is not treated as a success, so nothing below runs for it.
		if (loginDto != null && loginDto.getToken() != null) {
			loginProtocol.dismissLoading();
			//保存一些用户信息
			userInfo.setUserPhoneNum(phoneNum);
			userInfo.setYoAccount(phoneNum);
			userInfo.setUserId(loginDto.getUserId());
			userInfo.setToken(loginDto.getToken());
			userInfo.setLogined(true);
			
			//Home页面
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, HomeActivity.class);
			startActivity(intent);
			
			// The follow-up requests below still go out after finish(), because finish only
			// schedules the activity's end and mHandler still receives their replies.
			finish();
			
			//当输入正确的用户名和密码，进行极光推送注册到自己公司服务器
			//先判断是否开启了推送功能
			if (UserInfo.getInstance().getMessageRecBtnIsOpen()) {
				registerIDProtocol = new RegisterIDProtocol();
				registerIDProtocol.request(mHandler);
			} else {
				removeRegisterIDProtocol = new RemoveRegisterIDProtocol();
				removeRegisterIDProtocol.request(mHandler);
			}

			requestGetUserInfoProtocol(loginDto.getUserId());
			
		};

	}

	private void handleErrorResult(Message msg) {
		// For MSG_error, msg.obj carries the ErrorDto. The loading indicator is dismissed first so
		// that it closes whatever the code is.
		final ErrorDto err = (ErrorDto) msg.obj;
		loginProtocol.dismissLoading();
		// For code 10007 the server's own message is shown and only the password box is cleared,
		// so the phone number stays for the next try.
		if (err.getCode() == 10007) {
			ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
			mPassword.setText("");
		} else if (err.getCode() == 10019) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
			final AlertDialog dialog = alertBuilder.create();
			View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_login, null);
			btnLoginConfirm = (TextView) dialogView.findViewById(R.id.button_login_confirm);
			btnLoginCancel = (TextView) dialogView.findViewById(R.id.button_login_cancel);
			diagContent = (TextView) dialogView.findViewById(R.id.dialog_login_content);

			diagContent.setText(getResources().getString(R.string.pwd_wrong));
			btnLoginConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAccount.setText(phoneNum);
					mPassword.setText("");
					// Confirm resends login for the stored phoneNum with a null password, the same
					// request the forgot-password dialog sends; its reply returns to mHandler as
					// MSG_login or MSG_error.
					loginProtocol.setParams(phoneNum, null);
					loginProtocol.request(mHandler);

					dialog.dismiss();
					diagContent.setText("");
				}
			});
			btnLoginCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					diagContent.setText("");
				}
			});
			dialog.show();
			// The custom view is set after show() because an AlertDialog builds its own content
			// when it is first shown, which would replace a view set earlier.
			dialog.getWindow().setContentView(dialogView);
		}
		Log.i("123", "00000000  err code:" + err.getCode() + "  err msg:" + err.getMsg());
	}

	private void initListener() {

		// 忘记密码
		forgetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taking the box text into phoneNum here means a later successful login stores
				// this number.
				phoneNum = mAccount.getText().toString();
				// A null from mobileNumToE164Format is taken as an illegal number, and no dialog
				// opens.
				if (MobileUtils.mobileNumToE164Format(phoneNum) == null) {
					ToastUtil.showToast(mContext, R.string.toast_input_illegal, Toast.LENGTH_LONG);
				} else {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
					final AlertDialog dialog = alertBuilder.create();
					View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_login, null);
					btnLoginConfirm = (TextView) dialogView.findViewById(R.id.button_login_confirm);
					btnLoginCancel = (TextView) dialogView.findViewById(R.id.button_login_cancel);
					diagContent = (TextView) dialogView.findViewById(R.id.dialog_login_content);

					diagContent.setText("是否发送新的验证码到该手机号？");
					btnLoginConfirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// phoneNum is checked again on confirm; if the check fails, the dialog
							// stays open with its text cleared.
							if (MobileUtils.mobileNumToE164Format(phoneNum) == null) {
								ToastUtil.showToast(mContext,
										R.string.toast_input_illegal, Toast.LENGTH_LONG);
								diagContent.setText("");
							} else {
								// Same login request with a null password as the 10019 dialog
								// sends, but no loading indicator is shown for it.
								loginProtocol.setParams(phoneNum, null);
								loginProtocol.request(mHandler);
								dialog.dismiss();
								diagContent.setText("");
							}	
						}
					});
					btnLoginCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							diagContent.setText("");
						}
					});
					dialog.show();
					dialog.getWindow().setContentView(dialogView);
				}
			}
		});

		// 登录
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in this order: empty number, number format, empty password,
				// network. The first one that fails shows its toast and ends the click without a
				// request.
				phoneNum = mAccount.getText().toString();
				if (phoneNum.equals("")) {
					ToastUtil.showToast(mContext, R.string.toast_phone_num_empty, Toast.LENGTH_LONG);
					return;
				}
				if (MobileUtils.mobileNumToE164Format(phoneNum) == null) {
					ToastUtil.showToast(mContext, R.string.toast_input_illegal, Toast.LENGTH_LONG);
					return;
				}
				
				if (mPassword.getText().toString().equals("")) {
					ToastUtil.showToast(mContext, R.string.password_cannot_null,
							Toast.LENGTH_LONG);
					return;
				}

				if (!NetworkUtils.isNetworkAvailable(mContext)) {
					ToastUtil.showToast(mContext, R.string.connect_error,
							Toast.LENGTH_LONG);
					return;
				}
				
				loginProtocol.setParams(phoneNum, mPassword.getText().toString());
				loginProtocol.request(mHandler);
				// The indicator opened here is closed by handleGetLoginResult on success or by
				// handleErrorResult on an error reply.
				loginProtocol.showLoading(mContext);
			}
		});

		loginBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
		// screen space hides the keyboard; the focus and window-token checks skip the call when
		// nothing has focus.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if (getCurrentFocus()!=null && 
					getCurrentFocus().getWindowToken()!=null) {  
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		}
		return super.onTouchEvent(event);
	}
	
}
