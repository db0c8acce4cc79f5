/*
 * Lays out the student's media area: a container inflated from a stub that hosts floating
 * SuspensionVideoView windows for a shared screen, a camera stream and an audio or video player.
 * Each show method creates its window once and then reattaches the stream at the given box. Each
 * remove method detaches the stream and drops the window from the pip list. Sizing comes from the
 * base class: layoutContainerLeft or layoutContainerCenter sets the normal box, and setFullScreen
 * calls applyLayout here, which resizes the container and scales each child by the base scale.
 * setVisibility separately fits the container as a 16:9 box above a bottom bar.
 */
package com.bokecc.room.drag.view.multimedia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.bokecc.ccdocview.SPUtil;
import com.bokecc.common.utils.DensityUtil;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.room.drag.view.video.widget.SuspensionVideoView;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.stream.bean.CCStream;

public class StudentMediaLayout extends BaseMediaLayout {

    private static final int MAX_ITEMS = 100;
    private FrameLayout videoContainer;
    private SuspensionVideoView shareView = null;
    private SuspensionVideoView cameraView = null;
    private SuspensionVideoView audioView = null;

    private OrientationEventListener orientationListener;
    private BaseActivity host;
    private int roomType = 0;

    public StudentMediaLayout(BaseActivity host, int roomType, ViewStub videoParent) {
        super(host, roomType);
        this.host = host;
        this.roomType = roomType;
        // Inflated first so that findViews can find the container by id.
        videoParent.inflate();
        findViews();
    }

    @Override
    protected void findViews() {
        videoContainer = host.findViewById(R.id.student_media_video_container);
    }

    @Override
    protected void applyLayout(FrameLayout.LayoutParams params, boolean isFullScreen) {
        // This runs after setFullScreen has set scale, so each existing child is moved and resized
        // by the same ratio as the container.
        videoContainer.setLayoutParams(params);
        if (cameraView != null) {
            scaleChildView(cameraView, isFullScreen);
        }
        if (shareView != null) {
            scaleChildView(shareView, isFullScreen);
        }
        if (audioView != null) {
            scaleChildView(audioView, isFullScreen);
        }
    }

    public void removeShare(SubscribeRemoteStream stream) {
        if (shareView != null) {
            shareView.detachStream(stream);
            videoContainer.removeView(shareView);
            removePipView(shareView);
            shareView = null;
        }
    }

    public void showShare(SubscribeRemoteStream stream, CCStream boxInfo, int width, int height, int left, int top) {
        if (shareView == null) {
            // The label name is looked up from the stream's user id through the client, while the
            // camera and audio windows use the stream's own user name.
            shareView = createView(host, CCAtlasClient.getInstance().getUserName(stream.getUserId2()), 0, "", boxInfo.isInterCutVideo());
        }
        // When the window already exists, only the stream is reattached at the new box; the name
        // and inter-cut flag from the first call stay on the window.
        shareView.attachStreamAt(stream, boxInfo, width, height, left, top, false);
    }

    /**
     * Only refreshes the share window's user name label; the stream stays attached.
     */
    public void releaseShare() {
        if (shareView != null) {
            shareView.updateShareUserName();
        }
    }

    public void showCamera(SubscribeRemoteStream stream, CCStream boxInfo, int width, int height, int left, int top) {
        if (cameraView == null) {
            cameraView = createView(host, stream.getUserName(), 1, "", boxInfo.isInterCutVideo());
        }
        cameraView.attachStreamAt(stream, boxInfo, width, height, left, top, false);
    }

    public void removeCamera(SubscribeRemoteStream stream) {
        if (cameraView != null) {
            cameraView.detachStream(stream);
            videoContainer.removeView(cameraView);
            removePipView(cameraView);
            cameraView = null;
        }
    }

    /**
     * Returned so the caller can act on the audio window directly; the publisher name and
     * inter-cut flag are used only when the window is created.
     */
    public SuspensionVideoView showAudio(SubscribeRemoteStream stream, CCStream boxInfo, String publisher, int width, int height, int left, int top) {
        if (audioView == null) {
            audioView = createView(host, stream.getUserName(), 2, publisher, boxInfo.isInterCutVideo());
        }
        audioView.attachStreamAt(stream, boxInfo, width, height, left, top, false);
        return audioView;
    }

    /**
     * createView never adds the audio window to videoContainer, so only the stream and the pip
     * list entry are dropped here.
     */
    public void removeAudio(SubscribeRemoteStream stream) {
        if (audioView != null) {
            audioView.detachStream(stream);
            removePipView(audioView);
            audioView = null;
        }
    }

    /**
     * 0 returns the camera window, 1 the share window and any other value the audio window; these
     * codes are not createView's, where 0 is share and 1 is camera.
     */
    public SuspensionVideoView getView(int type){
        if (type == 0) {
            return cameraView;
        } else if (type == 1) {
            return shareView;
        } else {
            return audioView;
        }
    }


    /**
     * setOnlyClickable takes the inverse, so clickable true passes false.
     */
    public void setCameraClickable(boolean clickable){
        if(cameraView != null){
            cameraView.setOnlyClickable(!clickable);
        }
    }


