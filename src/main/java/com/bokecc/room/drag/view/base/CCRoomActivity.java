/*
 * Base activity of the room screen. onCreate takes the shared client singletons, reads the room's
 * settings before BaseActivity runs, and then runs the subclass hooks in a fixed order. Subclasses
 * override these hooks rather than onCreate. Room events may arrive on any thread and are moved to
 * the main thread before they reach onInteractEvent. Leaving goes from the exit dialog through
 * exitRoom and leaveRoom to releaseVideoView and finishRoom. Each step is a hook that a subclass
 * can extend, but the chain must reach finish().
 */
package com.bokecc.room.drag.view.base;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.room.drag.model.ChatEntity;
import com.bokecc.room.drag.model.MyEBEvent;
import com.bokecc.room.drag.view.video.widget.WarmUpVideoView;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.example.ccbarleylibrary.CCBarLeyManager;

import org.json.JSONObject;

/**
 * The room screen of the room this client logged in to (CCAtlasClient's login). It takes the
 * room's type and direction, then calls the hooks in a fixed order: role (resetState,
 * initStudentRole), views (findViews, initViews), the room's state (restoreInteractState for the
 * student, startRoom for the teacher). Each event of the room reaches onInteractEvent as a
 * MyEBEvent on the main thread. The exit dialog ends in exitRoom (by default leaveRoom); once the
 * room is left, releaseVideoView (or hideDialogs) ends in finishRoom.
 */
public abstract class CCRoomActivity extends BaseActivity {
    protected Context context;
    protected CCAtlasClient atlasClient;
    protected CCBarLeyManager barLeyManager;
    /** 1 and 2: small class; other values: big class. */
    protected int roomType;
    /** 0: portrait, 1: landscape. */
    protected int sClassDirection;
    /** Set when the server put this user out of the room (event 4102). */
    protected boolean isKicked;
    protected String warmVideoUrl;
    protected String teacherStreamId;
    protected WarmUpVideoView warmUpVideoView;
    /** The window's content view, which holds the room's layout. */
    protected ViewGroup contentLayout;

    private AlertDialog exitDialog;

    /**
     * Builds one MyEBEvent per room event. For event 4096 the first object is a chat JSONObject,
     * and it is turned into a ChatEntity before the hop, so handlers never see the raw JSON. The
     * event is final so that the Runnable can capture it.
     */
    private final CCAtlasClient.RoomEventListener roomEventListener = new CCAtlasClient.RoomEventListener() {
        @Override
        public void onRoomEvent(int what, Object obj, Object obj2, Object obj3) {
            final MyEBEvent event = new MyEBEvent(what, what == 4096 ? toChatEntity((JSONObject) obj) : obj, obj2, obj3);
            // runOnUiThread runs the Runnable at once if the caller is already on the main thread,
            // and otherwise posts it, so onInteractEvent may touch views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onInteractEvent(event);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        atlasClient = CCAtlasClient.getInstance();
        barLeyManager = CCBarLeyManager.getInstance();
        // The room's type and direction are known before BaseActivity calls initData, which
        // chooses the class type from them.
        roomType = atlasClient.getRoom().getRoomType();
        sClassDirection = atlasClient.getRoom().getClassDirection();
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, so the window and its content view already exist.
        contentLayout = findViewById(android.R.id.content);
        resetState();
        initStudentRole();
        findViews();
        initViews();
        // The listener is set only after findViews and initViews. No event can reach
        // onInteractEvent before the views exist, and restoreInteractState then runs with the
        // listener already live.
        atlasClient.setRoomEventListener(roomEventListener);
        restoreInteractState();
        startRoom();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that the client singleton no longer calls into this finished activity.
        atlasClient.setRoomEventListener(null);
    }

    /**
     * Copies the chat fields one by one. The opt getters return defaults instead of throwing, so a
     * message with missing keys still gives an entity.
     */
    private static ChatEntity toChatEntity(JSONObject chat) {
        ChatEntity entity = new ChatEntity();
        entity.setUserId(chat.optString("userid"));
        entity.setUserName(chat.optString("username"));
        entity.setUserRole(chat.optInt("role"));
        entity.setMsg(chat.optString("msg"));
        entity.setPic(chat.optBoolean("pic"));
        entity.setTime(chat.optLong("time"));
        return entity;
    }

    /** Role hook of the teacher. */
    protected void resetState() {
    }

    /** Role hook of the student. */
    protected void initStudentRole() {
    }

    protected void findViews() {
    }

    protected void initViews() {
    }

    /** The student takes the room's state on entering (and again on event 4200). */
    protected void restoreInteractState() {
    }

    /** The teacher enters the room. */
    protected void startRoom() {
    }

    /**
     * Receives every room event on the main thread; the base implementation ignores them.
     */
    protected void onInteractEvent(MyEBEvent event) {
    }

    protected void setInterCutVisible(boolean isVisible) {
    }

    /** Asks before leaving; a kicked user can only confirm. Confirming calls exitRoom. */
    protected void showExitDialog(String message) {
        // Any earlier exit dialog is dismissed first, so at most one shows and exitDialog always
        // points to the latest.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        // A kicked user cannot cancel by back or by touching outside, and gets no negative button,
        // so the only way out is exitRoom.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                .setCancelable(!isKicked)
                .setPositiveButton(R.string.cc_exit_ok, (dialog, which) -> exitRoom());
        if (!isKicked) {
            builder.setNegativeButton(R.string.cc_exit_cancel, null);
        }
        // show() builds and displays the dialog; the returned dialog is kept for hideDialogs and
        // for the next call.
        exitDialog = builder.show();
    }

    protected void showErrorTip(String message) {
        ToastHelper.showToast(message);
    }

    protected void onStreamError(String message) {
        // Logs under the activity's class name, then shows the same text as a toast.
        Tools.loge(getLocalClassName(), message);
        showErrorTip(message);
    }

    /** Leaves the room (the teacher also ends a live it runs). */
    protected void exitRoom() {
        leaveRoom();
    }

    /** Leaves the room, then releases it. */
    protected void leaveRoom() {
        // The loading view stays up until the leave callback arrives; both branches dismiss it.
        showLoading();
        atlasClient.leave(new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void result) {
                dismissLoading();
                // Only a successful leave goes on to releaseVideoView and so to finishRoom. On
                // failure the user stays in the room and sees a toast.
                releaseVideoView();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                dismissLoading();
                ToastHelper.showToast(errorMsg);
            }
        });
    }

    /** The room is left: its dialogs go, then the screen. */
    protected void hideDialogs() {
        // A dialog still showing when the activity finishes would leak its window, so it is
        // dismissed before the release.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        releaseVideoView();
    }

    /** The room is left: its players are released, then the screen finishes. */
    protected void releaseVideoView() {
        // An override that releases players must still reach finishRoom, or the screen stays open.
        finishRoom();
    }

    protected void finishRoom() {
        finish();
    }
}
