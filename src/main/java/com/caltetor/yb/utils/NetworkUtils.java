/*
 * Classifies the current connection as Wi-Fi, mobile or none using ConnectivityManager, checking
 * Wi-Fi first so a device on both reports NETWORK_WIFI. isWifi and isNetworkAvailable only compare
 * getNetworkState's result, and any exception during the lookup yields NETWORK_NONE.
 */
package com.caltetor.yb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

public class NetworkUtils {
	
	public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    

    
    public static boolean isWifi(Context context ){
    	return NETWORK_WIFI==getNetworkState(context);
    	
    }
    
    
    /** 
     * 获取网络状态：wifi或移动网络.
     * @param context 上下文
     * @return int 网络状态 {@link #NETWORK_NONE}, {@link #NETWORK_WIFI}, {@link #NETWORK_MOBILE}
     */
    public static int getNetworkState(Context context) {
        //获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
        	// A device without Wi-Fi has no Wi-Fi info; the mobile check still runs then.
        	State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? State.UNKNOWN : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        	// CONNECTING counts as connected, so a link still being set up is already reported as
        	// Wi-Fi.
        	if (state == State.CONNECTED || state == State.CONNECTING) {
			
        	return  NETWORK_WIFI;
            }
        	
        	 // On a device with no mobile network info this call throws, which the catch turns
        	 // into NETWORK_NONE.
        	 state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        	 if (state == State.CONNECTED || state == State.CONNECTING) {
        		 return NETWORK_MOBILE;
        	 }
        	
        } catch (Exception e) {
        }
        
        return NETWORK_NONE;
    }
    
    
    public static boolean isNetworkAvailable(Context context) {
		return getNetworkState(context) != NETWORK_NONE;
	}
}
