package com.bokecc.room.drag.view.video.listener;

import com.bokecc.room.drag.model.VideoStreamView;

/**
 * 提供与本地视频对接的方法
 */
public interface LocalVideoProvider
{
    // 获取本地视频流视图
    VideoStreamView getLocalStreamView();
    // 本地推流开始时调用
    void onStartPush();
    // 本地推流停止后调用
    void onStopPush();
    // 本地视频变化后调用
    void onLocalVideoChanged();
}
