// Stand-in for the live SDK's RoomInfo: the room a live login entered.
package com.bokecc.sdk.mobile.live.pojo;

public class RoomInfo {
  public final String roomId;

  public RoomInfo(String roomId) {
    this.roomId = roomId;
  }
}
