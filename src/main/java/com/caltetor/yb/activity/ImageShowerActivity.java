/*
 * Shows one enlarged image for a URL passed in the urlPath extra. It first looks in an in-memory
 * BitmapCache, then in a file under the external cache directory, and only then downloads the
 * image on MyAsyncTask. The URL is first rewritten by ImageUtils.formatLargeImageUrl with a 300 dp
 * pixel limit, and the rewritten string is the key for both caches. A downloaded image is
 * stretched to the screen, stored in both caches and shown, and any touch closes the screen.
 */
package com.caltetor.yb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caltetor.yb.R;
import com.caltetor.yb.cache.BitmapCache;
import com.caltetor.yb.utils.DisplayUtils;
import com.caltetor.yb.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageShowerActivity extends BaseActivity {
	private String urlPath;
	private Context mContext;
	private ImageView imageView;
	private LinearLayout loadingLayout;
	private BitmapCache cache;
	private Bitmap thumb;
	/**
	 * Read once when the class is loaded, so getPath sees the storage state from that moment.
	 */
	private static String sdState = Environment.getExternalStorageState();  //外部存储状态
    private static String rootName = "/YoY/cache/img/";
    //图片最大宽度值
    private static int ICON_WIDTH_DP = 300;  
    //图片最大高度值
    private static int ICON_HEIGHT_DP = 300; 
    /**
     * Pixel limits for the requested image, converted in onCreate from the dp constants above.
     */
    private int iconW, iconH;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 获取Intent
		Intent intent = getIntent();
		if (null != intent) {
			urlPath = intent.getStringExtra("urlPath");
		}
		mContext = ImageShowerActivity.this;
		setContentView(R.layout.image_show);
		
		//加载large图时进行宽高限制
        iconW = DisplayUtils.dip2px(mContext, ICON_WIDTH_DP);  
        iconH = DisplayUtils.dip2px(mContext, ICON_HEIGHT_DP);  
        
        cache =new BitmapCache();
		imageView = (ImageView) findViewById(R.id.trans_imageview);
		loadingLayout = (LinearLayout) findViewById(R.id.img_show_loading_Lin);
		
		// The rewritten URL is both the download address and the cache key used below and in
		// onPostExecute.
		urlPath = ImageUtils.formatLargeImageUrl(urlPath, iconW, iconH);
		Log.i("zk", urlPath+"~~~!!");
		
		if(urlPath!=null){
			// Lookup order is memory, then disk, then network; the loading view appears only on
			// the network path.
			if(cache.getBitmap(urlPath)!=null){
				imageView.setImageBitmap(cache.getBitmap(urlPath));
			}else if(getImageFromLocal(urlPath)!=null){
				imageView.setImageBitmap(getImageFromLocal(urlPath));
			}else{
				new MyAsyncTask().execute(urlPath);
				loadingLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public String getPath() {
		String str = "";
		if (sdState.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
			str = Environment.getExternalStorageDirectory() + rootName;
		}
		return str;
	}
	
	/**
	 * Maps a URL to a file by appending it to the cache base path. The canonical result must stay
	 * under the base, or the method returns null. For example, a url whose ../ segments resolve
	 * above the base is rejected, and an IOException also gives null.
	 */
	private File getCacheFile(String url) {
		String base = getPath();
		File file = new File(base + url);
		try {
			String basePath = new File(base).getCanonicalPath();
			// The trailing separator stops a sibling directory such as img2 from passing as a
			// prefix match for img.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (file.getCanonicalPath().startsWith(basePath)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void saveImageToLocal(Bitmap bitmap, String url) {
		File file = getCacheFile(url);
		if (file == null) {
			return;
		}
		// Any directories named in the URL path are created before the file itself.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			if (fos != null) {
				// The scaled bitmap is written as PNG; write and close failures are only logged.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	public Bitmap getImageFromLocal(String url){
		
		Bitmap bitmap = null;
		File file = getCacheFile(url);
		if (file == null) {
			return null;
		}
		String filepath = file.getPath();
		// Returns null when the path is rejected, the file is absent, or decodeFile cannot read
		// it.
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(filepath);
		}
		return bitmap;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch anywhere closes the viewer, and returning true consumes the event.
		finish();
		return true;
	}

	class MyAsyncTask extends AsyncTask<String, Integer, byte[]>{

		public MyAsyncTask() {
			super();
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected  byte[] doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			// 创建HttpGet对象
			HttpGet httpGet = new HttpGet(params[0]);
			// An empty array comes back on a non-200 status, a missing entity or any exception,
			// and onPostExecute decodes that to null.
			byte[] image = new byte[0];
			try {
				// 发送get请求下载图片
				HttpResponse httpResponse = httpClient.execute(httpGet);

				HttpEntity httpEntity = httpResponse.getEntity();

				if (httpEntity != null && httpResponse.getStatusLine().getStatusCode() == 200) {
					
					image = EntityUtils.toByteArray(httpEntity);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return image;
			} finally {
				// 释放网络请求
				httpClient.getConnectionManager().shutdown();
			}
	
			return image;
		}

	

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			thumb = BitmapFactory.decodeByteArray(result, 0, result.length);
			if (thumb != null) {
				int bmpWidth = thumb.getWidth();
				int bmpHeight = thumb.getHeight();
				
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int newWidth = metric.widthPixels;
				// The target box is the full screen width and two thirds of the screen height.
				// Each axis is scaled separately, so the aspect ratio is not kept. For a 600x400
				// image on a 1080x1920 screen, newHeight is 1280 and the scales are 1.8 and 3.2,
				// giving a 1080x1280 bitmap.
				int newHeight = (int) (metric.heightPixels/1.5);
				
				float scaleWidth = (float) newWidth / bmpWidth;
				float scaleHeight = (float) newHeight / bmpHeight;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizeBmp = Bitmap.createBitmap(thumb, 0, 0, bmpWidth, bmpHeight, matrix, true);
				
				// Stored under urlPath, so a later open of this URL can load it from disk through
				// getImageFromLocal.
				cache.putBitmap(urlPath , resizeBmp);
				saveImageToLocal(resizeBmp, urlPath);
				// 填充数据
				loadingLayout.setVisibility(View.GONE);
				imageView.setImageBitmap(resizeBmp);
				
			}else {
				// A failed download or undecodable data only hides the loading view and leaves the
				// image empty.
				loadingLayout.setVisibility(View.GONE);
			}

		}
	}
}
