/*
 * Shows a test screen that sends one remove-users-from-room request at start and logs or toasts
 * whatever replies reach its Handler. onCreate builds the protocol, sets its room and user
 * parameters and hands over the shared handler. The protocol later posts a message code, and
 * handleMessage picks a branch by msg.what and pulls the parsed reply from the matching protocol
 * field with getResult. The fields link each request to its reply, so a branch can read a result
 * only if its field holds the protocol that sent the code. Register and login replies also copy
 * the user id and token into the UserInfo singleton.
 */
package com.caltetor.yb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.bean.rsp.ContactRspDto;
import com.caltetor.yb.bean.rsp.ContactsRspDto;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.LoginRspDto;
import com.caltetor.yb.bean.rsp.MessageRspDto;
import com.caltetor.yb.bean.rsp.MessagesRspDto;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.bean.rsp.RoomsRspDto;
import com.caltetor.yb.bean.rsp.UserAuthRspDto;
import com.caltetor.yb.bean.rsp.UserInfoRspDto;
import com.caltetor.yb.bean.rsp.UsersInRoomRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.protocol.AddContactsProtocol;
import com.caltetor.yb.protocol.AddUsersInRoomProtocol;
import com.caltetor.yb.protocol.BuildRoomProtocol;
import com.caltetor.yb.protocol.GetContactsProtocol;
import com.caltetor.yb.protocol.GetFileProtocol;
import com.caltetor.yb.protocol.GetMsgsInRoomProtocol;
import com.caltetor.yb.protocol.GetRoomProtocol;
import com.caltetor.yb.protocol.GetRoomsProtocol;
import com.caltetor.yb.protocol.GetUserInfoProtocol;
import com.caltetor.yb.protocol.GetUsersInRoomProtocol;
import com.caltetor.yb.protocol.LoginProtocol;
import com.caltetor.yb.protocol.ModifyUserInfoProtocol;
import com.caltetor.yb.protocol.MsgReadProtocol;
import com.caltetor.yb.protocol.RegisterProtocol;
import com.caltetor.yb.protocol.RemoveUsersFromRoomProtocol;
import com.caltetor.yb.protocol.SendMsgProtocol;
import com.caltetor.yb.protocol.UploadFileProtocol;
import com.caltetor.yb.user.UserInfo;

public class MainActivity extends Activity {

