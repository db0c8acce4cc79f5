// Stand-in for the live SDK's DWLiveReplay: the replay login, answered by the sign-in stand-in.
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.SignInServer;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;

public class DWLiveReplay {
  private static final DWLiveReplay INSTANCE = new DWLiveReplay();

  private DWLiveReplayLoginListener listener;
  private ReplayLoginInfo loginInfo;

  public static DWLiveReplay getInstance() {
    return INSTANCE;
  }

  public void setLoginParams(DWLiveReplayLoginListener listener, ReplayLoginInfo loginInfo) {
    this.listener = listener;
    this.loginInfo = loginInfo;
  }

  /**
   * Unlike the live SDK, which logs in over the network, this only refuses empty fields, and the
   * template it answers holds just the room id.
   */
  public void startLogin() {
    final DWLiveReplayLoginListener l = listener;
    final ReplayLoginInfo info = loginInfo;
    SignInServer.login(new SignInServer.Answer() {
      @Override
      public void onLogin() {
        l.onLogin(new TemplateInfo(info.getRoomId()));
      }

      @Override
      public void onException(DWLiveException e) {
        l.onException(e);
      }
    }, "roomId", info.getRoomId(), "userId", info.getUserId(), "liveId", info.getLiveId(),
        "recordId", info.getRecordId(), "viewerName", info.getViewerName());
  }
}
