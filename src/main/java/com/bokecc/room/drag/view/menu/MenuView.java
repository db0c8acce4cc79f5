/*
 * Shows the room's local camera, microphone and mirror as selected button states, counts the live
 * time once a second, shows network quality and toggles the user list and chat panels. Every
 * action goes through MenuActionListener: a click flips the room's state and then reads it back,
 * so a button shows what the room reports. init must run before anything that reaches listener,
 * since refreshMenu and the live-time tick call it. Subclasses pass their own layout to the
 * protected constructor.
 */
package com.bokecc.room.drag.view.menu;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.ChatEntity;
import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.room.drag.view.chat.ChatView;
import com.bokecc.room.drag.view.userlist.UserListView;

/**
 * The big class's menu: a status bar (room name, live time, network), the buttons of the local
 * camera, microphone and mirror, leave and end live, and the user list and chat panels.
 */
public class MenuView extends LinearLayout {

    /**
     * Both are set by init; MenuLeftView reads isTeacher for its paint buttons.
     */
    protected boolean isTeacher;
    protected MenuActionListener listener;
    private final View statusBar, cameraButton, micButton, mirrorButton, endLiveButton;
    private final TextView liveTimeView, networkView;
    private final UserListView userListView;
    private final ChatView chatView;
    private final TextView chatButton;
    /**
     * Read only by refreshChatEntry; setAllowChat alone does not relabel the chat button.
     */
    private boolean allowChat = true;

