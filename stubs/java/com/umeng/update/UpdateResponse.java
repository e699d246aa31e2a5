// Stand-in for the Umeng update SDK (com.umeng.update.UpdateResponse, not served by any registry).
package com.umeng.update;

import java.io.Serializable;

/**
 * 更新检查的应答；此替身只会应答“没有新版本”，没有可带的版本信息。
 */
public class UpdateResponse implements Serializable {
	private static final long serialVersionUID = 1L;
}
