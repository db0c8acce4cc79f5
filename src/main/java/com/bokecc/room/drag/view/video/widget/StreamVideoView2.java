/*
 * A draggable, resizable tile that shows one participant's video surface under overlays for name,
 * cups, mic, drawing, assistant role and camera-off state. A stream is attached in one of two
 * ways. bindRemoteStream gets a surface from setSubRender for a subscribed remote stream.
 * bindStreamView reuses the surface a VideoStreamView already owns. Both record the stream,
 * refresh the overlays through initState and add the surface to videoRoot. While pipLayout is
 * visible, binding and releasing leave the surface alone, so the order of setPipVisibility and
 * bind/release calls matters. When a drag ends, the new size goes out through sendVideoOperator;
 * setVideoLayout goes the other way, placing the tile from fractions of its parent's size.
 */
package com.bokecc.room.drag.view.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.widget.DragResizeLayout;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.stream.bean.CCStream;

/**
 * 流媒体视频
 */

public class StreamVideoView2 extends DragResizeLayout {

    private final String TAG = "StreamVideoView";
    /**
     * Cached singleton; the drag listener and initState still call getInstance() directly, which
     * returns the same client.
     */
    private CCAtlasClient atlasClient;
    /**
     * The surface currently attached to videoRoot, or the one last chosen by bindStreamView; null
     * before any bind and after releaseSurface.
     */
    private SurfaceView surfaceView;
    private String userId;
    private FrameLayout videoRoot;
    private RelativeLayout pipLayout;
    private RelativeLayout otherLayout;
    private TextView closeVideoNameText;
    private ImageView handUpIcon;
    private LinearLayout cupLayout;
    private TextView cupNumText;
    private ImageView micIcon;
    private ImageView videoIcon;
    private ImageView drawIcon;
    private ImageView setupTeacherIcon;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private TextView usernameText;
    private Context context;
    /**
     * Set by bindRemoteStream, cleared by bindStreamView and releaseSurface; read only by the drag
     * listener.
     */
    private CCStream remoteStream = null;
    /**
     * Set by bindStreamView and cleared only by releaseSurface, since bindRemoteStream leaves it
     * as it is.
     */
    private VideoStreamView streamView = null;
    /**
     * Source of every overlay value in initState; releaseSurface does not clear it, so overlays
     * keep the last bound user.
     */
    private SubscribeRemoteStream subscribeStream;

    public StreamVideoView2(Context context) {
        super(context);
        init(context);
    }

    public StreamVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StreamVideoView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors; inflates the tile into this view and caches its child
     * views, so every other method depends on it having run.
     */
    private void init(Context context) {
        this.context = context;
        atlasClient = CCAtlasClient.getInstance();
        LayoutInflater.from(context).inflate(R.layout.cc_stream_video_layout, this);

        // On drag end, the size is sent as fractions of a 16:9 area as tall as the screen
        // minus 47dp. For example, with screenHeight 1080 and 47dp = 94px, the height is 986 and
        // the width is 986*16/9 = 1752 in integer math, so width 438 gives widthRatio 0.25.
        setOnCompleteDragListener(new OnCompleteDragListener() {
            @Override
            public void onCompleteDrag(int dragMode, boolean centerScrollTo, int width, int height) {
                int _videoHeight = 0;
                int _videoWidth = 0;
                int mode = 0;
                _videoHeight = screenHeight  - Tools.dipToPixel(47);
                _videoWidth = _videoHeight*16/9;

                // Any drag mode other than STATE_IN or STATE_OUT is reported as 0.
                if(dragMode == STATE_IN)
                    mode = 1;
                else if(dragMode == STATE_OUT)
                    mode = 2;

                // Ratios are not clamped; a tile taller than the 986px area in the example would
                // send a heightRatio above 1, while height 493 gives 0.5.
                double widthRatio = (double)width/(double)_videoWidth;
                double heightRatio = (double)height/(double)_videoHeight;
                // remoteStream takes precedence, then streamView; with neither bound (before a
                // bind or after releaseSurface) nothing is sent.
                if(remoteStream != null) {
                    // The first, second and fifth arguments are fixed at 0; only the two ratios
                    // and mode change from one drag to the next.
                    CCAtlasClient.getInstance().sendVideoOperator(0,0, widthRatio, heightRatio, 0, remoteStream.getUserid(),
                            remoteStream.getStreamId(), "talker", mode, remoteStream.getStreamId(), "videoDone", null, "videoChangeSize");
                }
                else if(streamView != null)
                    CCAtlasClient.getInstance().sendVideoOperator(0,0, widthRatio, heightRatio, 0, streamView.getStream().getUserId(),
                            streamView.getStream().getStreamId(), "talker", mode, streamView.getStream().getStreamId(), "videoDone", null, "videoChangeSize");
            }
        });


        videoRoot = (FrameLayout) findViewById(R.id.id_video_root_rl);
        otherLayout = (RelativeLayout) findViewById(R.id.id_video_item_other_layout_rl);
        closeVideoNameText = (TextView) findViewById(R.id.id_video_item_close_video_name_tv);

        //视频顶部
        topLayout = (RelativeLayout) findViewById(R.id.id_video_top_rl);
        handUpIcon = (ImageView) findViewById(R.id.id_video_top_hand_up_iv);
        cupLayout = (LinearLayout) findViewById(R.id.id_video_top_cup_ll);
        cupNumText = (TextView) findViewById(R.id.id_video_top_cup_num_tv);

        //视频底部
        bottomLayout = (RelativeLayout) findViewById(R.id.id_video_bottom_rl);
        micIcon = (ImageView) findViewById(R.id.id_video_item_mic_iv);
        videoIcon = (ImageView) findViewById(R.id.id_video_item_video_iv);
        drawIcon = (ImageView) findViewById(R.id.id_video_item_draw_iv);
        setupTeacherIcon = (ImageView) findViewById(R.id.id_video_item_setup_theacher_iv);
        usernameText = (TextView) findViewById(R.id.id_video_item_username_tv);
        pipLayout = (RelativeLayout) findViewById(R.id.rl_video_top_pip);
    }

