package com.bokecc.room.drag.view.userlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.room.drag.view.widget.ColorDividerDecoration;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.example.ccchatlibrary.CCChatCallBack;
import com.example.ccchatlibrary.CCChatManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View of user list
 */
public class UserListView extends RelativeLayout {

    private final String TAG = UserListView.class.getSimpleName();
    private UserListAdapter adapter;
    private TextView titleView;
    private RecyclerView recyclerView;
    private RelativeLayout bottomLayout;
    private TextView awardButton;
    private TextView muteButton;
    private TextView downMicButton;
    /**
     * The adapter is given this same list instance, and updateList refills it in place with clear
     * and add rather than assigning a new list; index 0 always holds a blank CCUser placeholder
     * and the real users follow from index 1.
     */
    private List<CCUser> displayUsers = new ArrayList<>();

    /**
     * awardEnabled, muteEnabled and downMicEnabled are cleared when a request is sent and set back
     * by its callback on success or failure, so repeated taps only show a toast; allAllowAudio is
     * flipped by every updateMuteText call, so it does not always hold the room state.
     */
    private boolean allAllowAudio = true, awardEnabled = true, muteEnabled = true, downMicEnabled = true;
    /**
     * Recomputed from scratch by buildDisplayList on each non-empty rebuild; setAuditorNum can
     * overwrite auditorCount between rebuilds.
     */
    private int teacherCount = 0, role4Count = 0, studentCount = 0, auditorCount = 0;

    public UserListView(Context context) {
        super(context);
        initView(context);
    }

