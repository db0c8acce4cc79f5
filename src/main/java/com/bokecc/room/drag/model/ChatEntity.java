/*
 * A mutable bean filled field by field through setters; of its data, only the sender name, the
 * message and the picture flag can be read back.
 */
package com.bokecc.room.drag.model;

/**
 * One chat line of the room: who sent it (id, name, role 0 teacher / 1 student), the text (or
 * the address of a picture) and when (ms since the epoch).
 */
public class ChatEntity {
    private String userId;
    private String userName;
    private int userRole;
    private String msg;
    private long time;
    /**
     * Tells readers of msg whether to treat it as text or as a picture address.
     */
    private boolean isPic;

    public String getUserName() {
        return userName;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isPic() {
        return isPic;
    }

    public void setPic(boolean pic) {
        isPic = pic;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
