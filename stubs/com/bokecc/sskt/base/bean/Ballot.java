/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.Ballot (outside code that no
 * registry serves): a ballot with a title and written options (one or several to pick), as the server pushes it. Called members only.
 */
package com.bokecc.sskt.base.bean;

import java.util.List;

public class Ballot {

    private final String ballotId;
    private final String title;
    private final List<String> options;
    /** 0: one option, 1: several options. */
    private final int selectType;

    public Ballot(String ballotId, String title, List<String> options, int selectType) {
        this.ballotId = ballotId;
        this.title = title;
        this.options = options;
        this.selectType = selectType;
    }

    public String getBallotId() { return ballotId; }
    public String getTitle() { return title; }
    public List<String> getOptions() { return options; }
    public int getSelectType() { return selectType; }
}
