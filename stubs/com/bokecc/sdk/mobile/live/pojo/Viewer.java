// Stand-in for the live SDK's Viewer: the viewer a login signed in.
package com.bokecc.sdk.mobile.live.pojo;

public class Viewer {
  public final String userId;
  public final String name;

  public Viewer(String userId, String name) {
    this.userId = userId;
    this.name = name;
  }
}
