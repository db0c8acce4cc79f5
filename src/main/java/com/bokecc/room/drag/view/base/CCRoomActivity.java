package com.bokecc.room.drag.view.base;

/**
 * The room screen of the room this client logged in to.
 */
public abstract class CCRoomActivity extends BaseActivity {
}
