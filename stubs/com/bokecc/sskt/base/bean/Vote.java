/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.Vote (outside code that no
 * registry serves): an answer sheet the teacher opens (options A, B, ...; one or several to pick), as the server pushes it. Called members only.
 */
package com.bokecc.sskt.base.bean;

public class Vote {

    private final String voteId;
    private final String publisherId;
    private final int optionCount;
    /** 0: one option, 1: several options. */
    private final int voteType;

    public Vote(String voteId, String publisherId, int optionCount, int voteType) {
        this.voteId = voteId;
        this.publisherId = publisherId;
        this.optionCount = optionCount;
        this.voteType = voteType;
    }

    public String getVoteId() { return voteId; }
    public String getPublisherId() { return publisherId; }
    public int getOptionCount() { return optionCount; }
    public int getVoteType() { return voteType; }
}
