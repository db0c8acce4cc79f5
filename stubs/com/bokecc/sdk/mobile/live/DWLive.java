// Stand-in for the live SDK's DWLive: the live login, answered by the sign-in stand-in.
package com.bokecc.sdk.mobile.live;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;

public class DWLive {
  private static final DWLive INSTANCE = new DWLive();

  private DWLiveLoginListener listener;
  private LoginInfo loginInfo;

  public static DWLive getInstance() {
    return INSTANCE;
  }

  public void setDWLiveLoginParams(DWLiveLoginListener listener, LoginInfo loginInfo) {
    this.listener = listener;
    this.loginInfo = loginInfo;
  }

  /**
   * Unlike the live SDK, which logs in at its server over the network, this only refuses empty
   * fields and never sends the viewer token.
   */
  public void startLogin() {
    final DWLiveLoginListener l = listener;
    final LoginInfo info = loginInfo;
    SignInServer.login(new SignInServer.Answer() {
      @Override
      public void onLogin() {
        l.onLogin(new TemplateInfo(info.getRoomId()), new Viewer(info.getUserId(), info.getViewerName()),
            new RoomInfo(info.getRoomId()), new PublishInfo(info.getRoomId()));
      }

      @Override
      public void onException(DWLiveException e) {
        l.onException(e);
      }
    }, "roomId", info.getRoomId(), "userId", info.getUserId(), "viewerName", info.getViewerName());
  }
}
