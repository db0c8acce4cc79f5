/*
 * One callback per system key that leaves the room; the interface holds no state.
 */
package com.bokecc.room.drag.receiver.listener;

/**
 * The system keys that take the user out of the room: home, recent apps, and a long press on home.
 */
public interface ClickEventListener {

    void onClick();

    void onSwitchClick();

    void onLongClick();
}