    public UserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.cc_saas_view_user_list_layout2, this, true);

        // Seeds the flag from the room's interaction state before any list or audio event arrives.
        allAllowAudio = CCAtlasClient.getInstance().getInteractBean().isAllAllowAudio();

        titleView = findViewById(R.id.user_list_title);
        recyclerView = findViewById(R.id.user_list_rv);
        bottomLayout = findViewById(R.id.rl_user_list_bottom);
        awardButton = findViewById(R.id.tv_user_list_key_award);
        muteButton = findViewById(R.id.tv_user_list_key_mute);
        downMicButton = findViewById(R.id.tv_user_list_key_down_mic);
        adapter = new UserListAdapter(context);
        adapter.setData(displayUsers);
        // 一键奖励
        awardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reward request is still pending, so the tap is refused with a toast.
                if (!awardEnabled) {
                    Tools.showToast(Tools.getString(R.string.cc_userlist_quick));
                    return;
                }

                if (CCAtlasClient.getInstance().isRoomLive()) {
                    // A user list of fewer than two entries shows the no-people toast and sends
                    // nothing.
                    if (CCAtlasClient.getInstance().getUserList().size() < 2) {
                        Tools.showToast(Tools.getString(R.string.cc_userlist_no_people));
                        return;
                    }

                    // Cleared before the call; oneKeyRewardCallback sets it back on both outcomes.
                    awardEnabled = false;
                    CCAtlasClient.getInstance().OneKeyReward(
                            CCAtlasClient.getInstance().getUserIdInPusher(),
                            CCAtlasClient.getInstance().getRoomId(), oneKeyRewardCallback);
                } else {
                    ToastHelper.showToast(context.getResources().getString(R.string.cc_class_start_tip));
                }
            }
        });
        // 静音事件
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!muteEnabled) {
                    Tools.showToast(Tools.getString(R.string.cc_userlist_quick));
                    return;
                }

                if (CCAtlasClient.getInstance().isRoomLive()) {
                    muteEnabled = false;
                    // Re-read from the room just before the request, so the request asks for the
                    // opposite of the current state. Example: the room allows audio (true),
                    // changeRoomAudioState(false) is sent, and updateMuteText shows "取消全体静音" and
                    // sets the flag to false before the server answers.
                    allAllowAudio = CCAtlasClient.getInstance().getInteractBean().isAllAllowAudio();
                    CCChatManager.getInstance().changeRoomAudioState(!allAllowAudio, audioStateCallback);
                    updateMuteText();
                } else {
                    ToastHelper.showToast(context.getResources().getString(R.string.cc_class_start_tip));
                }
            }
        });
        // 清除当前麦上连麦
        downMicButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!downMicEnabled) {
                    Tools.showToast(Tools.getString(R.string.cc_userlist_quick));
                    return;
                }

                if (CCAtlasClient.getInstance().isRoomLive()) {
                    if (CCAtlasClient.getInstance().getUserList().size() < 2) {
                        Tools.showToast(Tools.getString(R.string.cc_userlist_no_people));
                        return;
                    }

                    // Set back by both callbacks in kickAllDownMic.
                    downMicEnabled = false;
                    kickAllDownMic();
                } else {
                    ToastHelper.showToast(context.getResources().getString(R.string.cc_class_start_tip));
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(new ColorDividerDecoration(context, 0, 0, Color.parseColor("#E8E8E8"), 0, 0, 1));
        recyclerView.setAdapter(adapter);


    }

    public void notifyDataSetChanged() {
        // Rebuilds the list and title from the client's current user list.
        updateList(CCAtlasClient.getInstance().getUserList());
    }

    private void updateList(ArrayList<CCUser> users) {
        // A null list leaves the shown rows and title as they were.
        if (users != null) {
            displayUsers.clear();
            displayUsers.add(0, new CCUser());
            // buildDisplayList also refreshes the counters, so it must run before the title text
            // is built. For an empty user list it returns no users and skips resetting the
            // counters, so the title keeps the previous counts.
            displayUsers.addAll(1, buildDisplayList(users));
            adapter.notifyDataSetChanged();
            titleView.setText("教师:" + teacherCount + "人　学生:" + studentCount + "人 旁听:" + auditorCount + "人");
        }
    }

    /**
     * Orders the rows as off-mic teachers first, then on-mic users sorted by UserSortComparator,
     * then all other off-mic users in input order. Example: [S1 off, T1 off, S2 on, T2 off, S3 on]
     * gives [T2, T1, S1] after the loop with offMicTeacherCount 2. The sorted on-mic users are
     * inserted at index 2, giving [T2, T1, S2, S3, S1]. Teachers end up reversed because each is
     * inserted at index 0.
     */
    private List<CCUser> buildDisplayList(ArrayList<CCUser> users) {
        if (users != null && users.size() > 0) {
            teacherCount = 0;
            role4Count = 0;
            studentCount = 0;
            auditorCount = 0;
            // A new local list that shadows the field of the same name; the field is filled by
            // updateList.
            List<CCUser> displayUsers = new ArrayList<>();
            List<CCUser> onMicUsers = new ArrayList<>();
            int offMicTeacherCount = 0;
            for (CCUser user : users) {
                // 统计人数
                if (user.getUserRole() == 0) {
                    teacherCount++;
                } else if (user.getUserRole() == 4) {
                    role4Count++;
                } else if (user.getUserRole() == 1) {
                    studentCount++;
                } else if (user.getUserRole() == 2) {
                    auditorCount++;
                }

                // 改变排列顺序
                if (user.getLianmaiStatus() == 1 || user.getLianmaiStatus() == 2) { // 连麦中
                    onMicUsers.add(user);
                } else {
                    if (user.getUserRole() == 0) { // 老师(非连麦状态)
                        displayUsers.add(0, user);
                        offMicTeacherCount++;
                    } else { // 其他用户(非连麦状态)
                        displayUsers.add(user);
                    }
                }
            }
            // 连麦中的
            Collections.sort(onMicUsers, new UserSortComparator());
            // offMicTeacherCount is the insert position, placing on-mic users just after the
            // off-mic teachers and before the other users.
            displayUsers.addAll(offMicTeacherCount, onMicUsers);
            return displayUsers;
        }
        return new ArrayList<>();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            // The adapter is released and unregistered when the view leaves the window.
            adapter.release();
            adapter.unregister();
        }
    }

    /**
     * 关闭所有连麦
     */
    private void kickAllDownMic() {
        // Re-enables the button on both outcomes; a failure also shows the server's message.
        CCChatManager.getInstance().allKickDownMai(new CCChatCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                downMicEnabled = true;
            }

            @Override
            public void onFailure(String s) {
                downMicEnabled = true;
                ToastHelper.showToast(s);
            }
        });
    }

    /**
     * 设置直播间语音状态
     *
     * @param allowSpeak
     */
    public void setRoomAudioState(boolean allowSpeak) {
        // updateMuteText flips the flag back to allowSpeak and labels that state.
        allAllowAudio = !allowSpeak;
        updateMuteText();
    }

    /**
     * 设置权限
     *
     * @param role
     */
    public void setRole(int role) {
        // Role 0 shows the bottom bar with the award, mute and down-mic buttons; every other role
        // hides it.
        adapter.setRole(role);
        if (role == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the label for the current flag and then inverts the flag, so two calls in a row
     * restore both.
     */
    private void updateMuteText() {
        if (allAllowAudio) {
            muteButton.setText("取消全体静音");
            allAllowAudio = false;
        } else {
            muteButton.setText("全体静音");
            allAllowAudio = true;
        }
    }

    private CCAtlasCallBack<String> oneKeyRewardCallback = new CCAtlasCallBack<String>() {
        @Override
        public void onSuccess(String user) {
            awardEnabled = true;
            // Passes the button and its view id as a string to the adapter once the reward
            // succeeds.
            adapter.updateButtonState(awardButton, awardButton.getId() + "");
        }

        @Override
        public void onFailure(int code, String msg) {
            awardEnabled = true;
            ToastHelper.showToast(msg);
        }
    };

    private CCChatCallBack<Void> audioStateCallback = new CCChatCallBack<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
            muteEnabled = true;
            // Like the reward callback, hands the mute button and its id string to the adapter
            // once the audio change succeeds.
            adapter.updateButtonState(muteButton, muteButton.getId() + "");
        }

        @Override
        public void onFailure(String s) {
            muteEnabled = true;
            // The label was switched at the tap; switch it and the flag back.
            updateMuteText();
            ToastHelper.showToast(s);
        }
    };

    public void refresh() {
        // The refresh, removal and mic-state calls below forward straight to the adapter without
        // rebuilding displayUsers or the title.
        adapter.refresh();

    }

    public void removeUser(String userId) {
        adapter.removeUser(userId);
    }

    public void setUserMicState(String userId, boolean microState) {
        adapter.setUserMicState(userId, microState);
    }

    public void setAuditorNum(int count) {
        // Takes effect in the title only at the next updateList. The next non-empty rebuild
        // recounts auditors from the user list and replaces this value.
        auditorCount = count;
    }

}
