/*
 * Callback that receives a tapped video tile and its list position.
 */
package com.bokecc.room.drag.view.video.listener;

import com.bokecc.room.drag.model.VideoStreamView;

/**
 * 处理视频滚动条目点击事件
 */
public interface ItemClickListener
{
    void onVideoClick(VideoStreamView streamView, int position);
}
