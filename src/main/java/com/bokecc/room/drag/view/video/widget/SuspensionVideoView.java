/*
 * A draggable, resizable floating panel that shows one remote stream's SurfaceView between a top
 * bar (name, hide and out/in buttons) and a bottom name bar. An attach call takes the stream's
 * SurfaceView away from its current parent and puts it in this panel, marks suspension active and
 * keeps the stream so its id and sharer name can be looked up. Sizing happens in the drag-complete
 * callback, layoutSuspension and layoutSuspensionRatio, which all use the same rule. They reserve
 * a 24 dp bar above and below the video, give the surface a 16:9 width and shrink it when that is
 * wider than the panel. detachStream detaches the stream, hides the surface, notifies the listener
 * and clears the stream; the surface stays a child of the panel.
 */
package com.bokecc.room.drag.view.video.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.view.widget.DragResizeLayout;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.common.exception.StreamException;
import com.bokecc.stream.bean.CCStream;

public class SuspensionVideoView extends DragResizeLayout {

    private final String TAG = "SuspensionVideoView";

    private RelativeLayout topLayout;
    private TextView topNameView;
    private ImageView topHideButton;
    private ImageView topOutButton;

    private RelativeLayout bottomLayout;
    private TextView bottomNameView;

    private View audioBgView;

    /**
     * Assigned only by the attach methods, and only when the stream has a surface view; it stays
     * null until then. layoutSuspension, layoutSuspensionRatio's resize branch,
     * setZOrderSurfaceView and the drag callback use it without a null check, so they need a prior
     * successful attach.
     */
    private volatile SurfaceView surfaceView;

    private FrameLayout videoFrame;

    private String topName;
    private String bottomName;

    /**
     * Once this is non-empty, updateShareUserName no longer looks the name up.
     */
    private String screenShareUser;

    /**
     * True from an attach call until detachStream. It gates setSurfaceVisibility.
     */
    private boolean suspensionActive = false;

    private SubscribeRemoteStream remoteStream = null;

    private SuspensionVideoListener listener = null;
    /**
     * Recorded by restoreVideo from the params it is given and used by suspend as the small
     * panel's margins.
     */
    private int savedLeft = 0;
    private int savedTop = 0;
    /**
     * Recorded by attachStreamAt and layoutSuspensionRatio; in this class they are read back only
     * through their getters.
     */
    private int suspTop = 0;
    private int suspLeft = 0;
    private int suspWidth = 0;
    private int suspHeight = 0;

    public String getScreenShareUser() {
        return screenShareUser;
    }

    public void setScreenShareUser(String screenShareUser) {
        this.screenShareUser = screenShareUser;
    }

    public SuspensionVideoView(Context context) {
        super(context);
        initView(context);
    }

