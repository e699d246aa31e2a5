/*
 * Stores the signed-in user's session data and settings in a private SharedPreferences file named
 * "userinfo", through one lazily created instance built on the application context. Each accessor
 * pairs a key with one of ShpreUtil's typed write or read calls, and the read call chosen sets the
 * value returned for a missing key. The message, sound, vibration and quick-playback switches are
 * stored under their key name with the current user id appended, so the stored id must already be
 * set when they are read or written. clear() removes only the id, token and login flag, leaving
 * the profile fields and per-user switches in the file.
 */
package com.caltetor.yb.user;

import android.content.Context;

import com.caltetor.yb.app.YbApplication;
import com.caltetor.yb.utils.ShpreUtil;

public class UserInfo extends ShpreUtil {
	
	private static UserInfo userInfo = null;
	
	public static UserInfo getInstance()
	{
		if(userInfo == null)
		{
		   // FILE_NAME is a compile-time constant, so using it here before its declaration still
		   // yields "userinfo".
		   userInfo = new UserInfo(YbApplication.app.getApplicationContext(),FILE_NAME,Context.MODE_PRIVATE);	   
		}
		return userInfo;				
	}
	
	private static final String FILE_NAME = "userinfo";
	
	private static final String TOKEN = "token";
	
	private static final String USER_ID = "user_id";
	
	//用户昵称
	private static final String USER_NICKNAME = "user_nickname";
	
	private static final String JPUSH_REGISTER_ID = "jphsh_register_id";
	
	private static final String IS_UPLOADED_DEVICEID = "is_upload_device_id";
	
	private static final String IS_FIRST_PAINTTING = "is_first_paintting";
	
	private static final String MESSAGE_RECEIVE_BUTTON = "message_receive_btn";
	
	private static final String QUICK_PLAY_BACK_BUTTON = "quick_play_back_btn";
	
	private static final String SOUND_REMIND__BUTTON = "sound_remind_btn";
	
	private static final String VIBRATION_REMIND__BUTTON = "vibration_remind_btn";
	
	private static final String USER_YO_ACCOUNT = "user_yo_account";
	
	private static final String USER_PHONE_NUM = "user_phone_num";
	
	private static final String SET_USER_SEX = "set_user_sex";
	
	private static final String LOGIN_STATUS = "login_status";
	
	public UserInfo(Context context, String name, int mode) {
		super(context, name, mode);
	}
    
	public void setRegisterId(String registerId)
	{
		this.write(JPUSH_REGISTER_ID, registerId);			
	}
	
	public String getRegisterId()
	{
		return this.readString(JPUSH_REGISTER_ID);
	}
	
	public void setUserId(int userId)
	{
		this.write(USER_ID, userId);			
	}
	
	public int getUserId()
	{
		// Returns -1 when no id has been stored, for example after clear().
		return this.readInt(USER_ID);
	}
	
	 
	public void setToken(String token)
	{
		this.write(TOKEN, token);			
	}

	public String getToken()
	{
		return this.readString(TOKEN);
	}
	
	//	用户昵称
	public String getUserNickname()
	{
		return this.readString(USER_NICKNAME);
	}
	
	//	用户昵称
	public void setUserNickName(String userNickName)
	{
		this.write(USER_NICKNAME, userNickName);			
	}
	
	//	设置YoAccount
   	public void setYoAccount(String yoAccount)	
   	{
   		this.write(USER_YO_ACCOUNT,yoAccount);		
   	}
   	
   	//	得到YoAccount
   	public  String  getYoAccount()
   	{
   		return this.readString(USER_YO_ACCOUNT);  		  		
   	}
   	
	//	设置手机账户
   	public void setUserPhoneNum(  String  phoneNum )	
   	{
   		this.write(USER_PHONE_NUM, phoneNum);			
   	}
   	
   	//	得到手机账户
   	public  String  getUserPhoneNum()
   	{
   		return this.readString(USER_PHONE_NUM);		   		  		
   	} 	
	
	
	
