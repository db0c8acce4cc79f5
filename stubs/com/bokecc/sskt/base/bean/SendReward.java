/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.SendReward (outside code that no
 * registry serves): a cup the teacher gave, as the server pushes it. Called members only.
 */
package com.bokecc.sskt.base.bean;

public class SendReward {

    private final String userId;
    private final String userName;

    public SendReward(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
}