    /**
     * 绑定视频信息
     *
     */
    public synchronized void bindRemoteStream(SubscribeRemoteStream stream) {
        // A null stream, or a remote stream without a surface, leaves the tile and all its
        // bindings unchanged.
        if(stream == null || stream.getRemoteStream().getSurfaceView() == null)
            return;
        // Stream, user id and overlays are updated before the pip check, so overlays refresh even
        // while pip hides the video.
        this.subscribeStream = stream;
        setUserId(stream.getUserId());
        initState();

        // Also set before the pip check, so a drag reports this stream even when no surface was
        // attached.
        remoteStream = stream.getRemoteStream();
        // With pip visible no surface is fetched, and surfaceView keeps whatever it held before.
        if(pipLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        surfaceView = atlasClient.setSubRender(context, stream.getRemoteStream(), 1, atlasClient.getInteractBean().isRoomMirror());

        // A View can have only one parent, and addView below would throw IllegalStateException if
        // the surface were still attached elsewhere.
        ViewGroup parent = (ViewGroup) surfaceView.getParent();
        if (parent != null) {
            parent.removeView(surfaceView);
        }

        ViewGroup group = (ViewGroup) surfaceView.getParent();
        if (group != null) {
            group.removeView(surfaceView);
        }

        // Keeping the surface out of the media-overlay and top Z orders lets the layout's overlay
        // views draw above the video.
        surfaceView.setZOrderMediaOverlay(false);
        // Full width, content height, centred in videoRoot.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        if(surfaceView != null) {
            surfaceView.setLayoutParams(layoutParams);
            setVideoTop(false);
        }

        // Attaching comes before making the tile visible, so it never shows empty once bound.
        videoRoot.addView(surfaceView);
        setVisibility(VISIBLE);
    }

