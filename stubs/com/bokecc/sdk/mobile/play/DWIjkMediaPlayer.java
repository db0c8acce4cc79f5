// Stand-in for the VOD SDK's player: hands the playing on to android.media.MediaPlayer. A vid
// becomes an address on the VOD server that the setting "cc.vod.base" names (this machine unless
// set otherwise).
package com.bokecc.sdk.mobile.play;

import android.media.MediaPlayer;

import java.io.IOException;

public class DWIjkMediaPlayer extends MediaPlayer {
  public static final int NORMAL_DEFINITION = 10;

  /** The playable address of a vid. */
  public static String playUrl(String vid) {
    return System.getProperty("cc.vod.base", "http://127.0.0.1:8390/vod/") + vid + ".mp4";
  }

  /** Points the player at the video vid; prepare() or prepareAsync() follows. */
  public void setVid(String vid) throws IOException {
    setDataSource(playUrl(vid));
  }
}
