/*
 * ObjectBox entity for one upload record; its fields are package-private, with no accessors or
 * constructor here, so only code in this package reads or fills them.
 */
package com.solrazo.gyhapp.cc.entitys;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/** One video being uploaded: the file, its details for the VOD server, and how far it has come. */
@Entity
public class UploadInfo {
  /**
   * 0 until the record is stored; ObjectBox assigns it then.
   */
  @Id
  long id;
  String uploadId;
  long start;
  long end;
  int status;
  int progress;
  String title;
  String tag;
  String desc;
  String filePath;
  String videoCoverPath;
  String categoryId;
  String uploadOrResume;
  String videoId;
  String server;
  String servicetype;
  String creationTime;
  String priority;
  String fileName;
  String encodetype;
  String md5;
  String fileByteSize;
  boolean isCrop;
  int expectWidth;
}
