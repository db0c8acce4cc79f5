/*
 * ObjectBox entity for one download entry. DataSet queries it by userId, videoId, downloadMode and
 * courseId. Its fields are package-private, so code outside this package reads them only through
 * the few getters and can set only courseName.
 */
package com.solrazo.gyhapp.cc.entitys;

import java.util.Date;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * One video queued for download: which video, for which user, course and section, in which mode
 * (1 or 2, the two download lists), and how far it has come.
 */
@Entity
public class DownloadInfo {
  /**
   * 0 until the entry is first stored; ObjectBox then assigns it, and a later put with that id
   * overwrites the row.
   */
  @Id
  long id;
  String videoId;
  String format;
  int downloadMode;
  String videoCover;
  long start;
  long end;
  int status;
  Date createTime;
  int definition;
  String courseId;
  /**
   * Not set by the long constructor; only setCourseName fills it.
   */
  String courseName;
  String sectionId;
  String sectionName;
  String userId;
  int parentSort;
  int sort;

  public DownloadInfo() {
  }

  /**
   * The parameters come in a different order from the fields (format first, createTime last), so
   * positional calls must follow this list.
   */
  public DownloadInfo(String format, String userId, String sectionName, String videoId, String courseId,
                      String videoCover, String sectionId, int downloadMode, int status, int definition,
                      int parentSort, int sort, long start, long end, Date createTime) {
    this.format = format;
    this.userId = userId;
    this.sectionName = sectionName;
    this.videoId = videoId;
    this.courseId = courseId;
    this.videoCover = videoCover;
    this.sectionId = sectionId;
    this.downloadMode = downloadMode;
    this.status = status;
    this.definition = definition;
    this.parentSort = parentSort;
    this.sort = sort;
    this.start = start;
    this.end = end;
    this.createTime = createTime;
  }

  public String getVideoId() {
    return videoId;
  }

  public String getUserId() {
    return userId;
  }

  public int getDownloadMode() {
    return downloadMode;
  }

  public String getSectionId() {
    return sectionId;
  }

  public void setCourseName(String courseName) {
    this.courseName = courseName;
  }
}
