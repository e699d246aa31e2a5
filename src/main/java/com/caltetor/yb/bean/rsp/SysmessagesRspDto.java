/*
 * Paged response holding a list of system messages; the getter and setter pass the list reference
 * through without copying.
 */
package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BasePageDto;

import java.util.List;

public class SysmessagesRspDto extends BasePageDto {
    private static final long serialVersionUID = 1L;
    private List<SysmessageRspDto> sysMsgs;

    public List<SysmessageRspDto> getSysMsgs() {
        return sysMsgs;
    }
    public void setSysMsgs(List<SysmessageRspDto> sysMsgs) {
        this.sysMsgs = sysMsgs;
    }
}
