/*
 * Stand-in for the chat SDK's com.example.ccchatlibrary.CCChatManager (outside code that no
 * registry serves): chat lines and the teacher's room-wide chat and mic commands, carried by the
 * room stand-in CCAtlasClient. A line sent goes to the room and comes back as the room's chat
 * event (4096), as the lines of the others do. Called members only.
 */
package com.example.ccchatlibrary;

import com.bokecc.sskt.base.CCAtlasClient;

public class CCChatManager {

    private static CCChatManager instance;

    public static synchronized CCChatManager getInstance() {
        if (instance == null) {
            instance = new CCChatManager();
        }
        return instance;
    }

    public void sendMsg(String msg) {
        CCAtlasClient.getInstance().sendChat(msg, false);
    }

    public void sendPic(String url) {
        CCAtlasClient.getInstance().sendChat(url, true);
    }

    /** The teacher lets everybody speak (true) or mutes everybody (false). */
    public void changeRoomAudioState(boolean allowSpeak, CCChatCallBack<Void> callBack) {
        CCAtlasClient.getInstance().changeRoomAudioState(allowSpeak, callBack);
    }

    /** The teacher takes everybody off the mic and out of the mic queue. */
    public void allKickDownMai(CCChatCallBack<Void> callBack) {
        CCAtlasClient.getInstance().allKickDownMai(callBack);
    }
}
