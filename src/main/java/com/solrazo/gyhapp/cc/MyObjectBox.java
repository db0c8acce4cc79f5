/*
 * Builds the ObjectBox store configuration for DownloadInfo, UploadInfo and VideoPosition.
 * builder() creates a BoxStoreBuilder from the binary model that getModel() produces, then
 * registers each entity's generated meta class. The model and those meta classes therefore have to
 * describe the same three entities. getModel() declares every entity and property with a name, a
 * local id and a uid, plus type codes and flags. ObjectBox uses these ids and uids to match the
 * model against an existing store.
 */
package com.solrazo.gyhapp.cc;

import com.solrazo.gyhapp.cc.data.VideoPosition_;
import com.solrazo.gyhapp.cc.entitys.DownloadInfo_;
import com.solrazo.gyhapp.cc.entitys.UploadInfo_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * All known entities, referenced by the {@link #getModel() model}.
 */
public class MyObjectBox {
  /** Call to access the {@link BoxStore}. */
  public static BoxStoreBuilder builder() {
    // A fresh model is encoded on every builder() call. The entity() calls that follow add the
    // meta instances for the same entities the model names.
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    builder.entity(DownloadInfo_.__INSTANCE);
    builder.entity(UploadInfo_.__INSTANCE);
    builder.entity(VideoPosition_.__INSTANCE);
    return builder;
  }

  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // The last entity id must be the highest entity declared below: 3 and this uid are exactly the
    // values given to VideoPosition.
    modelBuilder.lastEntityId(3, 8655740476254171368L);
    // No index or relation is declared below, and these calls record none.
    modelBuilder.lastIndexId(0, 0L);
    modelBuilder.lastRelationId(0, 0L);

    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DownloadInfo");
    // The lastPropertyId repeats the id and uid of the final property, sort (17), and stays equal
    // to the highest property id declared.
    entityBuilder.id(1, 2334264647795788949L).lastPropertyId(17, 6381347084473343750L);
    entityBuilder.flags(1);
    // Each property call passes the field name and a type code, then its local id and uid.
    entityBuilder.property("id", 6).id(1, 1330569678248202147L).flags(1);
    entityBuilder.property("videoId", 9).id(2, 6353205843916647605L);
    entityBuilder.property("format", 9).id(3, 4776453520054908931L);
    entityBuilder.property("downloadMode", 5).id(4, 8694485147486280747L).flags(4);
    entityBuilder.property("videoCover", 9).id(5, 1984601892309318100L);
    entityBuilder.property("start", 6).id(6, 8271465420705013638L).flags(4);
    entityBuilder.property("end", 6).id(7, 8628248089939767738L).flags(4);
    entityBuilder.property("status", 5).id(8, 295155874151677854L).flags(4);
    entityBuilder.property("createTime", 10).id(9, 1677678277936310405L);
    entityBuilder.property("definition", 5).id(10, 7397685138872674039L).flags(4);
    entityBuilder.property("courseId", 9).id(11, 8646618616502256903L);
    entityBuilder.property("courseName", 9).id(12, 3302473379838348472L);
    entityBuilder.property("sectionId", 9).id(13, 6148531889739659973L);
    entityBuilder.property("sectionName", 9).id(14, 1158614861841113169L);
    entityBuilder.property("userId", 9).id(15, 4727284731784425952L);
    entityBuilder.property("parentSort", 5).id(16, 4212799270332436738L).flags(4);
    entityBuilder.property("sort", 5).id(17, 6381347084473343750L).flags(4);
    entityBuilder.entityDone();


    entityBuilder = modelBuilder.entity("UploadInfo");
    // The values 24 and this uid repeat those of expectWidth, the last UploadInfo property.
    entityBuilder.id(2, 5340073558379011001L).lastPropertyId(24, 4715847286673209118L);
    entityBuilder.flags(1);
    entityBuilder.property("id", 6).id(1, 4636549350791280732L).flags(1);
    entityBuilder.property("uploadId", 9).id(2, 3287881892314276157L);
    entityBuilder.property("start", 6).id(3, 7805303670046495075L).flags(4);
    entityBuilder.property("end", 6).id(4, 6914424486834914037L).flags(4);
    entityBuilder.property("status", 5).id(5, 8798845539254344106L).flags(4);
    entityBuilder.property("progress", 5).id(6, 2621615497158956273L).flags(4);
    entityBuilder.property("title", 9).id(7, 6974392137900015547L);
    entityBuilder.property("tag", 9).id(8, 6088136613494925462L);
    entityBuilder.property("desc", 9).id(9, 8588592553897166447L);
    entityBuilder.property("filePath", 9).id(10, 4443781635096673279L);
    entityBuilder.property("videoCoverPath", 9).id(11, 7150273347337072458L);
    entityBuilder.property("categoryId", 9).id(12, 5773097282008212580L);
    entityBuilder.property("uploadOrResume", 9).id(13, 9033847037192849292L);
    entityBuilder.property("videoId", 9).id(14, 3196871449101807213L);
    entityBuilder.property("server", 9).id(15, 6022220072326897431L);
    entityBuilder.property("servicetype", 9).id(16, 1996810327134769727L);
    entityBuilder.property("creationTime", 9).id(17, 2203028118787322555L);
    entityBuilder.property("priority", 9).id(18, 6964016889051253685L);
    entityBuilder.property("fileName", 9).id(19, 6509190241190143467L);
    entityBuilder.property("encodetype", 9).id(20, 7112935922336793702L);
    entityBuilder.property("md5", 9).id(21, 842202644106529527L);
    entityBuilder.property("fileByteSize", 9).id(22, 2666908760078549879L);
    entityBuilder.property("isCrop", 1).id(23, 7699123076602737211L).flags(4);
    entityBuilder.property("expectWidth", 5).id(24, 4715847286673209118L).flags(4);
    entityBuilder.entityDone();


    entityBuilder = modelBuilder.entity("VideoPosition");
    // The values 3 and this uid repeat those of position, the last VideoPosition property.
    entityBuilder.id(3, 8655740476254171368L).lastPropertyId(3, 8857090116467235295L);
    entityBuilder.flags(1);
    entityBuilder.property("id", 6).id(1, 2221831425440697465L).flags(1);
    entityBuilder.property("videoId", 9).id(2, 3516208590011802458L);
    entityBuilder.property("position", 5).id(3, 8857090116467235295L).flags(4);
    entityBuilder.entityDone();

    // The serialized bytes are what the BoxStoreBuilder constructor in builder() takes as its
    // model.
    return modelBuilder.build();
  }
}
