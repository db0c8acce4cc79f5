/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.BrainStom (outside code that no
 * registry serves): a brainstorm question every student answers in words, as the server pushes it. Called members only.
 */
package com.bokecc.sskt.base.bean;

public class BrainStom {

    private final String id;
    private final String title;
    private final String content;

    public BrainStom(String id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
}