    public SuspensionVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SuspensionVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout must be inflated into this view before the findViewById calls below, or they
        // return null.
        LayoutInflater.from(context).inflate(R.layout.cc_suspension_video_ui_layout, this);
        setOnCompleteDragListener(new OnCompleteDragListener() {

            @Override
            public void onCompleteDrag(int state, boolean centerScrollTo, int width, int height) {
                // 设置videoFrame
                int videoFrameHeight = height - Tools.dipToPixel(24) * 2;
                FrameLayout.LayoutParams videoFrameParamsNew = new FrameLayout.LayoutParams(width, videoFrameHeight);
                videoFrameParamsNew.topMargin = Tools.dipToPixel(24);
                videoFrame.setLayoutParams(videoFrameParamsNew);
                // 设置SurfaceView
                int surfaceWidth = videoFrameHeight * 16 / 9;
                if (surfaceWidth > width) {
                    surfaceWidth = width - Tools.dipToPixel(8) * 2;
                }
                FrameLayout.LayoutParams surfacesParamsNew = new FrameLayout.LayoutParams(surfaceWidth, videoFrameHeight);
                surfacesParamsNew.gravity = Gravity.CENTER_HORIZONTAL;
                surfaceView.setLayoutParams(surfacesParamsNew);
            }
        });
        // Every callback is left empty, so the base class's drag-button events cause no action
        // here.
        setOnClickDragButtonListener(new OnClickDragButtonListener() {
            @Override
            public void onOutStateChanged(boolean outState) {

            }

            @Override
            public void onDragGone(boolean state) {

            }

            @Override
            public void onDragVisible(boolean state) {

            }

            @Override
            public void onOnlyClickableChanged(boolean onlyClickable) {

            }
        });
        topLayout = (RelativeLayout) findViewById(R.id.rl_top_layout);
        topNameView = (TextView) findViewById(R.id.tv_top_name);
        topHideButton = (ImageView) findViewById(R.id.iv_top_hide);
        topOutButton = (ImageView) findViewById(R.id.iv_top_out);
        topOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOut comes from DragResizeLayout. After each move the button shows the opposite
                // action, so the next click reverses the move.
                if (!isOut()) {
                    // 移动到下边就显示内嵌按钮
                    animateOut();
                    topOutButton.setBackground(getResources().getDrawable(R.mipmap.mdeia_top_in_button));
                } else {
                    // 移动回原位就显示伸出按钮
                    animateIn();
                    topOutButton.setBackground(getResources().getDrawable(R.mipmap.mdeia_top_out_button));
                }

            }
        });
        topHideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel through the base class; the attached stream and surface are left
                // as they are.
                setDragGone(true);
            }
        });
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_layout);
        bottomNameView = (TextView) findViewById(R.id.tv_bottom_name);

        videoFrame = (FrameLayout) findViewById(R.id.fl_video);

        audioBgView = findViewById(R.id.interCutAudioBg);
    }

    /**
     * Null checks guard against the inflated layout lacking these views.
     */
    public void setAudioBgVisibility(int visibility) {
        if (audioBgView != null) {
            audioBgView.setVisibility(visibility);
        }
    }

    public void setMaxBtnVisibility(int visibility) {
        if (topOutButton != null) {
            topOutButton.setVisibility(visibility);
        }
    }

    public void setListener(SuspensionVideoListener listener) {
        this.listener = listener;
    }

    /**
     * onSuspend is called from suspend and from detachStream; onRestore is called from
     * restoreVideo.
     */
    public interface SuspensionVideoListener {
        void onSuspend();

        void onRestore();
    }

    /**
     * This moves the stream's SurfaceView directly into this layout, not into videoFrame. It marks
     * suspension active, which setSurfaceVisibility relies on.
     */
    public synchronized void attachStream(SubscribeRemoteStream remoteStream, CCStream localStreamExt) {
        // The flag and stream are set even when no surface view is available, so
        // setSurfaceVisibility and getSuspensionStreamId act on this stream before any video is
        // shown.
        this.suspensionActive = true;
        this.remoteStream = remoteStream;
        if (localStreamExt != null && localStreamExt.getSurfaceView() != null) {
            surfaceView = localStreamExt.getSurfaceView();
            // 先从原父布局中移除
            ViewParent parent = surfaceView.getParent();
            // A View can have only one parent, and addView throws IllegalStateException for a
            // child that still has one, so the surface is removed from its old container first.
            ViewGroup p = (ViewGroup) parent;
            if (null != p) {
                p.removeView(surfaceView);
            }
            surfaceView.setVisibility(VISIBLE);
            // Added straight to the panel without new layout params, unlike attachStreamAt, which
            // places it inside videoFrame and sizes it.
            addView(surfaceView);
            setVisibility(VISIBLE);
        }
    }

    public synchronized void attachStreamAt(SubscribeRemoteStream remoteStream, CCStream localStreamExt, int suspTop, int suspLeft, int suspWidth, int suspHeight, boolean isZorderOnTop) {
        this.suspensionActive = true;
        this.remoteStream = remoteStream;
        // The geometry is stored before the surface check, so the getters report it even when no
        // surface is attached.
        setSuspTop(suspTop);
        setSuspLeft(suspLeft);
        setSuspWidth(suspWidth);
        setSuspHeight(suspHeight);
        if (localStreamExt != null && localStreamExt.getSurfaceView() != null) {
            surfaceView = localStreamExt.getSurfaceView();
            // 先从原父布局中移除
            ViewParent parent = surfaceView.getParent();
            ViewGroup p = (ViewGroup) parent;
            if (null != p) {
                p.removeView(surfaceView);
            }
            //设置是否顶部插播
            setVideoTop(isZorderOnTop);
            surfaceView.setVisibility(VISIBLE);
            // Runs before the surface joins videoFrame; the method also sets the surface's layout
            // params, which is why surfaceView must be assigned above.
            layoutSuspension(suspLeft,suspTop,suspWidth,suspHeight);
            videoFrame.addView(surfaceView);
            setVisibility(VISIBLE);
        }
    }

    public void detachStream(final SubscribeRemoteStream remoteStream) {
        // The finally block makes the reset run whether detach succeeds or throws, so the panel
        // never stays marked active after this call.
        try {
            remoteStream.detach();
        } catch (StreamException e) {
            e.printStackTrace();
        } finally {
            this.suspensionActive = false;
            FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(Tools.dipToPixel(320), Tools.dipToPixel(180));
            surfaceParams.leftMargin = 0;
            surfaceParams.topMargin = 0;
            // 不管挂没挂到上面
            FrameLayout.LayoutParams paramsNew = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            paramsNew.gravity = Gravity.CENTER;
            if (surfaceView != null) {
                // The surface keeps its place in the hierarchy and is only hidden and reset to
                // full width, centered, with content height.
                surfaceView.setLayoutParams(paramsNew);
                surfaceView.setVisibility(GONE);
            }

            if (listener != null) {
                listener.onSuspend();
            }
            // The stream is cleared last. After this, getSuspensionStreamId returns null and
            // updateShareUserName does nothing.
            this.remoteStream = null;

        }
    }

    public void setSurfaceVisibility(int visibility) {
        // While no stream is attached, visibility requests for the surface are ignored.
        if (suspensionActive) {
            if (surfaceView != null) {
                surfaceView.setVisibility(visibility);
            }
        }
    }

    /**
     * Moves the surface back into the panel at child index 1, so it is drawn after the first
     * child. The margins of the given params are saved for suspend to reuse.
     */
    private void restoreVideo(FrameLayout.LayoutParams params) {
        if (surfaceView != null) {
            removeView(surfaceView);
        }
        savedLeft = params.leftMargin;
        savedTop = params.topMargin;
        FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        surfaceParams.leftMargin = 0;
        surfaceParams.topMargin = 0;
        // 不管挂没挂到上面
        FrameLayout.LayoutParams paramsNew = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsNew.gravity = Gravity.CENTER;
        if (surfaceView != null) {
            surfaceView.setLayoutParams(paramsNew);
            addView(surfaceView, 1);
        }
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRestore();
        }
    }

    public void suspend() {
        // Shrinks the panel to 160 by 90 dp at the margins saved by restoreVideo (both 0 if it
        // never ran), then hides it.
        FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(Tools.dipToPixel(160), Tools.dipToPixel(90));
        surfaceParams.leftMargin = savedLeft;
        surfaceParams.topMargin = savedTop;
        setLayoutParams(surfaceParams);
        // 不管挂没挂到上面
        FrameLayout.LayoutParams paramsNew = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsNew.gravity = Gravity.CENTER;
        if (surfaceView != null) {
            surfaceView.setLayoutParams(paramsNew);
        }
        setVisibility(GONE);
        if (listener != null) {
            listener.onSuspend();
        }
    }

    public void updateShareUserName() {
        // The name is looked up by the stream's user id only while screenShareUser is empty. An
        // empty result leaves the bottom label unchanged and is retried on the next call.
        if (remoteStream != null) {
            if (TextUtils.isEmpty(screenShareUser)) {
                screenShareUser = CCAtlasClient.getInstance().getUserName(remoteStream.getUserId2());
                if (!TextUtils.isEmpty(screenShareUser)) {
                    setBottomName("共享人：" + screenShareUser);
                }
            }
        }
    }

    public String getTopName() {
        return topName;
    }

    public void setTopName(String topName) {
        // Both setters need initView to have run, which every constructor does.
        this.topName = topName;
        topNameView.setText(topName);
    }

    public String getBottomName() {
        return bottomName;
    }

    public void setBottomName(String bottomName) {
        this.bottomName = bottomName;
        bottomNameView.setText(bottomName);
    }

    public void layoutSuspension(int suspensionLeft, int suspensionTop, int suspensionWidth, int suspensionHeight) {
        // 设置布局框大小
        FrameLayout.LayoutParams paramsNew = new FrameLayout.LayoutParams(suspensionWidth, suspensionHeight);
        paramsNew.leftMargin = suspensionLeft;
        paramsNew.topMargin = suspensionTop;
        setLayoutParams(paramsNew);
        // 设置videoFrame
        int videoFrameHeight = suspensionHeight - Tools.dipToPixel(24) * 2;
        FrameLayout.LayoutParams videoFrameParamsNew = new FrameLayout.LayoutParams(suspensionWidth, videoFrameHeight);
        videoFrameParamsNew.topMargin = Tools.dipToPixel(24);
        videoFrame.setLayoutParams(videoFrameParamsNew);
        // 设置SurfaceView
        int surfaceViewWidth = videoFrameHeight * 16 / 9;
        if (surfaceViewWidth > suspensionWidth) {
            // Example at 1 dp = 1 px: width 200 and height 168 give a video frame 120 high; 120 *
            // 16 / 9 = 213 > 200, so the surface gets 200 - 16 = 184.
            surfaceViewWidth = suspensionWidth - Tools.dipToPixel(8) * 2;
        }
        FrameLayout.LayoutParams surfacesParamsNew = new FrameLayout.LayoutParams(surfaceViewWidth, videoFrameHeight);
        surfacesParamsNew.gravity = Gravity.CENTER_HORIZONTAL;
        surfaceView.setLayoutParams(surfacesParamsNew);
    }

    public String getSuspensionStreamId() {
        // Null whenever no stream is attached, including after detachStream.
        if (remoteStream == null){
            return null;
        }else {
            return remoteStream.getRemoteStream().getStreamId();
        }
    }

    public void layoutSuspensionRatio(int areaWidth, int areaHeight, double topRatio, double leftRatio, double widthRatio, double heightRatio) {
        //width和height的比例
        int suspensionTop = (int) (areaHeight * topRatio);
        int suspensionLeft = (int) (areaWidth * leftRatio);
        // The 40 px added to the width is not scaled by the ratio. For example, areaWidth 1000
        // with widthRatio 0.3 gives 300 + 40 = 340.
        int sWidth = (int) (areaWidth * widthRatio) + 40;
        int sHeight = (int) (areaHeight * heightRatio);
        setSuspTop(suspensionTop);
        setSuspLeft(suspensionLeft);
        setSuspWidth(sWidth);
        setSuspHeight(sHeight);
        // 设置布局框大小
        FrameLayout.LayoutParams paramsNew = null;
        // Before the first layout getWidth() is 0, so any non-negative width takes this branch.
        // Example at 1 dp = 1 px: 340 by 200 gives a frame 152 high and a surface 152 * 16 / 9 =
        // 270 wide, which fits in 340.
        if (sWidth >= 0 && sWidth != getWidth()) {
            paramsNew = new FrameLayout.LayoutParams(sWidth, sHeight);

            // 设置videoFrame
            int videoFrameHeight = sHeight - Tools.dipToPixel(24) * 2;
            FrameLayout.LayoutParams videoFrameParamsNew = new FrameLayout.LayoutParams(sWidth, videoFrameHeight);
            videoFrameParamsNew.topMargin = Tools.dipToPixel(24);
            videoFrame.setLayoutParams(videoFrameParamsNew);
            // 设置SurfaceView
            int surfaceWidth = videoFrameHeight * 16 / 9;
            if (surfaceWidth > sWidth) {
                // This branch trims 12 dp per side, while layoutSuspension and the drag callback
                // trim 8 dp.
                surfaceWidth = sWidth - Tools.dipToPixel(12) * 2;
            }
            FrameLayout.LayoutParams surfacesParamsNew = new FrameLayout.LayoutParams(surfaceWidth, videoFrameHeight);
            surfacesParamsNew.gravity = Gravity.CENTER_HORIZONTAL;
            surfaceView.setLayoutParams(surfacesParamsNew);

        } else {
            // When the width is unchanged or negative, the current size is kept, so sHeight is not
            // applied; only the margins below move the panel.
            paramsNew = new FrameLayout.LayoutParams(getWidth(), getHeight());
        }
        paramsNew.leftMargin = suspensionLeft;
        paramsNew.topMargin = suspensionTop;
        setLayoutParams(paramsNew);
    }

    public void setZOrderSurfaceView(boolean onTop) {
        // Same effect as setVideoTop but without its null check, so a surface must be attached
        // first.
        surfaceView.setZOrderOnTop(onTop);
        surfaceView.setZOrderMediaOverlay(onTop);
    }

    /**
     * Unlike setSurfaceVisibility, this does not depend on suspensionActive and also applies to
     * videoFrame and the panel itself.
     */
    public void setSuspensionVisibility(int visibility) {
        if (videoFrame != null) {
            videoFrame.setVisibility(visibility);
        }
        if (surfaceView != null) {
            surfaceView.setVisibility(visibility);
        }
        setVisibility(visibility);
    }

    public int getSuspTop() {
        return suspTop;
    }

    public void setSuspTop(int suspTop) {
        this.suspTop = suspTop;
    }

    public int getSuspLeft() {
        return suspLeft;
    }

    public void setSuspLeft(int suspLeft) {
        this.suspLeft = suspLeft;
    }

    public int getSuspWidth() {
        return suspWidth;
    }

    public void setSuspWidth(int suspWidth) {
        this.suspWidth = suspWidth;
    }

    public int getSuspHeight() {
        return suspHeight;
    }

    public void setSuspHeight(int suspHeight) {
        this.suspHeight = suspHeight;
    }

    public void setVideoTop(boolean isTop) {
        if (surfaceView != null) {
            // Called by attachStreamAt while the surface has no parent, so the z-order is set
            // before the surface is added to a window.
            surfaceView.setZOrderOnTop(isTop);
            surfaceView.setZOrderMediaOverlay(isTop);
        }
    }
}
