/*
 * Lets the user rename a room whose id, current name and type arrive as intent extras, and sends
 * the new name through UpdateRoomProtocol. Save reads and trims the edit field, ignores empty or
 * unchanged names, rejects names over 30 characters with a toast, and otherwise sends the request
 * with mHandler as the callback. On a successful reply, handUpdateRoomResult broadcasts a
 * home-screen refresh and returns the new name to the caller before finishing. The roomName field
 * links the two halves: it is set at save time and read again when the reply arrives.
 */
package com.caltetor.yb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.protocol.UpdateRoomProtocol;
import com.caltetor.yb.utils.ToastUtil;
import com.caltetor.yb.view.ClearEditText;

public class ChangeRoomNameActivity extends BaseActivity {

	public static final int CHANGE_NAME_RESULT_CODE=555;
	private Context mContext;
	private TextView mNameTv;
	private RelativeLayout mBackBtn;
	private TextView mSaveBtn;
	private ClearEditText mChangeNameEt;
	private String nameOld;
	private int roomId;
	private int roomType;
	private InputMethodManager manager;
	private UpdateRoomProtocol mUpdateRoomProtocol;
	/**
	 * Written by the save listener and read by handUpdateRoomResult, so it holds the name sent
	 * with the latest request.
	 */
	private String roomName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_room_name_activity);
		mContext=this;
		Intent intent=getIntent();
		nameOld=intent.getStringExtra("roomName");
		// Missing extras fall back to -1; a roomType of -1, or any value other than 0 and 1, keeps
		// the label text from the layout.
		roomId=intent.getIntExtra("roomId", -1);
		roomType=intent.getIntExtra("type", -1);
		
		mNameTv=(TextView) findViewById(R.id.change_room_name_name);
		mBackBtn=(RelativeLayout) findViewById(R.id.change_room_name_back);
		mSaveBtn=(TextView) findViewById(R.id.change_room_name_save);
		mChangeNameEt= (ClearEditText) findViewById(R.id.change_room_name_edit_text);
		if(roomType==0){
			mNameTv.setText(getResources().getString(R.string.yo_room_name));
		}else if(roomType==1){
			mNameTv.setText(getResources().getString(R.string.team_room_name));
		}
		
		// A null old name shows the input hint, an empty one leaves the field blank, and any other
		// value is prefilled with the cursor placed after its last character.
		if(null==nameOld||nameOld.length()<1){
			if(null==nameOld){
				mChangeNameEt.setHint(getResources().getString(R.string.input_nickname));
			}
		}else{
			mChangeNameEt.setText(nameOld);
			mChangeNameEt.setSelection(mChangeNameEt.getText().length());
		}
		
		initListenering();
		manager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}
	
	private void initListenering(){
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				roomName=mChangeNameEt.getEditableText().toString().trim();
				// Because the text is trimmed first, "  Lounge  " against an old name "Lounge"
				// counts as unchanged, and a whitespace-only entry counts as empty; both cases do
				// nothing.
				if("".equals(roomName)||roomName.equals(nameOld)){
				}else{
					// The limit counts chars after trimming, so 31 characters are rejected while
					// exactly 30 are sent.
					if(roomName.length()>30){
						ToastUtil.showToast(mContext,"不能超过30个字符",Toast.LENGTH_LONG);
					}else {
						requestUpdateRoomNameProtocol(roomName);
					}
				}
				
			}
		});
	}
	/**
	 * The id and name are set on the reused protocol object before each request, so every request
	 * carries the current values.
	 */
	private void requestUpdateRoomNameProtocol(String name) {
		if(null==mUpdateRoomProtocol){
			mUpdateRoomProtocol=new UpdateRoomProtocol();
		}
		mUpdateRoomProtocol.setParams(roomId);
		mUpdateRoomProtocol.setName(name);
		mUpdateRoomProtocol.request(mHandler);
	}
	
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==Constants.MSG_connectWrong){
				ToastUtil.showToast(mContext,R.string.connect_error,Toast.LENGTH_LONG);
			}else if(msg.what==Constants.MSG_error){
				ErrorDto error=(ErrorDto) msg.obj;
				// Server errors are shown using the message text carried in the ErrorDto.
				ToastUtil.showToast(mContext,error.getMsg(),Toast.LENGTH_LONG);
			}else if(msg.what==Constants.MSG_updateRoom){
				handUpdateRoomResult();
			}
		}
	};
	
	private void handUpdateRoomResult() {
		// Nothing happens when the protocol holds no result; the screen stays open.
		RoomRspDto rspDto=mUpdateRoomProtocol.getResult();
		if(rspDto!=null){
			ToastUtil.showToast(mContext,"修改成功",Toast.LENGTH_LONG);
			// The broadcast is sent before finishing so the home screen can reload its room tab;
			// the caller also receives the new name under "roomName" with RESULT_OK.
			Intent refreshIntent = new Intent("home_activity_refresh");
			refreshIntent.putExtra("yo_tab", true);
			sendBroadcast(refreshIntent);
			Intent intent=new Intent();
			intent.putExtra("roomName", roomName);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
}
