/*
 * Collects the app's fixed settings: a channel ID, a file name, the server base address, the
 * endpoint URLs built from that address, and integer message codes. Endpoint strings use two
 * template styles. Some use named {placeholders} and others use positional %s slots for
 * String.format, so each must be filled in the matching way. All URL fields are assembled once,
 * when the class loads.
 */
package com.caltetor.yb.constants;

/**
 * URL fields are public and not final, so any code can reassign them at runtime. The MSG codes are
 * final compile-time constants, so callers copy their values in when they are compiled.
 */
public class Constants {
	//渠道ID
	public static final String CHANNEL_ID = "Yo_05";
	public static final String FILE_NAME_YUID = "yuid";
	
	/**
	 * The system property yb.base_url overrides the default when it is set. The value must end
	 * with a slash because every path below is appended to it directly. The URLs are concatenated
	 * during class initialisation, so setting the property after this class has loaded has no
	 * effect.
	 */
	public static final String BASE_URL = System.getProperty("yb.base_url", "http://www.demo-host.example/yobook/v1/");

	//系统消息
	public static String URL_getSysmegs = BASE_URL + "user/{userId}/sys_msgs?userId={userId}&token={token}&page={page}";
	/**
	 * A named placeholder can appear more than once, as {userId} does in both the path and the
	 * query here. Each occurrence must get the same value.
	 */
	public static String URL_deleteSysmegs = BASE_URL + "user/{userId}/sys_msgs/{sysMsgId}?userId={userId}&token={token}";
	public static String URL_SysMsgRead = BASE_URL + "user/{userId}/sys_msgs/{sysMsgId}/read?userId={userId}&token={token}";
	
	//教育节目馆
	public static String URL_getMarketPrograms = BASE_URL + "programs?userId={userId}&token={token}&page=1";
	
	//基础云书接口
	public static String URL_register = BASE_URL + "reg";
	public static String URL_phone_login = BASE_URL + "login";
	public static String URL_getUserInfo = BASE_URL + "user/{userId}/profile?userId={userId}&token={token}";
	public static String URL_modifyUserInfo = BASE_URL + "user/{userId}";
	public static String URL_modifyUserPass = BASE_URL + "user/pwd_modify";
	
	public static String URL_addContacts = BASE_URL + "user/{userId}/contacts/batch_add";
	public static String URL_getContacts = BASE_URL + "user/{userId}/contacts?userId={userId}&token={token}&mobiles={mobiles}&page={page}";
	/**
	 * Unlike URL_getContacts, this variant uses %s slots and has no mobiles parameter.
	 * String.format needs four arguments in the order userId, userId, token, page: 12, 12, tok, 1
	 * gives user/12/contacts?userId=12&token=tok&page=1.
	 */
	public static String URL_getContactsTest = BASE_URL + "user/%s/contacts?userId=%s&token=%s&page=%s";
	public static String URL_searchUsers = BASE_URL + "search_users";
	public static String URL_recommendContacts = BASE_URL + "recommend_contacts";
	
	public static String URL_uploadFile = BASE_URL + "file";
	public static String URL_getFile = BASE_URL + "file/{fileId}?userId={userId}&token={token}";
	/**
	 * {fileIds} is one placeholder, so several IDs must be joined into a single string before it
	 * is filled.
	 */
	public static String URL_getFiles = BASE_URL + "files/batch_get?fileIds={fileIds}&userId={userId}&token={token}";
	
	//团队圈
	public static String URL_getRooms = BASE_URL + "rooms?userId={userId}&token={token}&type={type}&page={page}&from={from}&to={to}&pageSize={pageSize}";
	public static String URL_buildRoom = BASE_URL + "room";
	public static String URL_getRoom = BASE_URL + "room/{roomId}?userId={userId}&token={token}";
	public static String URL_updateRoom = BASE_URL + "room/{roomId}";
	public static String URL_getUsersInRoom = BASE_URL + "room/{roomId}/users?userId={userId}&token={token}&page={page}";
	public static String URL_addUsersInRoom = BASE_URL + "room/{roomId}/add_user";
	public static String URL_removeUsersFromRoom = BASE_URL + "room/{roomId}/remove_user";
	public static String URL_getMsgsInRoom = BASE_URL + "room/{roomId}/msgs?userId={userId}&token={token}&page={page}";
	public static String URL_sendMsg = BASE_URL + "room/{roomId}/msg";
	public static String URL_msgRead = BASE_URL + "room/{roomId}/read";
	
