package com.caltetor.yb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

public class NetworkUtils {
	
	public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;
    

    
    /**
     * True only when Wi-Fi is connected or connecting.
     */
    public static boolean isWifi(Context context ){
    	return NETWORN_WIFI==getNetworkState(context);
    	
    }
    
    
    /** 
     * 获取网络状态：wifi或移动网络.
     * @param context 上下文
     * @return int 网络状态 {@link #NETWORN_NONE}, {@link #NETWORN_WIFI}, {@link #NETWORN_MOBILE}
     */
    public static int getNetworkState(Context context) {
        //获取手机的连接服务管理器，这里是连接管理器类
        @SuppressWarnings("static-access")
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        try {
        	// A device without Wi-Fi has no Wi-Fi info; the mobile check still runs then.
        	State mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? State.UNKNOWN : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        	if (mobileState == State.CONNECTED || mobileState == State.CONNECTING) {
			
        	return  NETWORN_WIFI;
            }
        	
        	 mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        	 if (mobileState == State.CONNECTED || mobileState == State.CONNECTING) {
        		 return NETWORN_MOBILE;
        	 }
        	
        } catch (Exception e) {
        }
        
        return NETWORN_NONE;
    }
    
    
    public static boolean isNetworkAvaliable(Context context) {
		return getNetworkState(context) != NETWORN_NONE;
	}
}
