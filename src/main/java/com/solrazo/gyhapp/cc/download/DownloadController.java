/*
 * Adds one entry to the stored download list through DataSet, after setting its course name when
 * one is given.
 */
package com.solrazo.gyhapp.cc.download;

import android.text.TextUtils;

import com.solrazo.gyhapp.cc.database.DataSet;
import com.solrazo.gyhapp.cc.entitys.DownloadInfo;

/** Puts videos on the download list. */
public class DownloadController {

  /** Stores the entry, under the course name when one is given. */
  public static void insertDownloadInfo(DownloadInfo downloadInfo, String courseName) {
    // A null or empty name leaves the entry's course name as it was.
    if (!TextUtils.isEmpty(courseName)) {
      downloadInfo.setCourseName(courseName);
    }
    DataSet.addDownloadInfo(downloadInfo);
  }
}
