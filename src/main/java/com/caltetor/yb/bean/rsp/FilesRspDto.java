package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BaseRspDto;

import java.util.List;

/**
 * 图片url响应封装类
 * <br>
 * 
 */
public class FilesRspDto extends BaseRspDto {


	/**序列化版本号*/
	private static final long serialVersionUID = 1L;
	/**文件列表*/
	private List<FileRspDto> files;
	
	/**
	 * 获取文件列表
	 * <br>
	 * @return	文件列表
	 */
	public List<FileRspDto> getFiles() {
		// This may be null when the server sends no files.
		return files;
	}
	/**
	 * 设置文件列表
	 * <br>
	 * @param files		文件列表
	 */
	public void setFiles(List<FileRspDto> files) {
		this.files = files;
	}
	
	
}