	public void setLogined(boolean isLogin)
	{
		this.write(LOGIN_STATUS, isLogin);			
	}

	public boolean isLogin()
	{
		// A missing flag reads as false, so a fresh install counts as logged out.
		return this.readBoolean(LOGIN_STATUS);
	}
	
	//	设置是否是第一次作画
   	public void setIsFirstPainting( boolean isFP )	
   	{
   		this.write( IS_FIRST_PAINTTING, isFP );			
   	}
   	
   	//	获取是否已传送deviceId
   	public boolean isUploadedDeviceId()	
   	{
   		return this.readBoolean(IS_UPLOADED_DEVICEID);			
   	}
   	
   	//设置是否传送deviceId
   	public void setIsUploadedDeviceId( boolean isUploadedDeviceId )
   	{
   		this.write( IS_UPLOADED_DEVICEID, isUploadedDeviceId );
 	}
   	
	//	获取是否是第一次作画
   	public boolean isFirstPainting()	
   	{
   		// Reads true until setIsFirstPainting(false) has been called, because this read defaults
   		// to true.
   		return this.readBooleanIsFirstPainting(IS_FIRST_PAINTTING);			
   	}
   	
   	
   ///////////////是否接收信息/////////////
   	//接收新消息按钮
   	public void setMessageRecBtn(boolean isOpen)	
   	{
   		// The key carries the user id, e.g. user 42 writes "message_receive_btn42"; with no stored
   		// id the key ends in "-1".
   		this.write( MESSAGE_RECEIVE_BUTTON+getUserId(), isOpen );	
   	}
   	//获得是否接新消息按钮状态
   	public boolean getMessageRecBtnIsOpen()	
   	{
   		// An unset switch reads as true, so new users start with messages on.
   		return this.readBooleanSetting( MESSAGE_RECEIVE_BUTTON+getUserId() );
   	}
    //声音提示按钮
   	public void   setSoundRemindBtn( boolean	 isOpen)
   	{
   		this.write( SOUND_REMIND__BUTTON+getUserId(), isOpen );   		
   	}
   	//获得 声音提示按钮
   	public boolean getSoundRemindBtnisOpen()	
   	{
   		return this.readBooleanSetting( SOUND_REMIND__BUTTON+getUserId() );		
   	}
   	//震动提示
   	public void setVibrationRemindBtn( boolean	 isOpen)
   	{
   		this.write( VIBRATION_REMIND__BUTTON+getUserId(), isOpen );   		
   	}
   	//快速回放设置
   	public boolean getQuickPlayBtnisOpen()	
   	{
   		// Unlike the other switches this uses readBoolean, so quick playback starts off (false)
   		// until set.
   		return this.readBoolean( QUICK_PLAY_BACK_BUTTON+getUserId() );		
   	}
   	//快速回放设置
   	public void setQuickPlayBtn( boolean	 isOpen)
   	{
   		this.write( QUICK_PLAY_BACK_BUTTON+getUserId(), isOpen );   		
   	}
   	//震动提示
   	public boolean getVibrationRemindBtnisOpen()	
   	{
   		return this.readBooleanSetting( VIBRATION_REMIND__BUTTON+getUserId() );		
   	}
   	//设置用户性别
   	public void setUserSex(String sex)
   	{
   		this.write( SET_USER_SEX, sex );   		
   	}
   	//获取用户性别
   	public String getUserSex()
   	{
   		// Falls back to the fixed default in readStringSettingSex when no sex was stored.
   		return  readStringSettingSex( SET_USER_SEX );
   	}
   	
   	
   ///////是否接收信息end///////////////////////
	
	
   	
	public void clear()
	{
		// Removing these three keys makes getUserId return -1, getToken return "" and isLogin
		// return false.
		this.removeByKey(USER_ID);	
		this.removeByKey(TOKEN);	
		this.removeByKey(LOGIN_STATUS);
	}
}
