/*
 * Stand-in for the classroom SDK's listener of the document socket (page turns, slide steps and
 * draws sent by others, as JSON text). Called members only.
 */
package com.bokecc.sskt.base.socket.listener;

public interface CCDocSocketListener {

    void PageChangeListener(String data);

    void PPtAnimationListener(String data);

    void drawlistenerlistener(String data);

    void onReconnect();
}
