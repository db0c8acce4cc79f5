/*
 * Declares one callback with no arguments, so the listener gets no event details.
 */
package com.bokecc.courseware.view.listener;

/**
 * 文本工具点击监听：点中文本图形或用文本工具点击空白处时回调，宿主据此显示文本输入框
 */
public interface TextClickListener {

    void onClick();
}
