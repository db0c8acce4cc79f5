/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.VoteResult (outside code that no
 * registry serves): the counts of an answer sheet's options, as the server pushes it. Called members only.
 */
package com.bokecc.sskt.base.bean;

import java.util.List;

public class VoteResult {

    private final List<Integer> optionCounts;

    public VoteResult(List<Integer> optionCounts) {
        this.optionCounts = optionCounts;
    }

    public List<Integer> getOptionCounts() { return optionCounts; }
}
