/*
 * Common entry point: each protocol sends its request and reports back through the given Handler.
 */
package com.caltetor.yb.protocol;

import android.os.Handler;

public interface BaseProtocol {
	
	/**
	 * 发送请求
	 * @param mHandler 
	 */
	public void request(Handler mHandler);
}
