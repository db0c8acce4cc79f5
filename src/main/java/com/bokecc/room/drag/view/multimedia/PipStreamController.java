/*
 * Manages one picture-in-picture video view inside a given parent container. It inflates the stub,
 * creates a PipVideoView on demand sized and centred in the container, shows either a subscribed
 * remote stream or a local stream view in it, and releases and removes it again. Tapping the view
 * moves it to the top of the container's drawing order. A restore request from the view is
 * forwarded to the listener set here.
 */
package com.bokecc.room.drag.view.multimedia;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.room.drag.view.video.widget.PipVideoView;
import com.bokecc.room.drag.view.video.widget.StreamVideoView2;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

public class PipStreamController {
    // view父容器
    private ViewGroup container;
    private int roomType = 0;
    private BaseActivity host;
    private PipVideoView pipView = null;
    private RestoreListener restoreListener;
    private SubscribeRemoteStream remoteStream;
    private VideoStreamView streamView;

    public PipStreamController(BaseActivity host, int roomType, ViewGroup pipVideoParent, ViewStub pipVideoView) {
        this.roomType = roomType;
        this.container = pipVideoParent;
        this.host = host;

        // The stub is inflated before initViews so that an overriding initViews can look up the
        // inflated views.
        pipVideoView.inflate();
        initViews();
    }

    protected void initViews() {}

    /**
     * Synchronized with showStream so that creating and releasing through the shared pipView field
     * do not interleave.
     */
    public synchronized void removeStream(SubscribeRemoteStream remoteStream) {
        if (pipView != null) {
            pipView.releaseVideo();
            container.removeView(pipView);
            pipView = null;
        }
    }

    /**
     * An existing pip view is reused and only its stream is swapped; the size and position
     * arguments matter only when a view has to be created.
     */
    public synchronized void showStream(SubscribeRemoteStream remoteStream, int top, int left, int width, int height) {
        this.remoteStream = remoteStream;
        if (pipView == null) {
            pipView = createPipView(width, height, left, top);
        }
        pipView.showRemoteStream(remoteStream);
    }

    /**
     * Unlike showStream, this always builds a new view and replaces the one shown.
     */
    public void showStreamView(VideoStreamView streamView, int top, int left, int width,
                               int height) {
        detachPipView();
        pipView = createPipView(width, height, left, top);
        this.streamView = streamView;
        pipView.showStreamView(streamView);
    }

    /**
     * A null stream view does nothing. Otherwise whatever pip view is current is released, removed
     * from the container and cleared.
     */
    public void removeStreamView(VideoStreamView streamView) {
        if (streamView == null)
            return;
        if (pipView == null)
            return;
        pipView.releaseVideo();
        container.removeView(pipView);
        pipView = null;
    }

    private PipVideoView createPipView(int width, int height, int left, int top) {
        final PipVideoView pipView = new PipVideoView(host);
        // restoreListener is read when restore fires, not when the view is built, so
        // setRestoreListener may be called before or after creation.
        pipView.setOnRestorePipListener(new PipVideoView.RestoreListener() {
            @Override
            public void restore() {
                if (restoreListener != null) {
                    restoreListener.onRestore(pipView);
                }
            }
        });
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(width, height);
        videoParams.gravity = Gravity.CENTER;
        pipView.setLayoutParams(videoParams);
        pipView.setBackgroundColor(Color.TRANSPARENT);
        container.addView(pipView);
        pipView.bringToFront();
        pipView.setOnlyClickable(false);
        pipView.resetToFullScreen();
        pipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later children draw on top, so removing the view and re-adding it at the end
                // raises it; when it is already last, the re-add is skipped.
                View lastView = container.getChildAt(container.getChildCount() - 1);
                if (lastView == pipView) {
                    return;
                }
                container.removeView(pipView);
                container.addView(pipView);
            }
        });
        pipView.setType(0);
        return pipView;
    }

    public void detachPipView() {
        if (pipView != null) {
            pipView.releaseVideo();
            container.removeView(pipView);
        }
    }

    public PipVideoView getPipView() {
        return pipView;
    }

    /**
     * Same move-to-end trick as the pip view's tap handler, applied to a stream view in the
     * container.
     */
    public void bringViewToFront(StreamVideoView2 view) {
        View lastView = container.getChildAt(container.getChildCount() - 1);
        if (lastView == view) {
            return;
        }
        container.removeView(view);
        container.addView(view);
    }

    public void setRestoreListener(RestoreListener restoreListener) {
        this.restoreListener = restoreListener;
    }

    /**
     * The last stream passed to showStream; the remove methods leave it set.
     */
    public SubscribeRemoteStream getRemoteStream() {
        return remoteStream;
    }

    public interface RestoreListener {
        void onRestore(PipVideoView pipView);
    }
}
