// Stand-in for the live SDK's DWLiveReplayLoginListener: the answer to a replay login.
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;

public interface DWLiveReplayLoginListener {
  void onLogin(TemplateInfo templateInfo);

  void onException(DWLiveException e);
}
