/*
 * Request body for a praise that adds a single int previewId to the fields inherited from
 * BaseReqDto.
 */
package com.caltetor.yb.bean.req;

import com.caltetor.base.bean.BaseReqDto;

/**
 *  点赞请求的参数类
 * <br>
 */
public class PraiseReqDto extends  BaseReqDto{
    /**
     * Stays 0 until setPreviewId is called.
     */
    private int previewId;

    public int getPreviewId() {
        return previewId;
    }

    public void setPreviewId(int previewId) {
        this.previewId = previewId;
    }
}
