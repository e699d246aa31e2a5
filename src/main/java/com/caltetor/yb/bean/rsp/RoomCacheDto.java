/*
 * Serializable holder for room data: lists of preview ids, file ids, URLs, user ids, header
 * pictures, avatar ids, user info entries, message dates and praise counts, plus two maps between
 * Long and Integer values. It has no logic of its own. Each getter returns the stored reference
 * and each setter replaces it, so callers share and can mutate the same collections. Every field
 * is null until set.
 */
package com.caltetor.yb.bean.rsp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RoomCacheDto implements Serializable {

    /**
     * Serializing the object works only if every assigned list, map and element is itself
     * serializable, since the fields are typed by interface.
     */
    private static final long serialVersionUID = 1L;
    private List<String> listPreviewId;
    private List<String> listFiledId;
    private List<String> listUrl;
    private List<String> userIds;
    private List<String> headerPics;
    private List<String> avatarIds;
    private List<UserInfoRspDto> listUserInfos;
    private List<Date> msgCreateDate;
    private List<Integer> mPraiseNums;
    /**
     * Keyed Long to Integer, while posMsgMap below runs Integer to Long. Nothing here keeps the
     * two maps consistent, so callers that rely on them as inverses must update both together.
     */
    private Map<Long, Integer> mMsgIdMap;
    private Map<Integer,Long> posMsgMap;

    public Map<Integer, Long> getPosMsgMap() {
        return posMsgMap;
    }

    public void setPosMsgMap(Map<Integer, Long> posMsgMap) {
        this.posMsgMap = posMsgMap;
    }

    public List<UserInfoRspDto> getListUserInfos() {
        return listUserInfos;
    }

    public void setListUserInfos(List<UserInfoRspDto> listUserInfos) {
        this.listUserInfos = listUserInfos;
    }

    public List<String> getListPreviewId() {
        return listPreviewId;
    }

    public void setListPreviewId(List<String> listPreviewId) {
        this.listPreviewId = listPreviewId;
    }

    public List<String> getListFiledId() {
        return listFiledId;
    }

    public void setListFiledId(List<String> listFiledId) {
        this.listFiledId = listFiledId;
    }

    public List<String> getListUrl() {
        return listUrl;
    }

    public void setListUrl(List<String> listUrl) {
        this.listUrl = listUrl;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getHeaderPics() {
        return headerPics;
    }

    public void setHeaderPics(List<String> headerPics) {
        this.headerPics = headerPics;
    }

    public List<String> getAvatarIds() {
        return avatarIds;
    }

    public void setAvatarIds(List<String> avatarIds) {
        this.avatarIds = avatarIds;
    }

    public List<Date> getMsgCreateDate() {
        return msgCreateDate;
    }

    public void setMsgCreateDate(List<Date> msgCreateDate) {
        this.msgCreateDate = msgCreateDate;
    }

    public List<Integer> getmPraiseNums() {
        return mPraiseNums;
    }

    public void setmPraiseNums(List<Integer> mPraiseNums) {
        this.mPraiseNums = mPraiseNums;
    }

    public Map<Long, Integer> getmMsgIdMap() {
        return mMsgIdMap;
    }

    public void setmMsgIdMap(Map<Long, Integer> mMsgIdMap) {
        this.mMsgIdMap = mMsgIdMap;
    }
}
