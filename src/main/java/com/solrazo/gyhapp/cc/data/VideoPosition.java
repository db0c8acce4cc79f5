/*
 * Keeps one play position in ms per video id as an ObjectBox row; DataSet finds it by videoId and
 * updates that row in place, so each video has one.
 */
package com.solrazo.gyhapp.cc.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/** Where a video was left off (ms), so that playing it again goes on from there. */
@Entity
public class VideoPosition {
  @Id
  long id;
  String videoId;
  int position;

  public VideoPosition() {
  }

  public VideoPosition(String videoId, int position) {
    this.videoId = videoId;
    this.position = position;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