    /**
     * 绑定用户视频流信息
     */
    public synchronized void bindStreamView(VideoStreamView videoStreamView) {
        // A null view or one without a surface leaves the tile untouched.
        if(videoStreamView == null || videoStreamView.getSurfaceViewList() == null) {
            return;
        }
        streamView = videoStreamView;
        remoteStream = null;
        this.subscribeStream = videoStreamView.getStream();
        setUserId(videoStreamView.getUserId());
        initState();

        // Reuses the surface owned by the VideoStreamView instead of creating one through
        // setSubRender. remoteStream was cleared above, so a drag reports this stream.
        surfaceView = videoStreamView.getSurfaceViewList();
        // Unlike bindRemoteStream, surfaceView is already replaced here, so a later releaseSurface
        // would detach this surface and not the one shown before.
        if(pipLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        // Detach first so the same surface can move between tiles without addView throwing.
        ViewGroup parent = (ViewGroup) surfaceView.getParent();
        if (parent != null) {
            parent.removeView(surfaceView);
        }

        surfaceView.setZOrderMediaOverlay(false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        if(surfaceView != null) {
            surfaceView.setLayoutParams(layoutParams);
            setVideoTop(false);
        }

        videoRoot.addView(surfaceView);
        // releaseSurface sets a reused surface to GONE, so it has to be made visible again here.
        surfaceView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * 设置画中画布局的可见性
     * @param visibility
     */
    public synchronized void setPipVisibility(int visibility) {
        // Only decides whether later bind and release calls touch the surface; hiding pip does not
        // reattach anything, so a bind has to follow.
        pipLayout.setVisibility(visibility);
    }

    /**
     * 释放surfaceviewer，结束渲染
     */
    public void releaseSurface() {
        // While pip is visible nothing is released, including the stream references, so drags keep
        // reporting.
        if(pipLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // The surface is detached, given centred default params and hidden, so it stays GONE until
        // a bindStreamView shows it again.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        if(surfaceView != null) {
            videoRoot.removeView(surfaceView);
            surfaceView.setLayoutParams(lp);
            surfaceView.setVisibility(View.GONE);
            surfaceView = null;
        }
        // With both cleared, later drags send nothing; subscribeStream and userId stay as they
        // were.
        remoteStream = null;
        streamView = null;
    }

    public SurfaceView getStreamVideoViewSurfaceView() {
        return surfaceView;
    }

    /**
     * Fractions of the parent's current size, truncated to int. For example, a 1600x900 parent
     * with top 0.1, left 0.25, width 0.5 and height 0.5 gives 800x450 at left 400, top 90. Before
     * the parent is laid out its size is 0, and so is the result.
     */
    public void setVideoLayout(double top, double left, double width, double height) {
        ViewGroup parent = (ViewGroup) getParent();
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        int _videoHeight = (int)(height * parentHeight);
        int _videoTop = (int)(top * parentHeight);
        int _videoLeft = (int)(left * parentWidth);
        int _videoWidth = (int)(width * parentWidth);

        // FrameLayout params with margins, so the position takes effect when the parent is a
        // FrameLayout.
        FrameLayout.LayoutParams videoParam = new FrameLayout.LayoutParams(_videoWidth, _videoHeight);
        videoParam.leftMargin = _videoLeft;
        videoParam.topMargin = _videoTop;
        setLayoutParams(videoParam);
        Tools.log("videoParam Top:"+_videoTop+ "-left-" + _videoLeft + "-width-" + _videoWidth + "-height-" +_videoHeight);
    }

    /**
     * 视频状态初始化
     */
    public void initState() {
        // With no stream ever bound, the overlays keep their inflated state.
        if (subscribeStream == null) {
            return;
        }
        usernameText.setText(subscribeStream.getUserName());
        // 初始化举手奖杯数
        if (subscribeStream.getUserId()!=null && CCAtlasClient.getInstance().getCupNum(subscribeStream.getUserId()) > 0) {
            cupLayout.setVisibility(VISIBLE);
            cupNumText.setText(" x " + CCAtlasClient.getInstance().getCupNum(subscribeStream.getUserId()));
        }else{
            cupLayout.setVisibility(GONE);
        }
        // 初始化麦克风
        if (subscribeStream.isAllowAudio()) {
            micIcon.setVisibility(GONE);
        }else{
            micIcon.setVisibility(VISIBLE);
            micIcon.setImageResource(R.mipmap.mic_close_icon);
        }
        // 初始化书写
        if (subscribeStream.isAllowDraw()){
            drawIcon.setVisibility(VISIBLE);
        }else{
            drawIcon.setVisibility(GONE);
        }
        // 初始化授权助教
        if (subscribeStream.isSetupTeacher()){// 授权助教
            setupTeacherIcon.setVisibility(VISIBLE);
        }else{
            setupTeacherIcon.setVisibility(GONE);
        }
        // 初始化视频画面与用户名的显示
        if ((subscribeStream.getUserRole() == 0 ||subscribeStream.getUserRole() == 4) || CCAtlasClient.getInstance().getMediaMode()!=0) {
            // 未开启视频时，只显示名字
            if (!subscribeStream.isAllowVideo()) {
                otherLayout.setVisibility(VISIBLE);
                videoIcon.setVisibility(VISIBLE);
                usernameText.setVisibility(GONE);
                closeVideoNameText.setText(subscribeStream.getUserName());
            } else {
                otherLayout.setVisibility(GONE);
                videoIcon.setVisibility(GONE);
                usernameText.setVisibility(VISIBLE);
            }
        }else{
            if (subscribeStream.getUserId().equals("isScreen")) {
                otherLayout.setVisibility(GONE);
                videoIcon.setVisibility(GONE);
                usernameText.setVisibility(VISIBLE);
            } else {
                otherLayout.setVisibility(VISIBLE);
                usernameText.setVisibility(GONE);
                closeVideoNameText.setText(subscribeStream.getUserName());
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId( String userId ) {
        this.userId = userId;
    }

    /**
     * 将surfaceview放置在最顶面
     * @param isTop
     */
    private void setVideoTop(boolean isTop) {
        if(surfaceView != null) {
            surfaceView.setZOrderOnTop(isTop);
            surfaceView.setZOrderMediaOverlay(isTop);
        }
    }
}
