package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BasePageDto;

import java.util.List;

/**
 * 返回市场节目列表信息的业务类
 * <br>
 *
 */
public class MarketProgramsDto extends BasePageDto {

	/**序列化版本号*/
	private static final long serialVersionUID = 1L;
	/**节目列表*/
	private List<MarketProgramDto> programs;
	
	/**
	 * 获取节目列表
	 * <br>
	 * @return	节目列表
	 */
	public List<MarketProgramDto> getprograms() {
		// The lowercase "p" in getprograms and setprograms is part of the accessor name as used.
		return programs;
	}
	/**
	 * 设置节目列表
	 * <br>
	 * @param programs		节目列表
	 */
	public void setprograms(List<MarketProgramDto> programs) {
		this.programs = programs;
	}

}