    /**
     * 画面数量
     */
    private int countStreamViews() {
        // Counts only the share and camera windows; the audio window is not counted.
        int viewSize = 0;
        if (shareView != null) viewSize++;
        if (cameraView != null) viewSize++;
        return viewSize;
    }

    /**
     * bottomheight is in dp and is taken off the real screen height before a 16:9 box is fitted.
     * Example: height 1080 with a bar that dp2px turns into 180 px gives 1600 x 900; on a 1500 px
     * wide window the width is clamped to 1500 and the height becomes 1500 * 9 / 16 = 843.
     */
    public void setVisibility(int visible, int bottomheight) {
        Point realWh = DensityUtil.getRealHeight(host);
        int videoheight = realWh.y - DensityUtil.dp2px(host, bottomheight);
        int videowidth = videoheight * 16 / 9;
        int windowWidth = DensityUtil.getWidth(host);
        if (videowidth > windowWidth) {
            videowidth = windowWidth;
            videoheight = videowidth * 9 / 16;
        }
        // Only the current size changes; the base class's saved normal box is untouched, so
        // leaving full screen still restores the box from layoutContainerLeft or
        // layoutContainerCenter.
        height = videoheight;
        width = videowidth;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(videowidth, videoheight);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        videoContainer.setLayoutParams(layoutParams);
        videoContainer.setVisibility(visible);
        videoContainer.bringToFront();
    }

    public void layoutContainerLeft(int width, int height, int orderIndex) {
        layoutLeft(videoContainer, width, height, orderIndex);
    }

    public void layoutContainerCenter(int width, int height, int orderIndex) {
        layoutCenter(videoContainer, width, height, orderIndex);
    }

    /**
     * Streams are not detached and the pip list is left as is; clearPipViews empties that list.
     */
    public void removeAllViews() {
        if (cameraView != null) {
            cameraView = null;
        }
        if (shareView != null) {
            shareView = null;
        }
        if (audioView != null) {
            audioView = null;
        }
        videoContainer.removeAllViews();
    }

    /**
     * Multiplies the child's current bounds by scale and truncates them to int. Example: left 100
     * and width 300 become 200 and 600 at scale 2.0, then 100 and 300 again at 0.5; odd values can
     * lose a pixel, as 101 * 0.5 = 50.
     */
    private void scaleChildView(SuspensionVideoView child, boolean isFullScreen) {
        int top = (int) (child.getTop() * scale);
        int left = (int) (child.getLeft() * scale);
        int width = (int) (child.getWidth() * scale);
        int height = (int) (child.getHeight() * scale);
        child.layoutSuspension(left, top, width, height);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Only the share and audio windows are switched; the camera window keeps its surface order.
     */
    public void disableSurfaceZOrder() {
        if (shareView != null) {
            shareView.setZOrderSurfaceView(false);
        }
        if (audioView != null) {
            audioView.setZOrderSurfaceView(false);
        }
    }

    public void setSurfaceZOrder(boolean surfaceZOrder) {
        if (shareView != null) {
            shareView.setZOrderSurfaceView(surfaceZOrder);
        }
        if (audioView != null) {
            audioView.setZOrderSurfaceView(surfaceZOrder);
        }
    }

    /**
     * type 0 is the share view, 1 the camera view and 2 the audio view. interCutVideo switches the audio
     * view's label and hides its audio background.
     */
    private SuspensionVideoView createView(Context context, String streamUserName, int type, String publisherName, boolean interCutVideo) {
        final SuspensionVideoView suspensionView = new SuspensionVideoView(context);
        suspensionView.setBackgroundColor(Color.TRANSPARENT);
        // setOnlyClickable gets the inverse of the stored setTeacherPermission flag, which is
        // false when unset; a share window is set to true below whatever the flag is.
        suspensionView.setOnlyClickable(!SPUtil.getIntsance().getBoolean("setTeacherPermission", false));
        // Audio windows are neither added to the container nor given the tap handler. Share and
        // camera windows get both, using the same move-to-end trick that raises a tapped view.
        if (type != 2) {
            videoContainer.addView(suspensionView);
            suspensionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View lastView = videoContainer.getChildAt(videoContainer.getChildCount() - 1);
                    if (lastView == suspensionView) {
                        return;
                    }
                    videoContainer.removeView(suspensionView);
                    videoContainer.addView(suspensionView);
                }
            });
        }

        // Every window gets setType(2), whatever its kind.
        suspensionView.setType(2);
        if (type == 0) {
            suspensionView.setTopName("共享桌面");
            suspensionView.setScreenShareUser(streamUserName);
            suspensionView.setBottomName("共享人：" + streamUserName);
            suspensionView.setOnlyClickable(true);
        } else if (type == 2) {
            suspensionView.setMaxBtnVisibility(View.GONE);
            suspensionView.setAudioBgVisibility(interCutVideo ? View.GONE : View.VISIBLE);
            suspensionView.setTopName(interCutVideo ? "视频播放器" : "音频播放器");
            suspensionView.setBottomName("");
        } else {
            suspensionView.setTopName(streamUserName);
            suspensionView.setBottomName("发起人：");
        }
        // Every created window, audio included, is registered in the base pip list; the remove
        // methods take it out again.
        addPipView(suspensionView);
        return suspensionView;
    }
}
