/*
 * Lets JS place a CCPlayVideoController as the native view RNVodPlayer and drive it. Setting the
 * play_parameters prop starts playback. Commands sent by name through getCommandsMap arrive in
 * receiveCommand as ids and are forwarded to the controller. The position command answers by
 * emitting a device event through sendEvent, which uses the static myContext set whenever a view
 * is created.
 */
package com.solrazo.gyhapp.cc;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

public class RNVodPlayer extends ViewGroupManager<CCPlayVideoController> {

  private static final int RN_UPDATE_VID = 808;
  private static final int RN_START_OR_PAUSE = 809;
  private static final int RN_PLAY = 810;
  private static final int RN_PAUSE = 811;
  private static final int RN_RELEASE = 812;
  private static final int RN_RELOAD_PLAY = 813;
  private static final int RN_CURRENT_POSITION = 814;
  private static final int RN_CHANGE_PORTRAIT = 819;
  private static final int RN_RECORD = 820;
  private static final String RN_VOD_PLAYER = "RNVodPlayer";
  /**
   * Holds the context of the most recently created view, so with several views every position
   * event goes through the latest one.
   */
  public static ReactContext myContext = null;

  @Override
  public String getName() {
    return RN_VOD_PLAYER;
  }

  @Override
  protected CCPlayVideoController createViewInstance(ThemedReactContext reactContext) {
    myContext = reactContext;
    return new CCPlayVideoController(reactContext.getCurrentActivity());
  }

  @Override
  public void onDropViewInstance(CCPlayVideoController view) {
    super.onDropViewInstance(view);
  }

  @Override
  @Nullable
  public Map<String, Integer> getCommandsMap() {
    // Keys are the command names JS dispatches, and the ids are the case labels that
    // receiveCommand switches on.
    Map<String, Integer> map = new HashMap<>();
    map.put("updateVid", RN_UPDATE_VID);
    map.put("play", RN_PLAY);
    map.put("pause", RN_PAUSE);
    map.put("release", RN_RELEASE);
    map.put("reloadPlay", RN_RELOAD_PLAY);
    map.put("currentPosition", RN_CURRENT_POSITION);
    map.put("changePortrait", RN_CHANGE_PORTRAIT);
    map.put("record", RN_RECORD);
    return map;
  }

  @Override
  public void receiveCommand(CCPlayVideoController root, int commandId, @javax.annotation.Nullable ReadableArray args) {
    switch (commandId) {
      case RN_UPDATE_VID: {
        if (args != null) {
          // The args must hold the video id and then a name, and the id is trimmed before
          // resetPlay. A null args skips the command.
          String vid = args.getString(0);
          String v_name = args.getString(1);
          root.resetPlay(vid.trim(), v_name);
        }
        break;
      }
      case RN_PLAY: {
        // The play and pause commands both forward their first argument unchanged to
        // playOrPauseVideo.
        root.playOrPauseVideo(args.getString(0));
        break;
      }
      case RN_PAUSE: {
        root.playOrPauseVideo(args.getString(0));
        break;
      }
      case RN_RELEASE: {
        if (root != null) {
          root.onDestroy();
        }
        break;
      }
      case RN_RELOAD_PLAY: {
        // Restarts from the beginning: it seeks to 0 first, then passes "play".
        root.seekTo(0);
        root.playOrPauseVideo("play");
        break;
      }
      case RN_CURRENT_POSITION: {
        // 当前播放时间  以毫秒为单位
        long currentPosition = root.getPlayTime();
        // 转化为秒
        long second = currentPosition / 1000;
        // The integer division drops the remainder: 65432 ms gives 65, which is sent as the string
        // "65" under the key second in a PositionEventReminder event.
        WritableMap params = Arguments.createMap();
        params.putString("second", "" + second);
        sendEvent(myContext, "PositionEventReminder", params);
        break;
      }
      case RN_CHANGE_PORTRAIT: {
        root.setPortrait();
        break;
      }
      case RN_RECORD: {
        if (root != null) {
          root.onRecord();
        }
        break;
      }
    }
  }

  @ReactProp(name = "play_parameters")
  public void setVid(CCPlayVideoController root, ReadableMap params) {
    // The params map must contain vid, is_auto_start, v_name and uid. Each value is read by key
    // and passed to play together with the constant 1.
    root.play(params.getString("vid"), 1, params.getBoolean("is_auto_start"),
      params.getString("v_name"), params.getString("uid"));
  }


  /*
   * 发送事件到RN
   */
  public static void sendEvent(ReactContext reactContext,
                               String eventName,
                               @javax.annotation.Nullable WritableMap params) {
    // Emits on the JS device event emitter, so JS listeners subscribe by eventName. The params may
    // be null.
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }
}
