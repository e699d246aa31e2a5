/*
 * One user search result: contact data from the base class plus user and contact timestamps and
 * three flags. It only stores values and has no logic.
 */
package com.caltetor.yb.bean.rsp;

import java.util.Date;

public class SearchedUserRspDto extends BaseContactsRspDto {
    private static final long serialVersionUID = 1L;
    private Date userCreated;
    private Date userModified;
    private Date contactCreated;
    private Date contactModified;
    /**
     * The three flags default to false and the dates to null until set.
     */
    private boolean isContact;
    private boolean isContactOf;
    private boolean isRegistedUser;

    public Date getUserCreated() {
        return userCreated;
    }
    public void setUserCreated(Date userCreated) {
        this.userCreated = userCreated;
    }
    public Date getUserModified() {
        return userModified;
    }
    public void setUserModified(Date userModified) {
        this.userModified = userModified;
    }
    public Date getContactCreated() {
        return contactCreated;
    }
    public void setContactCreated(Date contactCreated) {
        this.contactCreated = contactCreated;
    }
    public Date getContactModified() {
        return contactModified;
    }
    public void setContactModified(Date contactModified) {
        this.contactModified = contactModified;
    }
    public boolean isContact() {
        return isContact;
    }
    /**
     * The setters are named setIsX while the getters are isX, so tools that pair accessors by name
     * see different property names; keep this in mind before renaming either side.
     */
    public void setIsContact(boolean isContact) {
        this.isContact = isContact;
    }
    public boolean isContactOf() {
        return isContactOf;
    }
    public void setIsContactOf(boolean isContactOf) {
        this.isContactOf = isContactOf;
    }
    public boolean isRegistedUser() {
        return isRegistedUser;
    }
    public void setIsRegistedUser(boolean isRegistedUser) {
        this.isRegistedUser = isRegistedUser;
    }
}
