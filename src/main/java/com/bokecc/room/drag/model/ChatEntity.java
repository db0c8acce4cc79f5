package com.bokecc.room.drag.model;

/**
 * One chat line of the room: who wrote it, and its text or the address of its picture.
 */
public class ChatEntity {

    private String userName;
    private String msg;
    private boolean isPic;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public boolean isPic() { return isPic; }
    public void setPic(boolean pic) { isPic = pic; }
}
