// Stand-in for the live SDK's ReplayLoginInfo: what a replay login sends to the server.
package com.bokecc.sdk.mobile.live.replay.pojo;

import com.bokecc.sdk.mobile.live.pojo.LoginInfo;

public class ReplayLoginInfo extends LoginInfo {
  private String liveId;
  private String recordId;

  public void setLiveId(String liveId) {
    this.liveId = liveId;
  }

  public void setRecordId(String recordId) {
    this.recordId = recordId;
  }

  public String getLiveId() {
    return liveId;
  }

  public String getRecordId() {
    return recordId;
  }
}
