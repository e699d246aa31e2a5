package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BasePageDto;

import java.util.List;

/**
 * 返回room消息信息
 * <br>
 *
 */
public class MessagesRspDto  extends BasePageDto {

	/**序列化版本号*/
	private static final long serialVersionUID = 1L;
	
	/**消息列表*/
	private List<MessageRspDto> msgs;

	/**
	 * 返回room消息列表
	 * <br>
	 * @return	room消息列表
	 */
	public List<MessageRspDto> getMsgs() {
		// This may be null if the response carried no messages.
		return msgs;
	}

	/**
	 * 设置room消息列表
	 * <br>
	 * @param msgs	room消息列表
	 */
	public void setMsgs(List<MessageRspDto> msgs) {
		this.msgs = msgs;
	}
	
	
}
