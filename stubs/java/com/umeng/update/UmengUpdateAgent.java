// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent, not served by any registry):
// there is no update server, so every check answers "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 版本更新检查：结果经监听器在主线程异步返回，总是“没有新版本”。
 */
public class UmengUpdateAgent {
	/** UpdateStatus.No */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * Always answers no update, unlike the real agent.
	 */
	public static void forceUpdate(Context context) {
		final UmengUpdateListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> l.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse()));
		}
	}
}
