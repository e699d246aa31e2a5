/*
 * Edits a text value, prefilled from the "signold" extra, and on save stores it in the
 * GloabParamUtil singleton as the text action value before closing, so the new text is handed on
 * through that shared object rather than as an activity result.
 */
package com.caltetor.yb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.caltetor.yb.R;
import com.caltetor.yb.utils.GloabParamUtil;

public class ChangeDrawTextActivity extends BaseActivity {
	private Context mContext;
	private ImageView backBtn;
	private ImageView saveBtn;
	private EditText signEditText;
	private InputMethodManager manager;
	private String signold;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_signature_activity);
		mContext = this;
		backBtn = (ImageView) findViewById(R.id.rel_icon_back_sign);
		saveBtn = (ImageView) findViewById(R.id.change_sign_save);
		signEditText = (EditText) findViewById(R.id.sign_edit_text);
		initListenering();
		signold = getIntent().getStringExtra("signold");
		// Prefilled only when non-empty, with the cursor placed after the last character.
		if(signold != null && signold.length() >= 1){
			signEditText.setText(signold);
			signEditText.setSelection(signEditText.getText().length());
		}
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
	}

	private void initListenering() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sign = signEditText.getEditableText().toString();
				Intent intent = new Intent();
				intent.setClass(ChangeDrawTextActivity.this, ReDrawPictureActivity.class); 
				if(sign != null){
					GloabParamUtil.getInstance().setTextActionValue(sign);
				}
				finish();
			}
		});
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An activity only receives touches that no view consumed, so a tap on empty space hides
		// the soft keyboard; with no focused view or no window token there is nothing to hide.
		if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
			if(getCurrentFocus() == null || getCurrentFocus().getWindowToken() == null){
				return super.onTouchEvent(event);
			}
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
}
