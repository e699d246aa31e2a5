/*
 * Keeps three timestamps as strings in a private SharedPreferences file named "request_time",
 * through one lazily created instance built on the application context. The team request time is
 * written with Tools.dateToStringWithTimeZone while both remind times use Tools.dateToString, so
 * the stored strings may differ in format and each must be parsed with the formatter that wrote
 * it. Every getter returns "" when its time was never stored, so a reader has to treat the empty
 * string as "no previous request".
 */
package com.caltetor.yb.utils;

import android.content.Context;

import com.caltetor.yb.app.YbApplication;

import java.util.Date;

public class RequestTimeUtil extends ShpreUtil {
	
private static RequestTimeUtil requestTimeUtil = null;
	
	public static RequestTimeUtil getInstance()
	{
		if(requestTimeUtil == null)
		{
			requestTimeUtil = new RequestTimeUtil(YbApplication.app.getApplicationContext(),FILE_NAME,Context.MODE_PRIVATE);	   
		}
		return requestTimeUtil;				
	}
	
	private static final String FILE_NAME = "request_time";
	
	/**
	 * 团队请求的时间
	 */
	private static final String TEAM_LAST_REQ_TIME = "team_last_req_time";
	/**
	 * 最后刷新团队列表时间
	 */
	private static final String NEW_TEAM_LAST_REMIND = "team_last_remind";
	
	/**
	 * 最后刷新好友列表时间
	 */
	private static final String NEW_FRIEND_LAST_REMIND = "new_friend_last_remind";
	
	public RequestTimeUtil(Context context, String name, int mode) {
		super(context, name, mode);
	}
    
	/**
	 * 请求服务器团队信息的时间
	 * @param date
	 */
	public void setTeamLastReqTime(Date date)
	{
		// Stored with time-zone formatting, unlike the two remind times below.
		this.write(TEAM_LAST_REQ_TIME, Tools.dateToStringWithTimeZone(date));			
	}
	
	public String getTeamLastReqTime()
	{
		return this.readString(TEAM_LAST_REQ_TIME);
	}
	
	/**
	 * 刷新团队列表时间
	 * @param date
	 */
	public void setNewTeamLastRemindTime(Date date)
	{
		this.write(NEW_TEAM_LAST_REMIND, Tools.dateToString(date));			
	}
	
	public String getNewTeamLastRemindTime()
	{
		return this.readString(NEW_TEAM_LAST_REMIND);
	}
	
	/**
	 * 刷新好友列表时间
	 * @param date
	 */
	public void setNewFriendLastRemindTime(Date date)
	{
		this.write(NEW_FRIEND_LAST_REMIND, Tools.dateToString(date));			
	}
	
	public String getNewFriendLastRemindTime()
	{
		return this.readString(NEW_FRIEND_LAST_REMIND);
	}
	
}
