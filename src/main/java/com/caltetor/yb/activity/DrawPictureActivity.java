/*
 * Replays a stored drawing over its background image. onCreate sizes the canvas frame to a 3:4
 * portrait area, shows the title image and requests paint info for the intent's file id. The
 * handler takes that result and starts ProgressBarAsyncTask, which downloads the drawing JSON,
 * requests the background file named by its "bg" field and hands the JSON to PlayPictureView on a
 * worker thread. The background file result comes back to the handler, and its URL is loaded
 * through the image loader into the view. A play tap starts the replay on a new thread when the
 * view is not playing.
 */
package com.caltetor.yb.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.MessageDetailRspDto;
import com.caltetor.yb.cache.ImageCache;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.GetPaintInfoProtocol;
import com.caltetor.yb.utils.DisplayUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.caltetor.yb.widget.PlayPictureView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DrawPictureActivity extends Activity {

	private PlayPictureView drawPictureView = null;
	LinearLayout ll_return;
	ImageView ivPicture;
	public ImageView ivTitleHeader;
	String bgUrl;
	String fileId;
	LinearLayout ll_play;
	LinearLayout llPopwindowprogress;
	GetPaintInfoProtocol getPaintInfoProtocol;
	MessageDetailRspDto messageDetailRspDto;
	int bitmapWidth;
	int bitmapHeight;
	FrameLayout fl_content;
	public TextView tvGroupName;
	public TextView tvGroupDesc;
	private Context mContext;
	private Bitmap mBgBitmap;
	private String imgUrl;
	private GetFilesProtocol mGetFilesProtocol;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions optionsBg;
	public DisplayImageOptions options;
	/**
	 * Downloads the drawing JSON from the given URL on a background thread; any exception,
	 * including a missing "bg" field, returns null so onPostExecute skips parsing.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<Void, Void, String> {
		public String jsonUrl;
		public ProgressBarAsyncTask(String jsonUrl){
			this.jsonUrl = jsonUrl;
		}
		@Override
		protected String doInBackground(Void... params) {
			String jsonStr = null;
			try {
				String url = jsonUrl;
				System.out.println(url);
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams httpParameters = new BasicHttpParams();
				httpRequest.setParams(httpParameters);
				// The status code does not change the flow: any body is read as UTF-8 and parsed,
				// and a body that is not valid JSON ends in the catch with null.
				httpRequest.addHeader("Accept-Language", "zh-cn");
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					httpResponse.getStatusLine().getStatusCode();
				}
				HttpEntity httpEntity = httpResponse.getEntity();
				jsonStr = EntityUtils.toString(httpEntity, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// The background file id is read as an int and turned into a string for the files
				// request, which is started from this background thread.
				requestImgUrl(jsonObject.getInt("bg")+"");
				
			} catch (Exception e) {
				e.printStackTrace();
				jsonStr = null;
			}
			return jsonStr;
		}

		// Hides the progress view and parses the drawing data off the UI thread.
		@Override
		protected void onPostExecute(final String result) {
			llPopwindowprogress.setVisibility(View.GONE);
			if(result != null){
				new Thread(){
					@Override
					public void run() {
						drawPictureView.GetDrawData(result);
					}

				}.start();
			}
		}
	}


	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == Constants.MSG_connectWrong) {
				ToastUtil.showToast(mContext,R.string.connect_error,Toast.LENGTH_LONG);
			}else if(msg.what == Constants.MSG_getPaintInfo){
				// The result is read from the protocol; a null result means no download starts.
				messageDetailRspDto = getPaintInfoProtocol.getResult();
				if(messageDetailRspDto!=null ){
					new ProgressBarAsyncTask(messageDetailRspDto.getUrl()).execute();
				}
			}else if(msg.what == Constants.MSG_getFiles) {
				handleGetFilesResult();
			} else if(msg.what == Constants.MSG_error) {
				ErrorDto err = (ErrorDto)msg.obj;
				ToastUtil.showToast(mContext,err.getMsg(),Toast.LENGTH_LONG);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_draw_picture);
		initView();
		initLinstener();
		initData();
	}

	private void initData() {
	}

	private void initView() {
		  optionsBg = new DisplayImageOptions.Builder()
		  .cacheInMemory(true)
		  .cacheOnDisk(true)
		  .considerExifParams(true)
		  .build();
		  
		  options = new DisplayImageOptions.Builder()
		  .showImageOnLoading(R.drawable.defaut_pic)
		  .showImageForEmptyUri(R.drawable.defaut_pic)
		  .showImageOnFail(R.drawable.defaut_pic)
		  .cacheInMemory(true)
		  .cacheOnDisk(true)
		  .considerExifParams(true)
		  .build();
		llPopwindowprogress = (LinearLayout)findViewById(R.id.llPopwindowprogress);
		// Returning true consumes every touch, so the overlay blocks the views beneath it while it
		// is visible.
		llPopwindowprogress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		llPopwindowprogress.setVisibility(View.GONE);
		ll_play = (LinearLayout)findViewById(R.id.ll_play);
		bgUrl = getIntent().getStringExtra("bg_url");
		fileId = getIntent().getStringExtra("file_id");
		fl_content = (FrameLayout)findViewById(R.id.fl_content);
		RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) fl_content.getLayoutParams();
		// Width is the screen width less 80 px and twice the side padding; height is the screen
		// height less two line heights.
		flp.width = ((DisplayUtils.GetMyViewWidth(this))-80)-getResources().getDimensionPixelSize(R.dimen.panit_infos_padding_1)*2;
		flp.height=(DisplayUtils.GetMyViewHeight(this))-(getResources().getDimensionPixelSize(R.dimen.panit_infos_line_height_1))*2;
		bitmapWidth = flp.width;
		// Fits a 3:4 width-to-height box with integer maths: width 600 gives 800, and if the
		// available height is at least 800 it is cut to 800; otherwise the width shrinks to
		// height*3/4, e.g. height 700 gives width 525.
		int tempHeight = bitmapWidth*4/3;
		if(flp.height>=tempHeight){
			bitmapHeight = tempHeight;
			flp.height = tempHeight;
		}else{
			bitmapHeight = flp.height;
			bitmapWidth = flp.height*3/4;
			flp.width = bitmapWidth;
		}
		fl_content.setLayoutParams(flp);
		ll_return = (LinearLayout)findViewById(R.id.ll_return);
		ivTitleHeader = (ImageView)findViewById(R.id.ivTitleHeader);
		tvGroupName = (TextView)findViewById(R.id.tvGroupName);
		drawPictureView = (PlayPictureView) findViewById(R.id.darw_view);
		getIntent().getStringExtra("bg_url");
		String p_name = getIntent().getStringExtra("p_name");
		String url = getIntent().getStringExtra("url");
		getIntent().getLongExtra("p_bgid", 0);
		tvGroupName.setText(p_name);
		// A background bitmap held by ImageCache comes before the intent's url; with neither, the
		// header image is left unset.
		if(ImageCache.getInstance().getBgBitmap()!=null){
			ivTitleHeader.setImageBitmap(ImageCache.getInstance().getBgBitmap());
		}else{
			if(!TextUtils.isEmpty(url)){
				imageLoader.displayImage(url, ivTitleHeader,options);
			}
		}
		// The paint-info request starts here, so loading begins as soon as the views exist;
		// setPlaying(true) makes the play button do nothing while isPlaying stays true.
		getPaintInfoProtocol = new GetPaintInfoProtocol();
		getPaintInfoProtocol.setParams(fileId);
		getPaintInfoProtocol.request(mHandler);
		drawPictureView.setPlaying(true);
	}

	private void initLinstener(){
		ll_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ll_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Replay runs on a new thread, and the isPlaying check stops a second replay from
				// starting while one is marked playing.
				if(!drawPictureView.isPlaying()){
					new Thread(){
						@Override
						public void run() {
							drawPictureView.play();
						}
					}.start();
				}
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch the activity receives is passed to the drawing view.
		return drawPictureView.onTouchEvent(event);
	}


	private void handleGetFilesResult() {
		FilesRspDto resultDto = mGetFilesProtocol.getResult();
		if(resultDto != null) {
			// Only the first file's URL is used; optionsBg caches the bitmap in memory and on
			// disk, and the view gets it when loading completes.
			if(resultDto.getFiles().size()!=0){
				String imgUrl = resultDto.getFiles().get(0).getUrl();
				imageLoader.loadImage(imgUrl, optionsBg,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						drawPictureView.setImage(loadedImage);
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d("dbg","DrawPictureActivity onDestroy");
		super.onDestroy();
		// Looping in the view is turned off when the activity is destroyed.
		drawPictureView.setLoop(false);
	}
	
	/**
	 * Creates the protocol on first use and reuses it; handleGetFilesResult reads the result from
	 * this same field.
	 */
	private void requestImgUrl(String fileIds){
		if(mGetFilesProtocol == null) {
			mGetFilesProtocol = new GetFilesProtocol();
		}
		mGetFilesProtocol.setParams(fileIds);
		mGetFilesProtocol.request(mHandler);
	}
}
