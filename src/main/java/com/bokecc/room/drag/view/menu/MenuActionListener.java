/*
 * Lets the menus read and change the room's state: MenuView reads the name once, polls
 * getStartTime every second while the class runs, and reads each state back after changing it.
 */
package com.bokecc.room.drag.view.menu;

/**
 * What the room's menus ask of the room: its name and live start, leaving and ending the live,
 * and the local camera, microphone and mirror.
 */
public interface MenuActionListener {

    /** The live's start in ms since the epoch, 0 when the room is not live. */
    long getStartTime();

    String getRoomName();

    void endLive();

    void onLeaveClicked();

    boolean isCameraOn();

    void setCameraEnabled(boolean on);

    boolean isCameraFront();

    void switchCamera(boolean front);

    boolean isMicOn();

    void setMicEnabled(boolean on);

    boolean isLocalMirror();

    void setLocalMirror(boolean mirror);
}
