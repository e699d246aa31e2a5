/*
 * Wraps one SharedPreferences file with typed write, read and remove calls that subclasses reach
 * after choosing the file name and mode in their constructor. Each write or removal commits at
 * once, and the read methods differ only in what they return for a missing key.
 */
package com.caltetor.yb.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文件存取工具.
 */
public class ShpreUtil {
	private SharedPreferences shpre = null;

	public ShpreUtil(Context context, String name, int mode) {
		shpre = context.getSharedPreferences(name, mode);
	}

	public void write(String key, boolean value) {
		SharedPreferences.Editor editor = shpre.edit();
		editor.putBoolean(key, value);
		// commit() writes synchronously and returns success as a boolean, which is ignored here.
		editor.commit();
	}

	public void write(String key, int value) {
		SharedPreferences.Editor editor = shpre.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void write(String key, String value) {
		SharedPreferences.Editor editor = shpre.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void write(String key, float value) {
		SharedPreferences.Editor editor = shpre.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public void write(String key, long value) {
		SharedPreferences.Editor editor = shpre.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	 //自定义：修改第一次作画时的bool值为true
	public boolean readBooleanIsFirstPainting(String key) {
		// A missing key reads as true, so the first-painting state holds until false is written.
		return shpre.getBoolean(key, true);
	}
	
	public boolean readBoolean(String key) {
		return shpre.getBoolean(key, false);
	}
	
	//自定义：修改开关键值为true（接新消息按钮等）
		
	public boolean readBooleanSetting(String key) {
		// A missing key reads as true, so switches start on.
		return shpre.getBoolean(key, true);
	}
	
	//自定义：用户性别设置
		
	public String readStringSettingSex(String key) {
		return shpre.getString(key, "男");
	}
	
	public int readInt(String key) {
		// A missing key gives -1, which cannot be told apart from a stored -1.
		return shpre.getInt(key, -1);
	}

	public String readString(String key) {
		return shpre.getString(key, "");
	}

	public float readFloat(String key) {
		return shpre.getFloat(key, -1);
	}
	
	public long readLong(String key) {
		return shpre.getLong(key, -1);
	}
	
	public void removeByKey(String key) {
		SharedPreferences.Editor editor = shpre.edit();
		editor.remove(key);
		editor.commit();
	}
}
