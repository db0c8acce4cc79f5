/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.CCUser (outside code that no
 * registry serves): one participant of the room as the server lists it.
 */
package com.bokecc.sskt.base.bean;

public class CCUser {

    private String userId;
    private String userName;
    private int userRole;
    /** 0 idle, 1 hand raised / queued, 3 on the mic. */
    private int lianmaiStatus;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public int getUserRole() { return userRole; }
    public void setUserRole(int userRole) { this.userRole = userRole; }
    public int getLianmaiStatus() { return lianmaiStatus; }
    public void setLianmaiStatus(int lianmaiStatus) { this.lianmaiStatus = lianmaiStatus; }
}
