/*
 * Paged response carrying a list of rooms, with two fixed integer codes: 0 for personal rooms and
 * 1 for public rooms.
 */
package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BasePageDto;

import java.util.List;

public class RoomsRspDto extends BasePageDto {

    public static final int TYPE_PERSONAL = 0;
    public static final int TYPE_PUBLIC = 1;

    private static final long serialVersionUID = 1L;
    private List<RoomRspDto> rooms;
    public List<RoomRspDto> getRooms() {
        return rooms;
    }
    public void setRooms(List<RoomRspDto> rooms) {
        this.rooms = rooms;
    }
}
