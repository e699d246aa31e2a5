package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BasePageDto;

import java.util.List;

/**
 * 服务器返回响应信息中的素材相关属性类
 * <br>
 * 
 */
public class AssetsRspDto extends BasePageDto {

	/**素材内容集合*/
	private List<AssetRspDto> assets;

	/**
	 * 获取素材内容集合
	 * <br>
	 * @return (素材内容集合)
	 */
	public List<AssetRspDto> getAssets() {
		// This may be null when the response has no assets.
		return assets;
	}

	/**
	 * 设置素材内容集合
	 * <br>
	 * @param assets (素材内容集合)
	 */
	public void setAssets(List<AssetRspDto> assets) {
		this.assets = assets;
	}
}
