/*
 * Passes stream events on to two containers. Share and camera subscribe or publish events go to
 * the StudentMediaLayout, and stream or video layout and state updates go to the MultiStreamPanel.
 * Each forwarding method returns without effect when its container is null.
 */
package com.bokecc.room.drag.view.stream;

import com.bokecc.room.drag.model.DocPageInfo;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.multimedia.MultiStreamPanel;
import com.bokecc.room.drag.view.multimedia.StudentMediaLayout;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.stream.bean.CCStream;

import java.util.ArrayList;

import org.json.JSONArray;

public class StreamDispatcher {

    // 摄像头和分享的布局容器
    private StudentMediaLayout streamPresenter;
    // 多流布局容器
    private MultiStreamPanel videoPresenter;
    // 状态回调
    private StateCallback stateCallback;

    public StreamDispatcher(StudentMediaLayout streamPresenter, MultiStreamPanel videoPresenter) {
        this.streamPresenter = streamPresenter;
        this.videoPresenter = videoPresenter;
    }

    public void setStateCallback(StateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    /**
     * Shows the shared stream at the given size and position in the media layout.
     */
    public void onSubscribe(SubscribeRemoteStream subscribeRemoteStream, CCStream stream, int width, int height, int left, int top) {
        if (streamPresenter == null)
            return;
        streamPresenter.showShare(subscribeRemoteStream, stream, width, height, left, top);
    }

    /**
     * Removes the shared stream for this subscription.
     */
    public void onPublishStart(SubscribeRemoteStream subscribeRemoteStream) {
        if (streamPresenter == null)
            return;
        streamPresenter.removeShare(subscribeRemoteStream);
    }

    /**
     * Shows the camera view for this subscription at the given size and position.
     */
    public void onUnsubscribe(SubscribeRemoteStream subscribeRemoteStream, CCStream stream, int width, int height, int left, int top) {
        if (streamPresenter == null)
            return;
        streamPresenter.showCamera(subscribeRemoteStream, stream, width, height, left, top);
    }

    /**
     * Removes the camera view for this subscription.
     */
    public void onPublishStop(SubscribeRemoteStream subscribeRemoteStream) {
        if (streamPresenter == null)
            return;
        streamPresenter.removeCamera(subscribeRemoteStream);
    }

    /**
     * 设置摄像头坐标和边长
     */
    public synchronized void setStreamLayout(SubscribeRemoteStream stream, int radius, double centerX, double centerY, double widthRatio, double heightRatio) {
        // Synchronized with setStreamState on this dispatcher, so adding and removing streams on
        // the panel cannot interleave between threads. The ratios and center are passed unchanged
        // to addStreamAtRatio.
        if (videoPresenter == null)
            return;
        videoPresenter.addStreamAtRatio(stream, radius, centerX, centerY, widthRatio, heightRatio);
    }

    /**
     * 设置摄像头状态(是否演示)
     */
    public synchronized void setStreamState(SubscribeRemoteStream stream, int top) {
        // Passes the stream and top to removeStream on the panel.
        if (videoPresenter == null)
            return;
        videoPresenter.removeStream(stream, top);
    }

    /**
     * 设置多流坐标和边长
     */
    public void setVideoLayout(VideoStreamView view, int radius, double centerX, double centerY, double widthRatio, double heightRatio) {
        // Passes the view with its radius, center and size ratios to updateMainStream on the
        // panel.
        if (videoPresenter == null)
            return;
        videoPresenter.updateMainStream(view, radius, centerX, centerY, widthRatio, heightRatio);
    }

    /**
     * 设置多流状态(是否演示)
     */
    public void setVideoState(VideoStreamView view, int top) {
        // Passes the view and top to removeVideoView on the panel.
        if (videoPresenter == null)
            return;
        videoPresenter.removeVideoView(view, top);
    }

    public void onAuth(String id, boolean auth) {
    }

    public void onPageList(String url, ArrayList<DocPageInfo> list, int currentPage) {
    }

    public void onSetTeacherStatus(String teacherId, boolean authTeacher) {
    }

    public void onDocDomOperationSync(JSONArray array) {
    }

    private void clearStreams() {
    }

    private void clearVideos() {
    }

    public void pauseAll() {
    }

    public void resumeAll() {
    }

    public void stopAll() {
    }

    public void refreshAll() {
    }

    private void updateSize(int width, int height) {
    }

    /**
     * Reports a start or stop as a boolean.
     */
    public interface StateCallback {
        void onStateChanged(boolean start);
    }
}