    /**
     * Runs on the UI thread through this view's handler and posts itself again every 1000 ms until
     * removeCallbacks. A start of 0 shows zero instead of the time since the epoch; a start 90000
     * ms ago shows 90000 ms.
     */
    private final Runnable liveTimeTick = new Runnable() {
        @Override
        public void run() {
            long start = listener.getStartTime();
            liveTimeView.setText(Tools.getTimeStrmmss(start == 0 ? 0 : System.currentTimeMillis() - start));
            postDelayed(this, 1000);
        }
    };

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.cc_menu_view_layout);
    }

    /**
     * userListView is null when the layout has no user list, and init then wires neither the user
     * list button nor the chat button.
     */
    protected MenuView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        statusBar = findViewById(R.id.menu_status_bar);
        liveTimeView = findViewById(R.id.menu_live_time);
        networkView = findViewById(R.id.menu_network);
        cameraButton = findViewById(R.id.menu_camera);
        micButton = findViewById(R.id.menu_mic);
        mirrorButton = findViewById(R.id.menu_mirror);
        endLiveButton = findViewById(R.id.menu_end_live);
        userListView = findViewById(R.id.menu_user_list_view);
        chatView = findViewById(R.id.menu_chat_view);
        chatButton = findViewById(R.id.menu_chat);
    }

    public void init(BaseActivity activity, boolean isTeacher, MenuActionListener menuListener) {
        this.isTeacher = isTeacher;
        this.listener = menuListener;
        ((TextView) findViewById(R.id.menu_room_name)).setText(listener.getRoomName());
        endLiveButton.setVisibility(isTeacher ? VISIBLE : GONE);
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the room's camera, then marks the button from what the room now reports,
                // so a change the room does not take leaves the button as it was.
                listener.setCameraEnabled(!listener.isCameraOn());
                setCameraStatus(listener.isCameraOn());
            }
        });
        findViewById(R.id.menu_switch_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the other camera; no button state changes.
                listener.switchCamera(!listener.isCameraFront());
            }
        });
        micButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setMicEnabled(!listener.isMicOn());
                setMicStatus(listener.isMicOn());
            }
        });
        mirrorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setLocalMirror(!listener.isLocalMirror());
                mirrorButton.setSelected(listener.isLocalMirror());
            }
        });
        findViewById(R.id.menu_leave).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeaveClicked();
            }
        });
        endLiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.endLive();
            }
        });
        if (userListView != null) {
            findViewById(R.id.menu_user_list).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the user list closes chat and rebinds the list so it shows current
                    // data.
                    showPanel(userListView, chatView);
                    userListView.notifyDataSetChanged();
                }
            });
            chatButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPanel(chatView, userListView);
                }
            });
        }
        // The buttons first follow the room's state; onClassEnded then shows the not-started text
        // until onClassStarted, even when the class is already running.
        refreshMenu();
        onClassEnded();
    }

    /**
     * The other panel always closes; the chosen panel toggles, so a second click on its button
     * hides it.
     */
    private void showPanel(View panel, View other) {
        other.setVisibility(GONE);
        panel.setVisibility(panel.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /** The buttons follow the room's camera, microphone and mirror; the user list is read again. */
    public void refreshMenu() {
        setCameraStatus(listener.isCameraOn());
        setMicStatus(listener.isMicOn());
        mirrorButton.setSelected(listener.isLocalMirror());
        if (userListView != null) {
            userListView.notifyDataSetChanged();
        }
    }

    public void onRestoreState() {
        refreshMenu();
    }

    public void setCameraStatus(boolean on) {
        cameraButton.setSelected(on);
    }

    public void setMicStatus(boolean on) {
        micButton.setSelected(on);
    }

    /** The microphone button works only while the room lets everybody speak. */
    public void setMicClickStatus(boolean clickable) {
        micButton.setEnabled(clickable);
    }

    /** The status bar (room name, live time, network) shows or hides. */
    public void setStatusBar(boolean show) {
        statusBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setStopLiveEnable(boolean enable) {
        endLiveButton.setEnabled(enable);
    }

    /** The class runs: the live time counts from the live's start. */
    public void onClassStarted() {
        // Removing first keeps one tick chain however often this is called, and run draws at once
        // instead of after a second.
        removeCallbacks(liveTimeTick);
        liveTimeTick.run();
    }

    public void onClassEnded() {
        removeCallbacks(liveTimeTick);
        liveTimeView.setText(R.string.cc_class_not_started);
    }

    /**
     * Publishing drives the same timer as the class start and end.
     */
    public void onPublishStarted() {
        onClassStarted();
    }

    public void onPublishStopped() {
        onClassEnded();
    }

    /** The teacher's stream as this student receives it. */
    public void updateNetworkQuality(int rxQuality, int rtt, int lossRate) {
        String[] labels = getResources().getStringArray(R.array.cc_network_quality);
        // An out-of-range quality falls back to the first label; with a four-label array, 5 or -1
        // shows labels[0] and 2 shows labels[2].
        String label = labels[rxQuality >= 0 && rxQuality < labels.length ? rxQuality : 0];
        // The format string gets the label, rtt and lossRate in that order.
        networkView.setText(getContext().getString(R.string.cc_network, label, rtt, lossRate));
    }

    /** The teacher's own connection. */
    public void updateNetworkStatus(int rxQuality, int rtt, int lossRate) {
        updateNetworkQuality(rxQuality, rtt, lossRate);
    }

    /** Back to the state before the local stream: camera and microphone off. */
    public void reset() {
        // Only the button states change; the room's camera and microphone are not touched.
        setCameraStatus(false);
        setMicStatus(false);
    }

    public void release() {
        // Stops the live-time ticks; the panels are left as they are.
        removeCallbacks(liveTimeTick);
    }

    // ---- user list ----

    public void setUserListRole(int role) {
        userListView.setRole(role);
    }

    public void refreshSpeakState() {
        userListView.refresh();
    }

    public void setLianmaiUser(String userId) {
        // Marks the user's microphone on in the list; updateUserStatus does the same with either
        // state.
        userListView.setUserMicState(userId, true);
    }

    public void refreshLianmaiStatus() {
        userListView.notifyDataSetChanged();
    }

    public void updateUserStatus(String userId, boolean micOn) {
        userListView.setUserMicState(userId, micOn);
    }

    // ---- chat ----

    public void setOpenAlbumListener(ChatView.OpenAlbumListener openAlbumListener) {
        chatView.setOpenAlbumListener(openAlbumListener);
    }

    public void addChatEntity(ChatEntity entity) {
        chatView.addChatEntity(entity);
    }

    public void onAlbumResult(Intent data) {
        chatView.onAlbumResult(data);
    }

    public void setAllowChat(boolean allowChat) {
        this.allowChat = allowChat;
        // The chat view gets the flag now, but the button label changes only on refreshChatEntry.
        chatView.setAllowChat(allowChat);
    }

    /** The chat button tells whether chat is muted. */
    public void refreshChatEntry() {
        chatButton.setText(allowChat ? R.string.cc_menu_chat : R.string.cc_menu_chat_muted);
    }
}
