/*
 * Uploads a file or a Spring Resource, sending reqDto with the user id and token set in the
 * constructor. One of the two setParams overloads must be called before request. request does
 * nothing while the current task is running, replaces a finished task, then sets its parameters
 * and executes it. getResult and the loading-dialog methods always act on whichever task is
 * current at the time of the call.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.caltetor.base.http.UploadPostTask;
import com.caltetor.yb.bean.req.UploadFileReqDto;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

import java.io.File;

import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;

/**
 * Uploads either a File or a Resource. The task is made in the constructor and again for each later upload.
 */
public class UploadFileProtocol implements BaseProtocol{
    private UploadFileReqDto reqDto;
    private Resource res;
    private File file;
    private MediaType fileMediaType;
    private String type;
    private UploadPostTask<UploadFileReqDto, FileRspDto> task;

    public UploadFileProtocol() {
        if (reqDto == null) {
            reqDto = new UploadFileReqDto();
            reqDto.setUserId(UserInfo.getInstance().getUserId());
            reqDto.setToken(UserInfo.getInstance().getToken());
        }
        // A finished task cannot run again, so request() makes a new one for a later upload.
        task = new UploadPostTask<UploadFileReqDto, FileRspDto>();
    }

    /**
     * The mediaType string goes into reqDto, while fileMediaType is given to the task; request
     * uses the Resource only when fileMediaType is non-null.
     */
    public void setParams(Resource res, String type, String mediaType, MediaType fileMediaType) {
        this.res = res;
        this.fileMediaType = fileMediaType;
        reqDto.setType(type);
        this.type = type;
        reqDto.setMediaType(mediaType);
    }

    /**
     * res is not cleared, so a File set here takes precedence in request even if a Resource was
     * set earlier; file also stays set for later requests.
     */
    public void setParams(File file, String type, String mediaType) {
        this.file = file;
        reqDto.setType(type);
        reqDto.setMediaType(mediaType);
    }

    @Override
    public void request(Handler handler) {
        // A call made while the task is still running is ignored, not queued.
        if (reqDto != null && task.getStatus() != AsyncTask.Status.RUNNING) {
            if (task.getStatus() == AsyncTask.Status.FINISHED) {
                task = new UploadPostTask<UploadFileReqDto, FileRspDto>();
            }
            // If neither branch matches, the task runs without any upload parameters being given
            // to it.
            if (null != file) {
                task.setParams(Constants.URL_uploadFile, file, FileRspDto.class, handler,
                        Constants.MSG_uploadFile);
            } else if (null != res && null != fileMediaType) {
                task.setParams(Constants.URL_uploadFile, res, fileMediaType, FileRspDto.class, handler,
                        Constants.MSG_uploadFile);
            }
            task.setReqDto(reqDto);
            task.execute();
        }
    }

    /**
     * After a finished task has been replaced, this reads the new task, not the old one.
     */
    public FileRspDto getResult() {
        return task.getResult();
    }

    /**
     * Call this after request when a finished task may be replaced; otherwise the dialog is
     * attached to the old task.
     */
    public void showLoading(Context context) {
        task.showLoading(context);
    }

    public void dismissLoading() {
        task.dismissLoading();
    }
}
