/*
 * Displays a QR code bitmap built from the "qrstring" intent extra. Tapping the back text closes
 * the screen.
 */
package com.caltetor.yb.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.caltetor.yb.R;
import com.caltetor.yb.utils.QRCodeUtils;

/**
 * 显示用户二维码
 */
public class QRcodeActivity extends Activity implements View.OnClickListener {
	private TextView mBackBtn;
	private ImageView mUserQRCodeImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_qrcode_activity);
		
		mBackBtn = (TextView) findViewById(R.id.user_qrcode_back);
		mUserQRCodeImg = (ImageView) findViewById(R.id.user_qrcode);
		mBackBtn.setOnClickListener(this);
		mUserQRCodeImg.setOnClickListener(this);
		
		//创建二维码，显示二维码
		if(getIntent() != null){
			String stringExtra = getIntent().getStringExtra("qrstring");
			try {
				// 600 is passed as the size argument. If encoding throws WriterException, the
				// image view is left empty.
				Bitmap qrCodeBm = QRCodeUtils.createQRCode(stringExtra, 600);
				mUserQRCodeImg.setImageBitmap(qrCodeBm);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	};
	
	@Override
	public void onClick(View v) {
		// Taps on the QR image also arrive here, but only the back text does anything.
		if(v == mBackBtn){
			finish();
		}
		
	}
}
