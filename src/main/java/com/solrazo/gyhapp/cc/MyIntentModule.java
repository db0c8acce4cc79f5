/*
 * Exposes bridge methods to React Native JavaScript under the name IntentModule. They open Android
 * activities, log viewers into live or replay rooms and keep a local download list. The activity
 * methods look up a fully qualified class name at run time and start it from the current activity.
 * The live and replay variants first pass login data to an SDK singleton and start the activity
 * only from its login listener. The download methods read and write DownloadInfo rows through
 * DataSet and DownloadController and answer through JS callbacks rather than return values.
 */
package com.solrazo.gyhapp.cc;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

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
import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.solrazo.gyhapp.cc.database.DataSet;
import com.solrazo.gyhapp.cc.download.DownloadController;
import com.solrazo.gyhapp.cc.entitys.DownloadInfo;

import java.util.Date;
import java.util.List;

public class MyIntentModule extends ReactContextBaseJavaModule {

  public MyIntentModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "IntentModule";
  }

  @ReactMethod
  public void liveClose() {
    // Each static field is finished only when it is set, so one call can close both activities,
    // one of them or none.
    if (ReplayPlayActivity.replayPlayActivity != null) {
      ReplayPlayActivity.replayPlayActivity.finish();
    }
    if (LivePlayActivity.livePlayActivity != null) {
      LivePlayActivity.livePlayActivity.finish();
    }
  }

  @ReactMethod
  public void startActivityFromJS(String name, String downloadMode) {
    try {
      Activity currentActivity = getCurrentActivity();
      if (null != currentActivity) {
        Class toActivity = Class.forName(name);
        Intent intent = new Intent(currentActivity, toActivity);
        intent.putExtra("downloadMode",Integer.parseInt(downloadMode));
        currentActivity.startActivity(intent);
      }
    } catch (Exception e) {
      throw new JSApplicationIllegalArgumentException("不能打开Activity : "
        + e.getMessage());
    }
  }

  @ReactMethod
  public void playLiveActivityFromJS(final String name, String roomId, String viewName, String viewToken) {
    try {
      LoginInfo loginInfo = new LoginInfo();
      loginInfo.setRoomId(roomId);
      loginInfo.setUserId("YOUR_CC_USER_ID");
      loginInfo.setViewerName(viewName);
      loginInfo.setViewerToken(viewToken);
      // Login data must be set on the DWLive singleton before startLogin. The activity is started
      // only inside onLogin, so the surrounding try covers setup and startLogin but not that later
      // start. An unknown class name inside onLogin is only printed.
      DWLive.getInstance().setDWLiveLoginParams(new DWLiveLoginListener() {
        @Override
        public void onLogin(TemplateInfo templateInfo, Viewer viewer, RoomInfo roomInfo, PublishInfo publishInfo) {
          Activity currentActivity = getCurrentActivity();
          if (null != currentActivity) {
            Class toActivity = null;
            try {
              toActivity = Class.forName(name);
            } catch (ClassNotFoundException e) {
              e.printStackTrace();
              return;
            }
            Intent intent = new Intent(currentActivity, toActivity);
            currentActivity.startActivity(intent);
          }
        }

        @Override
        public void onException(DWLiveException e) {
        }
      }, loginInfo);
      DWLive.getInstance().startLogin();

    } catch (Exception e) {
      throw new JSApplicationIllegalArgumentException("不能打开Activity : "
        + e.getMessage());
    }
  }

  @ReactMethod
  public void playLiveBackActivityFromJS(final String name, String roomId, String recordId, String liveId, String viewName, String viewToken) {
    try {
      ReplayLoginInfo loginInfo = new ReplayLoginInfo();
      loginInfo.setUserId("YOUR_CC_USER_ID");
      loginInfo.setRoomId(roomId);
      loginInfo.setLiveId(liveId);
      loginInfo.setRecordId(recordId);
      loginInfo.setViewerName(viewName);
      loginInfo.setViewerToken(viewToken);
      // This follows the same flow as the live variant, but on the DWLiveReplay singleton, with
      // the record and live ids added. Its onLogin receives only the template info.
      DWLiveReplay.getInstance().setLoginParams(new DWLiveReplayLoginListener() {
        @Override
        public void onLogin(TemplateInfo templateInfo) {
          Activity currentActivity = getCurrentActivity();
          if (null != currentActivity) {
            Class toActivity = null;
            try {
              toActivity = Class.forName(name);
            } catch (ClassNotFoundException e) {
              e.printStackTrace();
              return;
            }
            Intent intent = new Intent(currentActivity, toActivity);
            currentActivity.startActivity(intent);
          }
        }

        @Override
        public void onException(DWLiveException e) {
        }
      }, loginInfo);
      DWLiveReplay.getInstance().startLogin();

    } catch (Exception e) {
      throw new JSApplicationIllegalArgumentException("不能打开Activity : "
        + e.getMessage());
    }
  }

  @ReactMethod
  public void dataToJS(Callback dataCallback, Callback errorCallback) {
    try {
      // With no current activity, the resulting exception goes to errorCallback. A missing or empty
      // "data" extra sends "没有数据" to dataCallback.
      String data = getCurrentActivity().getIntent().getStringExtra("data");
      dataCallback.invoke(TextUtils.isEmpty(data) ? "没有数据" : data);
    } catch (Exception e) {
      errorCallback.invoke(e.getMessage());
    }
  }

  @ReactMethod
  public void queryAlreadyDownVideo(String userId, Callback codeCallback, Callback messageCallback) {
    try {
      String videoArr = "";
      String textArr = "";

      List<DownloadInfo> videoInfos = DataSet.getDownloadInfos("", userId, 1);
      if (videoInfos != null && videoInfos.size() > 0) {
        String result = "";
        for (DownloadInfo downloadInfo : videoInfos) {
          result += downloadInfo.getSectionId() + ",";
        }
        // Every id was appended with a trailing comma. Turning commas into spaces lets trim drop
        // the last one before the spaces become commas again: "a,b," becomes "a b ", then "a b",
        // then "a,b".
        result = result.replace(",", " ").trim();
        videoArr = result.replace(" ", ",");
      }

      List<DownloadInfo> textInfos = DataSet.getDownloadInfos("", userId, 2);
      if (textInfos != null && textInfos.size() > 0) {
        String result = "";
        for (DownloadInfo downloadInfo : textInfos) {
          result += downloadInfo.getSectionId() + ",";
        }
        result = result.replace(",", " ").trim();
        textArr = result.replace(" ", ",");
      }

      codeCallback.invoke(videoArr + "#" + textArr);
    } catch (Exception e) {
      messageCallback.invoke("");
    }
  }

  @ReactMethod
  public void doDownVideo(String uId, String dataId, String sectionCode, String videoCode, String sectionData, String courseName, Callback succCallback, Callback errCallback) {
    try {
      Integer defaultDefinition = DWIjkMediaPlayer.NORMAL_DEFINITION;
      int download = 0;
      int num = 0;
      String[] collEleArrs = sectionData.split(",");
      if (collEleArrs != null && collEleArrs.length > 0) {
        for (String collectionElement : collEleArrs) {
          num++;
          String[] videos = collectionElement.split("#video#");
          String originalValue = videos[0];
          String title = videos[1];
          String video_cc_frontcover = videos[2];
          String sort = videos[3];
          DownloadInfo downloadInfo = new DownloadInfo("", uId, title, originalValue, dataId, video_cc_frontcover,
            sectionCode, Integer.parseInt(courseName), 100, defaultDefinition, Integer.parseInt(videoCode),
            Integer.parseInt(sort), 0L, 0L, new Date());

          // 判断文件是否已经存在
          boolean hasInfo = DataSet.hasDownloadInfo(downloadInfo);
          if (!hasInfo) {
            DownloadController.insertDownloadInfo(downloadInfo, "");
            download++;
          }
        }
        // One newly inserted entry is enough for the added message; if every entry already
        // existed, the exists message is sent instead. An input such as "," splits into no
        // entries, so neither callback fires.
        if (download > 0) {
          succCallback.invoke("已加入下载列表啊");
        } else if (num > 0) {
          succCallback.invoke("文件已存在");
        }
      }
    } catch (Exception e) {
      errCallback.invoke("加入下载列表失败");
    }
  }
}
