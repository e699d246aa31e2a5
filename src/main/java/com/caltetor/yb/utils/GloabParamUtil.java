/*
 * Holds objects shared across screens in one process-wide instance: bitmaps keyed by layer number
 * and the current TextAction. putBitmap replaces any bitmap already stored for that layer, and
 * getBitmapById returns null for a layer never put.
 */
package com.caltetor.yb.utils;

import android.graphics.Bitmap;

import com.caltetor.yb.drawpicture.TextAction;

import java.util.HashMap;

public class GloabParamUtil  {
	
	private  static GloabParamUtil instance;
	private HashMap<Integer,Bitmap> bitmaps = new HashMap<Integer,Bitmap>();
	private TextAction textAction;
	
	public static GloabParamUtil getInstance(){
		if(instance == null){
			instance = new GloabParamUtil();
		}
		return instance;
	}
	
	public void setTextActionValue(String txt)
	{
		// Text set before any TextAction is registered is dropped.
		if( this.textAction!=null )
			this.textAction.setTxt(txt);
	}
	
	public void setTextAction(TextAction tA)
	{
		this.textAction = tA;
	}
	
	public void putBitmap( int layer,Bitmap bitmap ){
		bitmaps.put(layer, bitmap);
	}
	
	public Bitmap getBitmapById( int layer ){
		return bitmaps.get(layer);
	}
	
}
