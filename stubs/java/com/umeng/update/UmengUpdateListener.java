// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateListener, not served by any registry).
package com.umeng.update;

/**
 * 更新检查结果回调，在主线程调用；updateStatus 1 表示没有新版本。
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
