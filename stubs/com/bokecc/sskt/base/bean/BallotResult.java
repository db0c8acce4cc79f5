/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.BallotResult (outside code that no
 * registry serves): the counts of a ballot's options, as the server pushes it. Called members only.
 */
package com.bokecc.sskt.base.bean;

import java.util.List;

public class BallotResult {

    private final String title;
    private final List<String> options;
    private final List<Integer> optionCounts;

    public BallotResult(String title, List<String> options, List<Integer> optionCounts) {
        this.title = title;
        this.options = options;
        this.optionCounts = optionCounts;
    }

    public String getTitle() { return title; }
    public List<String> getOptions() { return options; }
    public List<Integer> getOptionCounts() { return optionCounts; }
}
