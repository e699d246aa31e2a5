package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BaseRspDto;

/**
 * @desc UserProfile: count info of fans and contacts about a user.
 */
public class UserProfileDto extends BaseRspDto {
    /**
     * Holds only the fan and contact counts for one user.
     */
    private static final long serialVersionUID = 1L;

    // This var is how many fans the specific user has!
    private long fansCount;

    // This var is how many contacts the specific user has!
    private long contactsCount;

    /**
     * get: how many fans the specific user has
     */
    public long getFansCount() {
        return fansCount;
    }

    /**
     * set: how many fans the specific user has
     */
    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    /**
     * get: how many contacts the specific user has
     */
    public long getContactsCount() {
        return contactsCount;
    }

    /**
     * set: how many contacts the specific user has
     */
    public void setContactsCount(long contactsCount) {
        this.contactsCount = contactsCount;
    }

}
