/*
 * Paged response listing user info entries for a room, stored and returned by reference without
 * copying.
 */
package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BasePageDto;

import java.util.List;

public class UsersInRoomRspDto extends BasePageDto {

    private static final long serialVersionUID = 1L;
    private List<UserInfoRspDto> users;

    public List<UserInfoRspDto> getUsers() {
        return users;
    }
    public void setUsers(List<UserInfoRspDto> users) {
        this.users = users;
    }
}
