package com.bokecc.room.drag.model;

/**
 * One chat line of the room: who wrote it, and its text or the address of its picture.
 */
public class ChatEntity {

    private String userId;
    private String userName;
    private int userRole;
    private String msg;
    private boolean isPic;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public int getUserRole() { return userRole; }
    public void setUserRole(int userRole) { this.userRole = userRole; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public boolean isPic() { return isPic; }
    public void setPic(boolean pic) { isPic = pic; }
}
