/*
 * Supplies a Gallery with one ImageView per bitmap, each a fresh bitmap that frames the scaled
 * picture in a green border. Sizes come from the constructor: half the given height and the given
 * width less 40. Views are rebuilt on every getView call; convertView is not reused.
 */
package com.example.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Adapter of the cover flow list. Creates bitmap representations of the list pictures.
 */
public class CoverFlowAdapter extends BaseAdapter {

	private Context mContext;
	int mGalleryItemBackground;
	private Paint paint = new Paint();
	public int imgHight;
	public int imgWidth;
	public Bitmap[] bitmaps;

	public CoverFlowAdapter(Context c, Bitmap[] bitmaps,int wide,int high) {
		mContext = c;
		// E.g. wide 720 and high 1280 give items 680 wide by 640 high.
		this.imgHight=high/2;
		this.imgWidth=wide-40;
		this.bitmaps=bitmaps;
	}


	public int getCount() {
		return bitmaps.length;
	}


	public Object getItem(int position) {
		// Returns the position itself rather than the bitmap.
		return position;
	}


	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		//加载图片
		Bitmap b1 = bitmaps[position];
		// The picture is scaled 4 pixels smaller each way so a 2-pixel green border shows around
		// it.
		Bitmap b2 = Bitmap.createScaledBitmap(b1, this.imgWidth-4, this.imgHight-4, true);
		
		//创建一个可以制定畫刷颜色的bitmap
		Bitmap b3 = Bitmap.createBitmap(this.imgWidth, this.imgHight, Bitmap.Config.ARGB_8888);
		//创建画布
		Canvas c = new Canvas(b3);
		//使用畫刷颜色填充画布
		c.drawColor(Color.GREEN);
		//将缩放后的Bitmap图片画上去覆盖颜色
		Rect rectDest = new Rect(2, 2, this.imgWidth-2, this.imgHight-2);
		c.drawBitmap(b2, null, rectDest, null);
		//创建项目的ImageView
		ImageView i1 = new ImageView(mContext);
		i1.setLayoutParams(new Gallery.LayoutParams(this.imgWidth, this.imgHight));
	    i1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		i1.setImageBitmap(b3);
	    BitmapDrawable drawable = (BitmapDrawable) i1.getDrawable();
	    drawable.setAntiAlias(true);
		return i1;
	}
	
	/**
	 * Returns the view's drawing cache after building it with the pressed state cleared, so no
	 * pressed highlight is captured.
	 */
	public Bitmap convertViewToBitmap(View view){ 
        view.setPressed(false); 
        view.setDrawingCacheEnabled(true); 
        view.buildDrawingCache(); 
        return view.getDrawingCache();
}
}
