// Stand-in for the live SDK's LoginInfo: what a live login sends to the server.
package com.bokecc.sdk.mobile.live.pojo;

public class LoginInfo {
  String roomId;
  String userId;
  String viewerName;
  String viewerToken;

  public void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setViewerName(String viewerName) {
    this.viewerName = viewerName;
  }

  public void setViewerToken(String viewerToken) {
    this.viewerToken = viewerToken;
  }

  public String getRoomId() {
    return roomId;
  }

  public String getUserId() {
    return userId;
  }

  public String getViewerName() {
    return viewerName;
  }
}
