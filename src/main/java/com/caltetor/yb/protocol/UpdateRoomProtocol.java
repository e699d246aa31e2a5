/*
 * Sends a room update as a POST, with the user id and token taken from UserInfo when the object is
 * constructed. The name, avatar id and background image id go into reqDto, while the room id is
 * passed separately to the task's execute call.
 */
package com.caltetor.yb.protocol;

import android.os.Handler;

import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.UpdateRoomReqDto;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class UpdateRoomProtocol implements BaseProtocol{
    private UpdateRoomReqDto reqDto;
    private PostTask<UpdateRoomReqDto, RoomRspDto> task;
    /**
     * Not stored in reqDto; request hands it to the task's execute call.
     */
    private int roomId;

    public UpdateRoomProtocol() {
        if (reqDto == null) {
            reqDto = new UpdateRoomReqDto();
            reqDto.setUserId(UserInfo.getInstance().getUserId());
            reqDto.setToken(UserInfo.getInstance().getToken());
        }
    }

    public void setParams(int roomId) {
        this.roomId = roomId;
    }

    public void setBgImgId(Long id) {
        reqDto.setBgImageId(id);
    }

    public void setAvatarId(Long id) {
        reqDto.setAvatarId(id);
    }

    public void setName(String name) {
        reqDto.setName(name);
    }

    @Override
    public void request(Handler handler) {
        // A new task is built on each call, so getResult reads only the latest request's task. The
        // caller's handler and the update-room message constant are handed to it.
        task = new PostTask<UpdateRoomReqDto, RoomRspDto>(Constants.URL_updateRoom,RoomRspDto.class,
                handler, Constants.MSG_updateRoom);
        task.setReqDto(reqDto);
        task.execute(roomId);
    }

    public RoomRspDto getResult() {
        return task.getResult();
    }
}
