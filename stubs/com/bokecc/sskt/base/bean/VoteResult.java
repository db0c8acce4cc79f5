/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.VoteResult (outside code that no
 * registry serves): the counts of an answer sheet's options, as the server pushes it. Called members only.
 */
package com.bokecc.sskt.base.bean;

import java.util.List;

public class VoteResult {

    private final String voteId;
    private final List<Integer> optionCounts;

    public VoteResult(String voteId, List<Integer> optionCounts) {
        this.voteId = voteId;
        this.optionCounts = optionCounts;
    }

    public String getVoteId() { return voteId; }
    public List<Integer> getOptionCounts() { return optionCounts; }
}
