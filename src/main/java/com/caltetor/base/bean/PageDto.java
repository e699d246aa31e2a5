package com.caltetor.base.bean;

import java.io.Serializable;

/**
 * Paging block of a paged response ("paging"). Pages start at 1; filled only by JSON deserialisation.
 */
public class PageDto implements Serializable {

	private static final long serialVersionUID = 1L;
	/**当前页*/
	private int page;
	/**总页数*/
	private int totalPage;

	public int getPage() {
		return page;
	}
	/**
	 * The callers compare this against the page they last requested and stop fetching once they
	 * reach it.
	 */
	public int getTotalPage() {
		return totalPage;
	}
}
