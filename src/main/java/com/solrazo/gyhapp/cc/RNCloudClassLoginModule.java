/*
 * Gives JS, under the name RNCloudClassLoginModule, ways to close the player activities and to
 * enter a live room, a replay or a class room. The live and replay methods fill a login object and
 * register it, with a listener, on the matching SDK singleton, then call startLogin. The fixed
 * LivePlayActivity or ReplayPlayActivity opens only when that listener's onLogin runs.
 * playClassRoom needs no login and starts ValidateActivity at once, with the room and viewer as
 * extras.
 */
package com.solrazo.gyhapp.cc;

import android.app.Activity;
import android.content.Intent;

import com.bokecc.cloudclass.demo.activity.ValidateActivity;
import com.bokecc.dwlivedemo.activity.LivePlayActivity;
import com.bokecc.dwlivedemo.activity.ReplayPlayActivity;
import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveLoginListener;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayLoginListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNCloudClassLoginModule extends ReactContextBaseJavaModule {

    public RNCloudClassLoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNCloudClassLoginModule";
    }

    @ReactMethod
    public void liveClose() {
        // Finishes whichever of the two player activities has its static reference set, so both
        // may close in one call.
        if (ReplayPlayActivity.replayPlayActivity != null) {
            ReplayPlayActivity.replayPlayActivity.finish();
        }
        if (LivePlayActivity.livePlayActivity != null) {
            LivePlayActivity.livePlayActivity.finish();
        }
    }

    @ReactMethod
    public void liveLogin(String roomId, String viewName, String viewToken) {
        try {
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setRoomId(roomId);
            loginInfo.setUserId("YOUR_CC_USER_ID");
            loginInfo.setViewerName(viewName);
            loginInfo.setViewerToken(viewToken);
            // Params must reach the DWLive singleton before startLogin. The try covers only setup
            // and startLogin, while the activity start runs later in onLogin. If no activity is
            // current at that moment, nothing opens.
            DWLive.getInstance().setDWLiveLoginParams(new DWLiveLoginListener() {
                @Override
                public void onLogin(TemplateInfo templateInfo, Viewer viewer, RoomInfo roomInfo, PublishInfo publishInfo) {
                    Activity currentActivity = getCurrentActivity();
                    if (null != currentActivity) {
                        Intent intent = new Intent(currentActivity, LivePlayActivity.class);
                        currentActivity.startActivity(intent);
                    }
                }

                @Override
                public void onException(DWLiveException e) {
                }
            }, loginInfo);
            DWLive.getInstance().startLogin();

        } catch (Exception e) {
            // Any exception from building or starting the login is rethrown to JS with its message
            // appended to the fixed text.
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

    @ReactMethod
    public void playbackLogin(String roomId, String recordId, String liveId, String viewName, String viewToken) {
        try {
            ReplayLoginInfo loginInfo = new ReplayLoginInfo();
            loginInfo.setUserId("YOUR_CC_USER_ID");
            loginInfo.setRoomId(roomId);
            loginInfo.setLiveId(liveId);
            loginInfo.setRecordId(recordId);
            loginInfo.setViewerName(viewName);
            loginInfo.setViewerToken(viewToken);
            // This keeps the same order as liveLogin, but on the DWLiveReplay singleton, with
            // record and live ids added to the login data. Here onLogin receives only the template
            // info.
            DWLiveReplay.getInstance().setLoginParams(new DWLiveReplayLoginListener() {
                @Override
                public void onLogin(TemplateInfo templateInfo) {
                    Activity currentActivity = getCurrentActivity();
                    if (null != currentActivity) {
                        Intent intent = new Intent(currentActivity, ReplayPlayActivity.class);
                        currentActivity.startActivity(intent);
                    }
                }

                @Override
                public void onException(DWLiveException e) {
                }
            }, loginInfo);
            DWLiveReplay.getInstance().startLogin();

        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

    @ReactMethod
    public void playClassRoom(String roomId, String viewName) {
        try {
            Activity currentActivity = getCurrentActivity();
            if (null != currentActivity) {
                Intent intent = new Intent(currentActivity, ValidateActivity.class);
                intent.putExtra("room_name","");
                intent.putExtra("room_desc", "");
                intent.putExtra("room_id", roomId);
                intent.putExtra("user_id", "YOUR_CC_USER_ID");
                intent.putExtra("viewerName", viewName);
                intent.putExtra("role", "1");
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

}
