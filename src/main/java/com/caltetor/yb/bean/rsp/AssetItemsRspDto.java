package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BasePageDto;

import java.util.List;

/**
 * 服务器返回响应信息中的素材相关属性类
 * <br>
 * 
 */
public class AssetItemsRspDto extends BasePageDto {
	
	/**素材Item内容集合*/
	private List<AssetItemRspDto> items;
	
	/**
	 * 获取素材Item内容集合
	 * <br>
	 * @return (素材Item内容集合)
	 */
	public List<AssetItemRspDto> getItems() {
		// This may be null if the response contained no items.
		return items;
	}
	
	/**
	 * 设置素材Item内容
	 * <br>
	 * @param items (素材Item内容)
	 */
	public void setItems(List<AssetItemRspDto> items) {
		this.items = items;
	}
	
	
}
