/*
 * A response body that adds paging data to the error field.
 */
package com.caltetor.base.bean;

public class BasePageDto extends BaseRspDto{

	private static final long serialVersionUID = 1L;
	private PageDto paging;
	
	public PageDto getPaging() {
		return paging;
	}
	
}
