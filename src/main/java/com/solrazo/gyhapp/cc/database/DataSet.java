/*
 * Wraps one ObjectBox store held in a static field: init opens it, and every other method reads or
 * writes through it, so nothing here works before init. Download entries are looked up per user
 * and mode, and optionally per course. Play positions are kept as one row per video id and read
 * back as 0 when there is none.
 */
package com.solrazo.gyhapp.cc.database;

import android.content.Context;
import android.text.TextUtils;

import com.solrazo.gyhapp.cc.MyObjectBox;
import com.solrazo.gyhapp.cc.data.VideoPosition;
import com.solrazo.gyhapp.cc.data.VideoPosition_;
import com.solrazo.gyhapp.cc.entitys.DownloadInfo;
import com.solrazo.gyhapp.cc.entitys.DownloadInfo_;

import java.util.List;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

/**
 * The app's store (ObjectBox, in the app's files): the download list and the play positions.
 */
public class DataSet {

  /**
   * Null until init; every method below uses it directly.
   */
  private static BoxStore boxStore;

  /** Opens the store in the app's files; the Application calls this once when it starts. */
  public static void init(Context context) {
    // A second init closes the open store before building a new one, so two stores are never open
    // at once.
    if (boxStore != null) {
      boxStore.close();
    }
    boxStore = MyObjectBox.builder().androidContext(context).build();
  }

  private static Box<DownloadInfo> downloadBox() {
    return boxStore.boxFor(DownloadInfo.class);
  }

  /** The user's downloads of one mode (1 or 2); an empty courseId means every course. */
  public static List<DownloadInfo> getDownloadInfos(String courseId, String userId, int downloadMode) {
    QueryBuilder<DownloadInfo> builder = downloadBox().query()
      .equal(DownloadInfo_.userId, userId, QueryBuilder.StringOrder.CASE_SENSITIVE)
      .equal(DownloadInfo_.downloadMode, downloadMode);
    // Example: a courseId of "" or null drops the course filter and returns every course's entries
    // for that user and mode.
    if (!TextUtils.isEmpty(courseId)) {
      builder.equal(DownloadInfo_.courseId, courseId, QueryBuilder.StringOrder.CASE_SENSITIVE);
    }
    // try-with-resources closes the query once find has fetched the list.
    try (Query<DownloadInfo> query = builder.build()) {
      return query.find();
    }
  }

  /** Whether the user already has this video in the list of the same mode. */
  public static boolean hasDownloadInfo(DownloadInfo info) {
    try (Query<DownloadInfo> query = downloadBox().query()
      .equal(DownloadInfo_.userId, info.getUserId(), QueryBuilder.StringOrder.CASE_SENSITIVE)
      .equal(DownloadInfo_.videoId, info.getVideoId(), QueryBuilder.StringOrder.CASE_SENSITIVE)
      .equal(DownloadInfo_.downloadMode, info.getDownloadMode())
      .build()) {
      // Matches on user, video and mode only, so the same video in the other mode counts as a
      // separate entry.
      return query.count() > 0;
    }
  }

  public static void addDownloadInfo(DownloadInfo info) {
    // No duplicate check here; hasDownloadInfo is the separate test.
    downloadBox().put(info);
  }

  private static VideoPosition findVideoPosition(String videoId) {
    try (Query<VideoPosition> query = boxStore.boxFor(VideoPosition.class).query()
      .equal(VideoPosition_.videoId, videoId, QueryBuilder.StringOrder.CASE_SENSITIVE)
      .build()) {
      return query.findFirst();
    }
  }

  /** Where the video was left off (ms), 0 when never. */
  public static int getVideoPosition(String videoId) {
    VideoPosition videoPosition = findVideoPosition(videoId);
    return videoPosition == null ? 0 : videoPosition.getPosition();
  }

  public static void saveVideoPosition(String videoId, int position) {
    // Updates the row found, if any, so repeated saves keep a single row; saving 30000 then 45000
    // leaves one row at 45000.
    VideoPosition videoPosition = findVideoPosition(videoId);
    if (videoPosition == null) {
      videoPosition = new VideoPosition(videoId, position);
    } else {
      videoPosition.setPosition(position);
    }
    boxStore.boxFor(VideoPosition.class).put(videoPosition);
  }
}