	//云书预览图查询以及下载
	public static String URL_getPaintInfos = BASE_URL + "room/{roomId}/msgs?token={token}&userId={userId}";
	/**
	 * Preview lookups reuse the room message path, without a page parameter, and the file path,
	 * keyed by previewId.
	 */
	public static String URL_getPaintInfo = BASE_URL + "file/{previewId}?token={token}&userId={userId}";
	
	//获取分组库节目列表
	public static String URL_getAssets = BASE_URL + "assets?userId=%s&token=%s&type=%s&page=%s";
	/**
	 * Takes five arguments in this order: asset ID for the path, userId, token, asset ID again for
	 * the query, and page. For example: 3, 12, tok, 3, 1.
	 */
	public static String URL_getAssetItems = BASE_URL + "assets/%s/items?userId=%s&token=%s&assetId=%s&page=%s";
	
	/**
	 * Shares its path with URL_getPreviewPraiseNum, which differs only by adding userId, token and
	 * msgId as query parameters.
	 */
	public static String URL_previewPraise = BASE_URL + "user/msg_praise";
	public static String URL_getPreviewPraiseNum = BASE_URL + "user/msg_praise?userId=%s&token=%s&msgId=%s";
	
	//设备绑定用户接口(极光推送)
	public static String URL_notifyMsg = BASE_URL + "notify/add_device";
	public static String URL_removeDevice = BASE_URL + "notify/remove_device";
	
	//服务器经过接口返回的数据
	//获取联系人列表
	public final static int MSG_getContacts = 20;
	//修改个人信息
	public final static int MSG_modifyUserInfo = 18;
	//获取个人信息
	public final static int MSG_getUserInfo = 17;
	//修改密码
	public final static int MSG_modifyUserPsw = 23;
	
	//上传单个文件
	public final static int MSG_uploadFile = 144;
	//获取单个文件
	public final static int MSG_getFile = 145;
	//获取多个文件
	public final static int MSG_getFiles = 146;
	//获取分组库节目列表
	public final static int MSG_getAssets = 147;
	//获取分组库节目详细信息
	public final static int MSG_getAssetItems = 148;
	
	//获取房间列表
	public final static int MSG_getRooms = 33;
	//创建房间
	public final static int MSG_buildRoom = 34;
	//获取房间信息
	public final static int MSG_getRoom = 35;
	//获取房间成员列表
	public final static int MSG_getUsersInRoom = 36;
	//向房间中添加新用户,即邀请别人加入房间
	public final static int MSG_addUsersInRoom = 37;
	//踢人
	public final static int MSG_removeUsersFromRoom = 38;
	//获取房间中的信息列表
	public final static int MSG_getMsgsInRoom = 39;
	//发送消息
	public final static int MSG_sendMsg = 40;
	//已读
	public final static int MSG_msgRead = 41;
	//更新房间信息
	public final static int MSG_updateRoom = 42;
	

	
	//使用手机号注册账号
	public final static int MSG_register = 49;
	//注册成功
	public final static int MSG_register_Success = 50;
	//登录
	public final static int MSG_login = 51;
	
	//批量添加好友
	public final static int MSG_addContacts = 19;
	//搜索用户
	public final static int MSG_searchUsers = 21;
	//推荐联系人
	public final static int MSG_recommendContacts = 22;
	
	//云书基础接口
	//获取系统消息
	public final static int MSG_getSysmegs = 136;
	//删除系统消息
	public final static int MSG_deleteSysMsg = 137;
	//系统消息已读
	public final static int MSG_readSysMsg = 144;
	//获取节目馆程序列表
	public final static int MSG_getMarketPrograms = 120;
	
	//连接异常
	public final static int MSG_connectWrong = 240; 
	//请求超时与后台连接出错
	public final static int MSG_error = 241;	
	
	//自己推出的协议
	//用于更新云书
	public final static int MSG_updateMsg = 1003;
	//用于更新预览图
	public final static int MSG_getPaintInfos = 1001;
	/**
	 * The plural code goes with URL_getPaintInfos and the singular code with URL_getPaintInfo.
	 */
	public final static int MSG_getPaintInfo = 1002;
	//添加极光推送
	public final static int MSG_notifyMsg = 1004;
	//删除极光推送
	public final static int MSG_removeNotifyMsg = 1005;
	//获取预览图的点赞数
	public final static int MSG_getPreviewPraiseNum = 25;
	//预览图点赞请求
	public final static int MSG_previewPraise = 24;
	
}