    private Context mContext;
    /**
     * Each protocol field is read by the handler branch for its message code; onCreate assigns
     * only removeUsersFromRoomProtocol.
     */
    private RegisterProtocol registerProtocol;
    private LoginProtocol loginProtocol;
    private UploadFileProtocol uploadFileProtocol;
    private GetFileProtocol getFileProtocol;
    private BuildRoomProtocol buildRoomProtocol;
    private GetRoomsProtocol getRoomsProtocol;
    private GetRoomProtocol getRoomProtocol;
    private GetUsersInRoomProtocol getUsersInRoomProtocol;
    private AddUsersInRoomProtocol addUsersInRoomProtocol;
    private RemoveUsersFromRoomProtocol removeUsersFromRoomProtocol;
    private GetMsgsInRoomProtocol getMsgsInRoomProtocol;
    private SendMsgProtocol sendMsgProtocol;
    private MsgReadProtocol msgReadProtocol;
    private AddContactsProtocol addContactsProtocol;
    private GetContactsProtocol getContactsProtocol;
    private GetUserInfoProtocol getUserInfoProtocol;
    private ModifyUserInfoProtocol modifyUserInfoProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        removeUsersFromRoomProtocol = new RemoveUsersFromRoomProtocol();
        // Parameters are set before request so they go into the call; the reply comes back later
        // as a message on handler, not as a return value.
        removeUsersFromRoomProtocol.setParams(40L, new int[] {5});
        removeUsersFromRoomProtocol.request(handler);
    }

    /**
     * Built during field initialization on the main thread, this no-argument Handler runs
     * handleMessage on that thread's Looper, so the toasts and logs happen on the UI thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // 公共的失败处理
            if (msg.what == 17)                   // 没有处理过的失败消息
            {

            }
            else if (msg.what == Constants.MSG_connectWrong)		// 只有网络连接错误
            {
                // A connection error is only logged, with no toast.
                Log.i("123", "网络连接错误");
            }
            else if (msg.what == Constants.MSG_error)  // 接口返回码错误，获取业务状态失败
            {
                // This branch expects msg.obj to hold an ErrorDto; its message is shown in a long
                // toast, and both the code and the message go to the log.
                ErrorDto err = (ErrorDto) msg.obj;
                Toast.makeText(MainActivity.this, err.getMsg(), Toast.LENGTH_LONG).show();
                Log.e("123", "00000000  err code:" + err.getCode() + "  err msg:" + err.getMsg());
            }
            // A new if chain starts here instead of continuing the failure chain, so a what value
            // that ran a failure branch above is tested against these branches too; the same holds
            // for the chain that starts with MSG_register.
            if (msg.what == Constants.MSG_uploadFile)
            {
                // Upload and file replies are null-checked: a null result logs the failure text
                // instead of reading the url and file id.
                FileRspDto rspDto = uploadFileProtocol.getResult();
                if (null != rspDto)
                {
                    Log.i("123", "url:" + rspDto.getUrl() + "  file id:" + rspDto.getFileId());
                    Log.i("123", "上传成功");
                }
                else
                {
                    Log.i("123", "上传失败");
                }
            }
            else if (msg.what == Constants.MSG_getFile)
            {
                FileRspDto rspDto = getFileProtocol.getResult();
                if (null != rspDto)
                {
                    Log.i("123", "url:" + rspDto.getUrl() + "  file id:" + rspDto.getFileId());
                    Log.i("123", "成功");
                }
                else
                {
                    Log.i("123", "失败");
                }
            }
            if (msg.what == Constants.MSG_register)
            {
                // A null result here logs the text for a fetched verification code, not a failure
                // message; login below does the same.
                UserAuthRspDto rspDto = registerProtocol.getResult();
                if (null != rspDto)
                {
                    Log.i("123", "user id:" + rspDto.getUserId());
                    Log.i("123", "注册成功");
                    // Copying the id and token into UserInfo.getInstance() lets any code that
                    // reads that instance use the new user id and token; login does the same
                    // below.
                    UserInfo.getInstance().setUserId(rspDto.getUserId());
                    UserInfo.getInstance().setToken(rspDto.getToken());
                }
                else
                {
                    Log.i("123", "获取验证码成功");
                }
            }
            else if (msg.what == Constants.MSG_login)
            {
                LoginRspDto rspDto = loginProtocol.getResult();
                if (null != rspDto)
                {
                    Log.i("123", "user id:" + rspDto.getUserId());
                    Log.i("123", "登录成功");
                    UserInfo.getInstance().setUserId(rspDto.getUserId());
                    UserInfo.getInstance().setToken(rspDto.getToken());
                }
                else
                {
                    Log.i("123", "获取验证码成功");
                }
            }
            else if (msg.what == Constants.MSG_buildRoom)
            {
                RoomRspDto rspDto = buildRoomProtocol.getResult();
                Log.i("123", "room id:" + rspDto.getRoomId());
            }
            else if (msg.what == Constants.MSG_getRooms)
            {
                RoomsRspDto rspDto = getRoomsProtocol.getResult();
                if (null != rspDto)
                {
                    // The room list is walked only after a null check on the reply, logging one
                    // room id per entry.
                    for (RoomRspDto roomRspDto : rspDto.getRooms())
                    {
                        Log.i("123", "room id:" + roomRspDto.getRoomId());
                    }
                }
            }
            else if (msg.what == Constants.MSG_getRoom)
            {
                RoomRspDto rspDto = getRoomProtocol.getResult();
                Log.i("123", "room id:" + rspDto.getRoomId() + " room created:" + rspDto.getCreated());
            }
            else if (msg.what == Constants.MSG_addUsersInRoom)
            {
                UsersInRoomRspDto rspDto = addUsersInRoomProtocol.getResult();
                // Adding users and listing users both read a UsersInRoomRspDto and log each
                // member's user id.
                for (UserInfoRspDto userInfoRspDto : rspDto.getUsers())
                {
                    Log.i("123", "user id:" + userInfoRspDto.getUserId());
                }
            }
            else if (msg.what == Constants.MSG_getUsersInRoom)
            {
                UsersInRoomRspDto rspDto = getUsersInRoomProtocol.getResult();
                for (UserInfoRspDto userInfoRspDto : rspDto.getUsers())
                {
                    Log.i("123", "user id:" + userInfoRspDto.getUserId());
                }
            }
            else if (msg.what == Constants.MSG_removeUsersFromRoom)
            {
                // The result is fetched but not used; the arrival of the code alone is logged as a
                // successful removal.
                removeUsersFromRoomProtocol.getResult();
                Log.i("123", "删除成功");
            }
            else if (msg.what == Constants.MSG_getMsgsInRoom)
            {
                MessagesRspDto rspDto = getMsgsInRoomProtocol.getResult();
                // Each message in the room reply logs its content text.
                for (MessageRspDto messageRspDto : rspDto.getMsgs())
                {
                    Log.i("123", "content:" + messageRspDto.getContent());
                }
            }
            else if (msg.what == Constants.MSG_sendMsg)
            {
                // Only the code is used here; sendMsgProtocol's result is not read.
                Log.i("123", "发送成功");
            }
            else if (msg.what == Constants.MSG_msgRead)
            {
                RoomRspDto rspDto = msgReadProtocol.getResult();
                // The unread count comes from the user object nested in the room reply.
                Log.i("123", "unread count:" + rspDto.getUser().getUnreadCount());
            }
            else if (msg.what == Constants.MSG_addContacts)
            {
                // Adding and listing contacts share the same logging: one user id per contact in
                // the reply list.
                ContactsRspDto rspDto = addContactsProtocol.getResult();
                for (ContactRspDto contactRspDto : rspDto.getContacts())
                {
                    Log.i("123", "user id:" + contactRspDto.getUserId());
                }
            }
            else if (msg.what == Constants.MSG_getContacts)
            {
                ContactsRspDto rspDto = getContactsProtocol.getResult();
                for (ContactRspDto contactRspDto : rspDto.getContacts())
                {
                    Log.i("123", "user id:" + contactRspDto.getUserId());
                }
            }
        }
    };
}
