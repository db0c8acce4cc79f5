/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.CCUser (outside code that no
 * registry serves): a user in the room as the server lists them. Called members only.
 */
package com.bokecc.sskt.base.bean;

public class CCUser {

    private String userId;
    private String userName;
    /** 0 teacher, 1 student, 2 auditor, 4 assistant. */
    private int userRole;
    /** 0 off the mic, 1 in the mic queue (hand raised), 2 on the mic. */
    private int lianmaiStatus;
    /** When the user asked for the mic, in ms; orders the mic queue. */
    private long requestTime;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public int getUserRole() { return userRole; }
    public void setUserRole(int userRole) { this.userRole = userRole; }
    public int getLianmaiStatus() { return lianmaiStatus; }
    public void setLianmaiStatus(int lianmaiStatus) { this.lianmaiStatus = lianmaiStatus; }
    public long getRequestTime() { return requestTime; }
    public void setRequestTime(long requestTime) { this.requestTime = requestTime; }
}
