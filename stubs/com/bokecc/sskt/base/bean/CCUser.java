/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.CCUser (outside code that no registry
 * serves): one participant of the room as the server lists it, with their mic/camera/pen settings.
 * Called members only.
 */
package com.bokecc.sskt.base.bean;

public class CCUser {

    private String userId;
    private String userName;
    /** 0 teacher, 1 student, 2 auditor, 4 assistant. */
    private int userRole;
    /** 0 idle, 1 hand raised / queued, 2 on the mic. */
    private int lianmaiStatus;
    /** When the user asked for the mic, in ms; orders the mic queue. */
    private long requestTime;
    private final UserSetting userSetting = new UserSetting();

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
    public UserSetting getUserSetting() { return userSetting; }

    /** What the user may do: speak, show video, draw, act as a teacher. */
    public static class UserSetting {
        private boolean allowAudio = true;
        private boolean allowVideo = true;
        private boolean allowDraw;
        private boolean setupTeacher;

        public boolean isAllowAudio() { return allowAudio; }
        public void setAllowAudio(boolean allowAudio) { this.allowAudio = allowAudio; }
        public boolean isAllowVideo() { return allowVideo; }
        public void setAllowVideo(boolean allowVideo) { this.allowVideo = allowVideo; }
        public boolean isAllowDraw() { return allowDraw; }
        public void setAllowDraw(boolean allowDraw) { this.allowDraw = allowDraw; }
        public boolean isSetupTeacher() { return setupTeacher; }
        public void setSetupTeacher(boolean setupTeacher) { this.setupTeacher = setupTeacher; }
    }
}
