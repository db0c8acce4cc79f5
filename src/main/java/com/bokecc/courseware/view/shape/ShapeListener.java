/*
 * Callbacks a shape view uses to report a click or a finished move with its record.
 */
package com.bokecc.courseware.view.shape;

import com.bokecc.sskt.base.bean.CCCoursewareInfo;

/**
 * 图形控件操作监听器
 */
public interface ShapeListener {

    public void onShapeClick(CCCoursewareInfo shape);

    public void onShapeMoved(CCCoursewareInfo shape);

}
