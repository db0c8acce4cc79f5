// Stand-in for the live SDK's TemplateInfo: the room's page layout, as the server answers a login.
package com.bokecc.sdk.mobile.live.pojo;

public class TemplateInfo {
  public final String roomId;

  public TemplateInfo(String roomId) {
    this.roomId = roomId;
  }
}
