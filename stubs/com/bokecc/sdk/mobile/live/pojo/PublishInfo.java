// Stand-in for the live SDK's PublishInfo: whether the room is on air, as a login sees it.
package com.bokecc.sdk.mobile.live.pojo;

public class PublishInfo {
  public final String roomId;

  public PublishInfo(String roomId) {
    this.roomId = roomId;
  }
}
