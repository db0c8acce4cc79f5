/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.Vote (outside code that no registry
 * serves): a vote the teacher starts (type 0 single choice, 1 multiple choice).
 */
package com.bokecc.sskt.base.bean;

public class Vote {

    private final String voteId;
    private final int voteType;
    private final int voteCount;

    public Vote(String voteId, int voteType, int voteCount) {
        this.voteId = voteId;
        this.voteType = voteType;
        this.voteCount = voteCount;
    }

    public String getVoteId() { return voteId; }
    public int getVoteType() { return voteType; }
    /** The number of options. */
    public int getVoteCount() { return voteCount; }
}
