/*
 * Adds no fields to FileRspDto, so it holds just a file id and a url.
 */
package com.caltetor.yb.bean.rsp;

/**
 * 画作详情：画作JSON文件的信息（与FileRspDto同一个file接口）
 */
public class MessageDetailRspDto extends FileRspDto {

	private static final long serialVersionUID = 1L;
}
