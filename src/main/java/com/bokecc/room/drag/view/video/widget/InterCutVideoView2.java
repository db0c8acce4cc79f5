/*
 * Plays one inserted classroom video or audio clip, or both, inside a draggable, resizable panel,
 * driven by JSON events. handleInteractEvent sends "init" to initMediaPlayer, which replaces any
 * earlier player of that type. Play, pause, timeupdate and close events then act on the stored
 * player. The prepared and seek-complete callbacks bring each player in line with the wanted-state
 * flags videoPlaying, audioPlaying and suppressPlayback. Three maps hold each player, its state
 * and its kind, and they are updated together. With the teacher preference set, drag, hide and
 * show actions are sent out as operator JSON, and a Handler loop refreshes the progress display
 * once a second.
 */
package com.bokecc.room.drag.view.video.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.ccdocview.SPUtil;
import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.room.drag.view.widget.DragResizeLayout;
import com.bokecc.sskt.base.CCAtlasClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The panel's out/embedded mode comes from the parent's isOut(), which picks the margins, the
 * bottom bar and the progress widgets used throughout. Its screenWidth and screenHeight serve as
 * the reference sizes for ratio-based positions.
 */
@Deprecated
public class InterCutVideoView2 extends DragResizeLayout {
    private final String TAG = "InterCutVideoView";
    /**
     * Sent as mediaType in every operator message. applyInsetRatioLayout takes a separate branch
     * when this is 1.
     */
    private int videoType = 2;
    private double ratioTop;
    double ratioLeft;
    double ratioWidth;
    double ratioHeight;
    private RelativeLayout topLayout;
    private TextView topNameText;
    private ImageView topHideButton, topOutButton;
    private RelativeLayout centerLayout;
    private FrameLayout videoFrame, pauseFrame;
    private SurfaceView surfaceView;
    private ImageView pauseImage;
    private RelativeLayout bottomSmallLayout;
    private SeekBar smallProgressBar;
    private TextView smallStartText, smallEndText;
    private SeekBar smallVolumeBar;
    private RelativeLayout bottomLayout;
    private ImageView bottomInButton;
    private ImageView bottomHideButton, bigImageView;
    private SeekBar bigProgressBar, bigVolumeBar;
    private TextView bigLayoutStartText, bigLayoutEndText;
    private AudioManager audioManager;

    private String topName;
    /**
     * Sent as both mediaId and rid in outgoing operator messages. It stays empty until setRid is
     * called.
     */
    private String rid = "";
    private OnHideListener hideListener;

    private boolean wasVisible = false;
    /**
     * Set by onStop and cleared by onResume. While it is true, play and timeupdate events return
     * before touching the player.
     */
    private boolean stopped = false;
    /**
     * Set by setInterOut and showInsetWithRatio. Drag-complete messages are sent only while this
     * is true or the drag reports centerScrollTo.
     */
    private boolean interOutState = false;

    private VideoEventListener videoEventListener; // 事件监听器
    private boolean videoMode = true; // 视频模式标志
    /**
     * Keys are "videoMedia" and "audioMedia", so there is at most one player of each kind. A
     * player leaves this map before it is released, and the delayed pause runnables check
     * containsValue to skip players that are gone.
     */
    private HashMap<String, IMediaPlayer> mediaPlayers = new HashMap<>();
    /**
     * Player state: 0 after creation, 1 once prepared, -1 after an error. Play and pause act only
     * in states 0 or 1, and timeupdate and stop only in state 1.
     */
    private HashMap<IMediaPlayer, Integer> playerStates = new HashMap<>();
    /**
     * True for the video player. It decides whether the surface is attached and which wanted-state
     * flag applies to a player.
     */
    private HashMap<IMediaPlayer, Boolean> playerIsVideo = new HashMap<>();
    /**
     * Holds the newest timeId accepted by handleInteractEvent. Events whose timeId is not greater
     * than this are dropped as stale or duplicate.
     */
    private long currentTime = 0;
    private boolean suppressPlayback = false; // 为 true 时忽略推来的播放、暂停与进度操作
    /**
     * When true, onPrepared seeks to the listener's stored position instead of starting playback.
     * It is cleared on every init event.
     */
    private boolean seekPending = false;
    /**
     * Wanted state of the video, separate from what the player is doing. The surface, prepare and
     * seek-complete callbacks start or pause the player to match it.
     */
    private boolean videoPlaying = false;
    private boolean audioPlaying = false;
    private boolean fullScreen = false;
    /**
     * The most recently created player. The progress loop reads its duration and position, and it
     * is cleared when that player closes, fails or is released.
     */
    private IMediaPlayer currentPlayer = null;

    /**
     * Written by enterFullScreen to keep the pre-full-screen margins.
     */
    private int savedLeftMargin = 0;
    private int savedTopMargin = 0;
    /**
     * Source size last passed to adjustVideoLayout. A value of 0 means it is unknown, and the
     * layout methods then fall back to a 16:9 surface.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Position in milliseconds from the last seekFromJson. It is reused when the surface is
     * recreated or audio resumes.
     */
    private int seekTime;
    private int counter = 0;
    private boolean timerRunning = false;

    /**
     * The Handler binds to the looper of the thread that builds the view. Each message refreshes
     * the widgets for the current mode and then reposts progressRunnable, so the loop runs once a
     * second until stopProgressTimer or a null currentPlayer ends it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no player left, the loop stops itself and resets timerRunning, so a later
            // startProgressTimer can start it again.
            if (currentPlayer == null) {
                stopProgressTimer();
                return;
            }
            if (isOut()) {
                // 片尾模式使用大布局上的进度条与文本
                bigLayoutEndText.setText("/" + Tools.getTimeStrmmss(currentPlayer.getDuration()));
                bigLayoutStartText.setText(Tools.getTimeStrmmss(currentPlayer.getCurrentPosition()));
                bigProgressBar.setMax((int) currentPlayer.getDuration());
                bigProgressBar.setProgress((int) currentPlayer.getCurrentPosition());
            } else {
                // 嵌入模式使用小布局上的进度条与文本
                smallEndText.setText("/" + Tools.getTimeStrmmss(currentPlayer.getDuration()));
                smallStartText.setText(Tools.getTimeStrmmss(currentPlayer.getCurrentPosition()));
                smallProgressBar.setMax((int) currentPlayer.getDuration());
                smallProgressBar.setProgress((int) currentPlayer.getCurrentPosition());
            }
            mHandler.postDelayed(progressRunnable, 1000);
        }
    };
    /**
     * Each tick only posts a message, and the handler ignores msg.what. The UI update always runs
     * on the handler's thread.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    };

    // 事件监听器接口
    public interface VideoEventListener {
        int getVideoSeekPosition();
        int getAudioSeekPosition();

        void onEnterFullScreen();
        void onExitFullScreen();
    }

    // 设置视频事件监听器
    public void setVideoEventListener(VideoEventListener listener) {
        this.videoEventListener = listener;
    }

    public InterCutVideoView2(Context context) {
        super(context);
        initViews(context);
    }

    public InterCutVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public InterCutVideoView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private static final int DEFAULT_RETRY_LIMIT = 10;

    /**
     * Inflates the layout, binds the widgets and wires every listener. Both volume bars are scaled
     * to the STREAM_MUSIC maximum so that a bar position equals a system volume step.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.cc_inter_video_ui_layout, this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // Runs after a drag or resize ends. It resizes the inner video area, then, for a teacher,
        // broadcasts the new geometry as ratios.
        setOnCompleteDragListener(new OnCompleteDragListener() {
            @Override
            public void onCompleteDrag(int status, boolean centerScrollTo, int width, int height) {
                // 1. 限制宽高
                int tempHeight = height - Tools.dipToPixel(24);
                int tempWidth = tempHeight * 16 / 9;
                if (tempHeight < 0) return;
                // Embedded mode also gives up 27dp to the small bottom bar. Out mode has only the
                // big bar, which the 24dp already covers.
                if (!isOut()) {
                    tempHeight -= Tools.dipToPixel(27);
                }
                // 2. 修改surfaceView、videoFrame的宽高
                adjustVideoLayout(videoWidth, videoHeight, surfaceView, width, tempHeight);
                if (centerLayout.getVisibility() == VISIBLE) {
                    FrameLayout.LayoutParams cameraLayoutParams = new FrameLayout.LayoutParams(width, tempHeight);
                    if (isOut()) cameraLayoutParams.bottomMargin = Tools.dipToPixel(24);
                    else cameraLayoutParams.topMargin = Tools.dipToPixel(24);
                    centerLayout.setLayoutParams(cameraLayoutParams);
                }

                // Reference area for ratios: the screen height less 47dp, with a 16:9 width from
                // it. For example, a moveHeight of 900 gives a moveWidth of 1600.
                int moveHeight = screenHeight - Tools.dipToPixel(47);
				int moveWidth = moveHeight * 16 / 9;
                // 3. 操作类型
                String operationType = "";
                if (status == STATE_DRAG)  // move
                    operationType = "insetMove";
                else if (status == STATE_IN) // small
                    operationType = "insetChangeSmall";
                else if (status == STATE_OUT) // big
                    operationType = "insetChangeBig";
                // 4. 获取坐标,宽高的比例
                double ratioLeft = getLeft() * 1.0 / moveWidth;
                double ratioTop = (getTop() * 1.0) / moveHeight;
                double ratioWidth = width * 1.0 / moveWidth;
                double ratioHeight = height * 1.0 / moveHeight;
                // 如果是老师权限
                if (SPUtil.getIntsance().getBoolean("setTeacherPermission", false)) {
                    // Only a teacher sends, and only while the out state is set or after a
                    // move.
                    if (interOutState || centerScrollTo)
                        CCAtlasClient.getInstance().sendDocOperator(buildOperatorJson(ratioLeft, ratioTop, ratioWidth,
                                        ratioHeight, 0, videoType, rid, rid, "insetDone", operationType));
                }
            }

        });
        // Hide and show messages carry the raw pixel getLeft/getTop with zero size, not ratios,
        // and are sent only when the parent reports result true.
        setOnClickDragButtonListener(new OnClickDragButtonListener() {
            @Override
            public void onDragGone(boolean result) {
                // 如果是老师权限
                if (SPUtil.getIntsance().getBoolean("setTeacherPermission", false)) {
                    if (result) {
                        CCAtlasClient.getInstance().sendDocOperator(buildOperatorJson(getLeft(), getTop(), 0, 0, 0,
                                        videoType, rid, rid, "insetDone", "insetChangeHide"));
                    }
                }
            }

            @Override
            public void onDragVisible(boolean result) {
                // 如果是老师权限
                if (SPUtil.getIntsance().getBoolean("setTeacherPermission", false)) {
                    if (result) {
                        CCAtlasClient.getInstance().sendDocOperator(buildOperatorJson(getLeft(), getTop(), 0, 0, 0,
                                        videoType, rid, rid, "insetDone", "insetChangeShow"));
                    }
                }
            }

            // In click-only mode all four hide and in/out buttons are hidden, so the panel can't
            // be switched or hidden from here.
            @Override
            public void onOnlyClickableChanged(boolean onlyClickable) {
                if (!onlyClickable) {
                    topHideButton.setVisibility(VISIBLE);
                    topOutButton.setVisibility(VISIBLE);
                    bottomHideButton.setVisibility(VISIBLE);
                    bottomInButton.setVisibility(VISIBLE);
                } else {
                    topHideButton.setVisibility(GONE);
                    topOutButton.setVisibility(GONE);
                    bottomHideButton.setVisibility(GONE);
                    bottomInButton.setVisibility(GONE);
                }
            }

            @Override
            public void onOutStateChanged(boolean out) {

            }
        });

        topLayout = (RelativeLayout) findViewById(R.id.rl_top_layout);
        topNameText = (TextView) findViewById(R.id.tv_top_name);
        topHideButton = (ImageView) findViewById(R.id.iv_top_hide);
        topOutButton = (ImageView) findViewById(R.id.iv_top_out);
        // 内嵌时,切出按钮
        topOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setInterOut(true);
            }
        });

        // Unlike the bottom hide button, this one has no teacher-permission check. It hides the
        // panel through the parent and then tells the hide listener.
        topHideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDragGone(true);
                if (hideListener != null) {
                    hideListener.onHide();
                }
            }
        });

        centerLayout = (RelativeLayout) findViewById(R.id.rl_center_layout);

        // 小布局
        bottomSmallLayout = (RelativeLayout) findViewById(R.id.rl_bottom_small_layout);
        smallProgressBar = (SeekBar) findViewById(R.id.sb__bottom_small_layout);
        smallStartText = (TextView) findViewById(R.id.tv_bottom_small_layout_start);
        smallEndText = (TextView) findViewById(R.id.tv_bottom_small_layout_end);
        smallVolumeBar = (SeekBar) findViewById(R.id.sb__bottom_small_layout_volume);
        smallVolumeBar.setMax(maxVolume);
        smallVolumeBar.setProgress(currentVolume);
        smallVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the system volume. The actual resulting level is read
                // back and mirrored to both bars, and because those setProgress calls are not
                // fromUser, the bars don't feed each other in a loop.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekBar.setProgress(current);
                    bigVolumeBar.setProgress(current);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // At startup the voice-call volume is copied into the music stream and shown on the small
        // bar. The big bar keeps the music level read before this copy.
        int current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
        smallVolumeBar.setProgress(current);

        // 大布局
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_layout);
        bigProgressBar = (SeekBar) findViewById(R.id.sb_bottom_big_layout);
        bigLayoutStartText = (TextView) findViewById(R.id.tv_bottom_big_layout_start);
        bigLayoutEndText = (TextView) findViewById(R.id.tv_bottom_big_layout_end);
        bigVolumeBar = (SeekBar) findViewById(R.id.sb_bottom_big_layout_volume);
        bigVolumeBar.setMax(maxVolume);
        bigVolumeBar.setProgress(currentVolume);
        bigVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekBar.setProgress(current);
                    smallVolumeBar.setProgress(current);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bottomHideButton = (ImageView) findViewById(R.id.iv_bottom_hide);
        bottomInButton = (ImageView) findViewById(R.id.iv_bottom_in);
        // 外切到内嵌, 还原为默认宽高
        bottomInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SPUtil.getIntsance().getBoolean("setTeacherPermission", false)) {
                    return;
                }
                showInsetWithRatio(true, 0.0, 0.0, 0.0, 0.0);
            }
        });

        bottomHideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SPUtil.getIntsance().getBoolean("setTeacherPermission", false)) {
                    return;
                }
                setDragGone(true);
                if (hideListener != null) {
                    hideListener.onHide();
                }
            }
        });

        // 初始化视频视图
        videoFrame = (FrameLayout) findViewById(R.id.fl_inter_video);
        pauseFrame = (FrameLayout) findViewById(R.id.fl_inter_video_pause);
        pauseImage = (ImageView) findViewById(R.id.iv_inter_video_pause);
        // The surface is created in code and added to videoFrame, so adjustVideoLayout can size it
        // apart from the frame and the pause overlay.
        surfaceView = new SurfaceView(context);
        videoFrame.addView(surfaceView);
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    Log.e(TAG, "surfaceCreated: ");
                    if (mediaPlayers != null) {
                        IMediaPlayer player = mediaPlayers.get("videoMedia");
                        if (player != null) {
                            player.setDisplay(holder);
                            long time = player.getCurrentPosition();
                            if (videoPlaying) {
                                player.start();
                                if (time != 0L) {
                                    player.seekTo(seekTime);
                                }
                            } else {
                                setPauseOverlayVisible(true);
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, ">> onSurfaceTextureSizeChanged width=" + width + ", height=" + height);
                if (width != 540 || height != 303) {
                    double f = width / 1080f;
                    float y = (float) ((1 - f) * 1.0);
                    Log.d(TAG, ">> onSurfaceTextureSizeChanged f=" + y);
                }

                // Binds the video player, if any, to the resized surface.
                IMediaPlayer player = mediaPlayers.get("videoMedia");
                if (player != null) player.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.e(TAG, "surfaceDestroyed: ");
                if (mediaPlayers.containsKey("videoMedia")) {
                    IMediaPlayer player = mediaPlayers.get("videoMedia");
                    if (player != null) {
                        player.pause();
                    }
                }
            }
        });
        if (isOut()) {
            topLayout.setVisibility(GONE);
            bottomSmallLayout.setVisibility(GONE);
            bottomLayout.setVisibility(VISIBLE);
        } else {
            topLayout.setVisibility(VISIBLE);
            bottomSmallLayout.setVisibility(VISIBLE);
            bottomLayout.setVisibility(GONE);
        }

    }

    /**
     * The overlay appears only in video mode. Audio mode always hides it.
     */
    private void setPauseOverlayVisible(boolean b) {
        if (b && videoMode) {
            pauseFrame.setVisibility(VISIBLE);
        } else {
            pauseFrame.setVisibility(GONE);
        }

    }

    /**
     * seekTime is stored even when there is no player or it is paused. The player is corrected
     * only while playing and when at least 5 s off: for current_time 12.5 and a position of 6400
     * ms (6 after integer division), the gap is 6.5, so it seeks to 12500.
     */
    public void seekFromJson(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            seekTime = (int) (data.getDouble("current_time") * 1000);
            String time = data.getString("current_time");
            if (currentPlayer == null) return;
            if (!currentPlayer.isPlaying()) return;
            if (Math.abs(Float.parseFloat(time) - (currentPlayer.getCurrentPosition() / 1000 )) >= 5) {
                currentPlayer.seekTo((long) (data.getDouble("current_time") * 1000));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 设置插播视频/音频播放
    public void showInterCut(boolean video, boolean start, String url) {
        videoMode = video;
        if (video) {
            videoPlaying = start;
            centerLayout.setVisibility(GONE);
        } else {
            audioPlaying = start;
            centerLayout.setVisibility(VISIBLE);
        }
        suppressPlayback = !start;
        initMediaPlayer(video, url);
    }

    /*
     * 根据可见性滑入或滑出
     */
    public void setSlideVisibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                slideIn();
                break;
            case View.INVISIBLE:
            case View.GONE:
                slideOut();
                break;
            default:
        }
    }

    // 全屏接口
    public boolean isFullScreen() {
        return fullScreen;
    }

    // 插播处理
    public void handleInteractEvent(JSONObject jsonObject) {
        try {
            final String handlerType = jsonObject.getString("handler");
            final String mediaType = jsonObject.getString("type");

            String timeId = jsonObject.optString("timeId");
            if (!TextUtils.isEmpty(timeId)) {
                if (currentTime >= Long.valueOf(timeId)) return;
                currentTime = Long.valueOf(timeId);
            }

            // Init resets the wanted state to not playing, so the new player prepares without
            // starting and waits for a play event. suppressPlayback is left unchanged.
            if (handlerType.equals("init")) { // 资源加载
                // 『暂停/播放』状态归位
                seekPending = false;
                if (mediaType.equals("videoMedia")) {
                    videoPlaying = false;
                    centerLayout.setVisibility(GONE);
                } else {
                    audioPlaying = false;
                    centerLayout.setVisibility(VISIBLE);
                }
                initMediaPlayer(mediaType.equals("videoMedia"), jsonObject.getJSONObject("msg").getString("src"));
            } else {
                // Null when no init has arrived for this type, or after a close or error removed
                // it. Each branch toasts on null except where it returns first.
                final IMediaPlayer player = mediaPlayers.get(mediaType);
                int handleCode = -1;
                switch (handlerType) {
                    case "play": // 开始播放
                        handleCode = 1;
                        break;
                    case "close": // 停止播放
                        handleCode = 4;
                        break;
                    case "pause": // 暂停播放
                        handleCode = 2;
                        break;
                    case "timeupdate": // 时间更新
                        handleCode = 3;
                        break;
                    default:
                        handleCode = -1;
                        break;
                }

                switch (handleCode) {
                    case 1: // 开始播放
                        // The wanted-state flags and suppressPlayback are updated before the null,
                        // stopped and state checks. A player still preparing then starts in
                        // onPrepared even if start() can't run now.
                        slideIn();
                        setPauseOverlayVisible(false);
                        if (mediaType.equals("videoMedia")) {
                            videoPlaying = true;
                            suppressPlayback = false;
                            // 已在播放则不处理
                            if (player != null && player.isPlaying()) return;
                            if (getVisibility() == View.GONE) {
                                setVisibility(VISIBLE);
                                surfaceView.setVisibility(VISIBLE);
                            }
                        } else {
                            audioPlaying = true;
                            suppressPlayback = false;
                        }
                        // While stopped, the play request is only recorded. onResume later
                        // restarts audio, and video restarts through surfaceCreated.
                        if (stopped) return;
                        if (player == null) {
                            ToastHelper.showToast("播放器未初始化");
                            return;
                        }
                        // start() is called only in state 0 or 1 and when the player is not
                        // already playing. Other cases are only logged.
                        if (playerStates.get(player) != 1 && playerStates.get(player) != 0 || player.isPlaying()) {
                            Log.e(TAG, "player: [ " + playerStates.get(player) + "] [ " + player.isPlaying() + " ]");
                        } else {
                            if(mediaType.equals("videoMedia")){
                                if (suppressPlayback) {
                                    return;
                                }
                            }else if(mediaType.equals("audioMedia")){
                                if (suppressPlayback) {
                                    return;
                                }
                            }
                        	Log.e(TAG, "start: ");
                            player.start();
                        }

                        break;
                    case 2: // 暂停播放
                        // The wanted flag is cleared even when the player is missing, so a later
                        // prepare or seek-complete won't start it.
                        setPauseOverlayVisible(true);
                        if (mediaType.equals("videoMedia")) {
                            videoPlaying = false;
                        } else {
                            audioPlaying = false;
                        }

                        if (player == null) {
                            ToastHelper.showToast("播放器未初始化");
                            return;
                        }
                        // pause() is called only in state 0 or 1 and while the player is actually
                        // playing.
                        if ((playerStates.get(player) != 1 && playerStates.get(player) != 0) || !player.isPlaying()) {
                            Log.e(TAG, "player: [ " + playerStates.get(player) + "] [ " + player.isPlaying() + " ]");
                        } else {
                            if(mediaType.equals("videoMedia")){
                                if (suppressPlayback) {
                                    return;
                                }
                            }else if(mediaType.equals("audioMedia")){
                                if (suppressPlayback) {
                                    return;
                                }
                            }
                            player.pause();
                        }
                        break;
                    case 3: // 时间更新
                    	// Ignored while stopped. The seek runs only on a prepared player,
                    	// converting seconds to ms (3.25 becomes 3250). onSeekComplete then
                    	// restores the wanted play or pause state.
                    	if (stopped) return;

                        if (player == null) {
                            ToastHelper.showToast("播放器未初始化");
                            return;
                        }
                        if (playerStates.get(player) != 1) {
                            Log.e(TAG, "player: [ " + playerStates.get(player) + "] [ " + player.isPlaying() + " ]");
                        } else {
                            if(mediaType.equals("videoMedia")){
                                if (suppressPlayback) {
                                    return;
                                }
                            }else if(mediaType.equals("audioMedia")){
                                if (suppressPlayback) {
                                    return;
                                }
                            }
                            int time = (int) (jsonObject.getJSONObject("msg").getDouble("time") * 1000);
                            Log.i(TAG, "wdh----->onInteractEvent: " + time);
                            player.seekTo(time);
                        }
                        break;
                    case 4: // 停止播放
                        // Removing the player from the map first makes any pending delayed-pause
                        // runnable skip it. For video, the panel and surface are hidden and full
                        // screen is cleared.
                        mediaPlayers.remove(mediaType);
                        if (mediaType.equals("videoMedia")) {
                            if (getVisibility() == VISIBLE) {
                                setVisibility(GONE);
                                surfaceView.setVisibility(GONE);
                                fullScreen = false;
                            }
                        }

                        if (player == null) {
                            ToastHelper.showToast("播放器未初始化");
                            return;
                        }
                        // stop() only on a prepared player. The player is then dropped from both
                        // side maps and released, whatever its state.
                        if (playerStates.get(player) == 1)
                            player.stop();

                        playerStates.remove(player);
                        playerIsVideo.remove(player);
                        player.release();
                        if (player == currentPlayer) currentPlayer = null;
                        // The exit-full-screen notice and the end of the refresh loop happen on
                        // every close, even when the closed player was not currentPlayer.
                        if (videoEventListener != null) videoEventListener.onExitFullScreen();
                        stopProgressTimer();
                        break;
                    default:
                        ToastHelper.showToast("未知操作！");
                    	break;
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here. They are logged and shown to the user with the
            // parser's message.
            Log.e(TAG, "插播音视频数据解析异常: [ " + e.getMessage() + " ]");
            ToastHelper.showToast("插播音视频数据解析异常 [ " + e.getMessage() + " ]");
        }
    }

    /**
     * Animates translationX back to 0 over 50 ms, undoing slideOut.
     */
    private void slideIn() {
        if (getVisibility() == VISIBLE) {
            ObjectAnimator mAnimator = ObjectAnimator.ofFloat(this, "translationX", 0);
            mAnimator.setDuration(50);
            mAnimator.start();
        }
    }

    /**
     * Shifts the panel left by its left margin plus its width, so its right edge meets the
     * parent's left edge: with leftMargin 100 and width 320 it moves to -420.
     */
    private void slideOut() {
        if (getVisibility() == VISIBLE) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            ObjectAnimator mAnimator = ObjectAnimator.ofFloat(this, "translationX", -(layoutParams.leftMargin + getWidth()));
            mAnimator.setDuration(50);
            mAnimator.start();
        }
    }

    /**
     * Replaces the player of the given type: the old one is taken out of all three maps, detached,
     * stopped if prepared and released. A new IjkMediaPlayer with accurate seek is then registered
     * in state 0 and prepared asynchronously, and everything after that happens in its callbacks.
     */
    private void initMediaPlayer(final boolean video, String url) {
        currentPlayer = mediaPlayers.get(video ? "videoMedia" : "audioMedia");
        try {
            if (currentPlayer != null) {
                mediaPlayers.remove(video ? "videoMedia" : "audioMedia");
                if (video) {
                    currentPlayer.setDisplay(null);
                    if (getVisibility() == VISIBLE) {
                        setVisibility(GONE);
                        surfaceView.setVisibility(GONE);
                    }
                }
                if (playerStates.get(currentPlayer) == 1)
                    currentPlayer.stop();

                playerIsVideo.remove(currentPlayer);
                playerStates.remove(currentPlayer);
                currentPlayer.release();
                currentPlayer = null;
            }
            currentPlayer = new IjkMediaPlayer();
            ((IjkMediaPlayer) currentPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
            mediaPlayers.put(video ? "videoMedia" : "audioMedia", currentPlayer);
            playerIsVideo.put(currentPlayer, video);
            playerStates.put(currentPlayer, 0);
            // For a new video the panel and surface are shown again, which also lets
            // surfaceCreated attach the display.
            if (video && getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
                surfaceView.setVisibility(VISIBLE);
                fullScreen = false;
            }
            // Looping keeps the clip repeating until a close event, which is why the completion
            // listener has nothing to do.
            currentPlayer.setLooping(true);
            currentPlayer.setScreenOnWhilePlaying(true);
            currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            Log.e(TAG, "initMediaPlayer: ");

            // Target area for the surface: the measured panel less 27dp in out mode or 51dp (24 +
            // 27) embedded. An unmeasured panel falls back to 320×180dp.
            currentPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mediaPlayer) {
                    // 宽或高为0时使用默认尺寸
                    int w = 0;
                    int h = 0;
                    if (InterCutVideoView2.this.getWidth() != 0 && InterCutVideoView2.this.getHeight() != 0) {
                        h = InterCutVideoView2.this.isOut() ? InterCutVideoView2.this.getHeight() - Tools.dipToPixel(27) : InterCutVideoView2.this.getHeight() - Tools.dipToPixel(51);
                        w = InterCutVideoView2.this.getWidth();
                    } else {
                        h = InterCutVideoView2.this.isOut() ? Tools.dipToPixel(180) - Tools.dipToPixel(27) : Tools.dipToPixel(180) - Tools.dipToPixel(51);
                        w = Tools.dipToPixel(320);
                    }
                    InterCutVideoView2.this.adjustVideoLayout(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), InterCutVideoView2.this.surfaceView, w, h);
                    Log.e(TAG, "onPrepared: ");
                    // Only video players get the surface. If it isn't created yet, surfaceCreated
                    // attaches it later.
                    if (playerIsVideo.get(mediaPlayer)) {
                        mediaPlayer.setDisplay(surfaceView.getHolder());
                    }
                    // State 1 unlocks the timeupdate and stop paths in handleInteractEvent.
                    playerStates.put(mediaPlayer, 1);

                    // This path needs videoEventListener to be set. It seeks to the stored
                    // position when it is greater than 0 without starting, and onSeekComplete then
                    // starts the player if it is wanted playing.
                    if (seekPending) {
                        int seekPosition;
                        if (playerIsVideo.get(mediaPlayer)) {
                            seekPosition = videoEventListener.getVideoSeekPosition();
                        } else {
                            seekPosition = videoEventListener.getAudioSeekPosition();
                        }
                        if (seekPosition > 0) {
                            mediaPlayer.seekTo(seekPosition);
                        }
                    } else {
                        // Playback starts only if the wanted flag for its kind is set. The panel
                        // is made visible in either case, audio included.
                        if (playerIsVideo.get(mediaPlayer)) {
                            if (videoPlaying) {
                                mediaPlayer.start();
                            }
                        } else {
                            if (audioPlaying) {
                                mediaPlayer.start();
                            }
                        }
                        setVisibility(View.VISIBLE);
                    }
                    // A player created with start == false can still begin playing from the
                    // prepare path. A pause is scheduled 2000 ms later on the main thread to stop
                    // it, unless a play event lifted the suppression or the player was closed
                    // meanwhile. Any position it reached in the meantime is kept.
                    if (suppressPlayback) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (suppressPlayback && mediaPlayers.containsValue(mediaPlayer)) mediaPlayer.pause();
                            }
                        }, 2000);
                    }
                    // startProgressTimer ignores repeat calls, so each prepared player doesn't add
                    // another loop.
                    startProgressTimer();
                }
            });

            currentPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mediaPlayer) {
                    // After a seek, the player is brought back in line with the wanted state
                    // flags. A video that should be paused is paused 1000 ms later on the main
                    // thread, while audio is paused at once. Either type is restarted if it should
                    // be playing.
                    if (playerIsVideo.get(mediaPlayer)) {
                        // For video, the pause is delayed and re-checks videoPlaying and map
                        // membership when it runs, so a play event or close in that second cancels
                        // it.
                        if (!videoPlaying && mediaPlayer.isPlaying()) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!videoPlaying && mediaPlayers.containsValue(mediaPlayer)) mediaPlayer.pause();
                                }
                            }, 1000);
                        }
                        if (videoPlaying && !mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    } else {
                        if (!audioPlaying && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        if (audioPlaying && !mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    }
                }
            });

            currentPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
                    // State -1 blocks later play and pause. The failed player is reset, released
                    // and removed from the type map, and the panel is hidden if it was the video.
                    // Returning false leaves the error unconsumed.
                    playerStates.put(mediaPlayer, -1);
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    if (mediaPlayer == currentPlayer) currentPlayer = null;
                    Log.e(TAG, "onError: [ " + what + "-" + extra + " ]");
                    ToastHelper.showToast("播放出错 [ " + what + "-" + extra + " ]");
                    if (playerIsVideo.get(mediaPlayer)) {
                        mediaPlayers.remove("videoMedia");
                    } else {
                        mediaPlayers.remove("audioMedia");
                    }
                    if (playerIsVideo.get(mediaPlayer) && getVisibility() == View.VISIBLE) {
                        setVisibility(View.GONE);
                        surfaceView.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            currentPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mediaPlayer) {
                }
            });

            currentPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
                    return false;
                }
            });

            // setDataSource or prepareAsync may throw. The catch below undoes the registration so
            // no half-built player stays in the maps.
            currentPlayer.setDataSource(url);

            currentPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "initMediaPlayer: [ " + e.toString() + " ]");
            ToastHelper.showToast("初始化播放器失败 [ " + e.toString() + " ]");
            if (currentPlayer != null) {
                mediaPlayers.remove(video ? "videoMedia" : "audioMedia");

                playerIsVideo.remove(currentPlayer);
                playerStates.remove(currentPlayer);
                currentPlayer.stop();
                currentPlayer.setDisplay(null);
                currentPlayer.release();
                currentPlayer = null;
            }
        }
    }

    /**
     * The current margins are saved first, then the panel fills its parent at 0,0 before the
     * listener is told.
     */
    private void enterFullScreen(FrameLayout.LayoutParams layoutParams) {
        fullScreen = true;
        savedLeftMargin = layoutParams.leftMargin;
        savedTopMargin = layoutParams.topMargin;

        FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fullScreenParams.leftMargin = 0;
        fullScreenParams.topMargin = 0;
        setLayoutParams(fullScreenParams);

        if (videoEventListener != null) {
            videoEventListener.onEnterFullScreen();
        }
    }

    // 退出全屏
    public void exitFullScreen() {
        fullScreen = false;
        if (videoEventListener != null) {
            videoEventListener.onExitFullScreen();
        }
    }

    /**
     * Stores the source size, then fits it inside w×h while keeping its aspect. The scale is
     * max(vw/w, vh/h), so 1920×1080 into 640×300 gives max(3, 3.6) = 3.6 and a surface of 534×300
     * (ceil of 533.3).
     */
    private synchronized void adjustVideoLayout(int videoWidth, int videoHeight, SurfaceView surfaceView, int w, int h) {
        // 根据视频比例设置布局
        if (centerLayout.getVisibility() == VISIBLE) {
            FrameLayout.LayoutParams cameraLayoutParams = new FrameLayout.LayoutParams(w, h);
            if (isOut()) cameraLayoutParams.bottomMargin = Tools.dipToPixel(27);
            else cameraLayoutParams.topMargin = Tools.dipToPixel(24);
            centerLayout.setLayoutParams(cameraLayoutParams);
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        // A zero source size is still stored, which makes later layout calls fall back to 16:9.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        float scaleRatio;
        // Both orientations use the same fit rule.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scaleRatio = Math.max((float) videoWidth / (float) w,
                    (float) videoHeight / (float) h);
        } else {
            scaleRatio = Math.max((float) videoWidth / (float) w,
                    (float) videoHeight / (float) h);
        }

        // 计算视频实际显示的宽高
        int scaledWidth = (int) Math.ceil((float) videoWidth
                / scaleRatio);
        int scaledHeight = (int) Math.ceil((float) videoHeight
                / scaleRatio);
        // The frame and pause overlay take the full area, with the same margin rule as
        // centerLayout: 27dp below in out mode, 24dp above embedded.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(w, h);
        if (isOut()) {
            param.bottomMargin = Tools.dipToPixel(27);
        } else {
            param.topMargin = Tools.dipToPixel(24);
        }

        videoFrame.setLayoutParams(param);
        pauseFrame.setLayoutParams(param);
        // The surface uses the fitted width and height, centred horizontally inside videoFrame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                scaledWidth, scaledHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        surfaceView.setLayoutParams(params);
    }

    /**
     * Only audio is restarted here, and only if it is wanted playing. It jumps to seekTime when it
     * has a non-zero position. Video resumes through surfaceCreated when its surface returns.
     */
    public void onResume() {
        this.stopped = false;
        if (wasVisible) {
            setVisibility(VISIBLE);
            surfaceView.setVisibility(VISIBLE);
        }
        if (mediaPlayers != null) {
            IMediaPlayer player = mediaPlayers.get("audioMedia");
            if (player != null) {
                long time = player.getCurrentPosition();
                if (audioPlaying) {
                    player.start();
                    if (time != 0L) {
                        player.seekTo(seekTime);
                    }
                }
            }
        }
    }

    /**
     * Pauses only the audio player. audioPlaying stays true, so onResume starts it again.
     */
    public void onStop() {
        this.stopped = true;
        if (mediaPlayers != null && audioPlaying) {
            IMediaPlayer player = mediaPlayers.get("audioMedia");
            if (player != null) {
                player.pause();
            }
        }
    }

    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    public boolean isAudioPlaying() {
        return audioPlaying;
    }

    public void setSurfaceViewStick(boolean stick) {
    }

    public String getTopName() {
        return topName;
    }

    /**
     * Keeps the name and shows it in the top bar.
     */
    public void setTopName(String name) {
        this.topName = name;
        topNameText.setText(name);
    }

    /**
     * Out mode fills the moveWidth×moveHeight area at 0,0 and keeps 27dp at the bottom. Embedded
     * mode uses the given box, keeping 24dp at the top and 27dp at the bottom. The surface first
     * gets a 16:9 size from the height, so an insetHeight of 270 gives 480 wide.
     */
    public void applyLayout(int top, int left, int width, int height, int moveWidth, int moveHeight) {
        int insetHeight;
        if (isOut()) {
            // 外切
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(moveWidth, moveHeight);
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            setLayoutParams(layoutParams);

            insetHeight = moveHeight - Tools.dipToPixel(27);
            int insetWidth = insetHeight * 16 / 9;
            FrameLayout.LayoutParams cameraLayoutParams = new FrameLayout.LayoutParams(moveWidth, insetHeight);
            cameraLayoutParams.bottomMargin = Tools.dipToPixel(27);
            if (centerLayout.getVisibility() == VISIBLE)
                centerLayout.setLayoutParams(cameraLayoutParams);
            videoFrame.setLayoutParams(cameraLayoutParams);
            pauseFrame.setLayoutParams(cameraLayoutParams);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(insetWidth, insetHeight);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            surfaceView.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            setLayoutParams(layoutParams);

            insetHeight = height - Tools.dipToPixel(24) - Tools.dipToPixel(27);
            int insetWidth = insetHeight * 16 / 9;
            FrameLayout.LayoutParams cameraLayoutParams = new FrameLayout.LayoutParams(width, insetHeight);
            cameraLayoutParams.topMargin = Tools.dipToPixel(24);
            if (centerLayout.getVisibility() == VISIBLE)
                centerLayout.setLayoutParams(cameraLayoutParams);
            videoFrame.setLayoutParams(cameraLayoutParams);
            pauseFrame.setLayoutParams(cameraLayoutParams);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(insetWidth, insetHeight);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            surfaceView.setLayoutParams(params);
        }

        // Without a known source size, the 16:9 surface is kept. Otherwise adjustVideoLayout fits
        // the real aspect into the same area.
        if (videoWidth == 0 && surfaceView != null) {
            return;
        }

        adjustVideoLayout(videoWidth, videoHeight, surfaceView, isOut() ? moveWidth : width, insetHeight);
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int type) {
        this.videoType = type;
    }

    public interface OnHideListener {
        void onHide();
    }

    public void setOnClickHideListener(OnHideListener listener) {
        this.hideListener = listener;
    }

    /**
     * @param left    左
     * @param top     上
     * @param width   宽
     * @param height  高
     * @param zIndex  层次关系
     * @param type    媒体类型
     * @param mediaId 媒体id
     * @param rid     图元id
     * @param msgType 消息类型
     * @param operationType  操作类型
     */
    private String buildOperatorJson(double left, double top, double width, double height, int zIndex,
                                     int type, String mediaId, String rid, String msgType, String operationType) {
        String aDocOperateJson = "";
        // Long.parseLong runs before the try, so a non-numeric live time throws
        // NumberFormatException to the caller instead of returning an empty string.
        long classstarttime = Long.parseLong(CCAtlasClient.getInstance().getLiveTime());
        // 教室启动时间和现在相差
        try {
            // Whole seconds since the live start: a start of 1,000,000 ms and a current time of
            // 1,065,000 ms give 65.
            long liveTime = (System.currentTimeMillis() - classstarttime) / 1000;
            JSONObject rectangle = new JSONObject();
            rectangle.put("left", left);
            rectangle.put("top", top);
            rectangle.put("width", width);
            rectangle.put("height", height);
            rectangle.put("zIndex", zIndex);
            JSONObject styleJSON = new JSONObject();
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("position", rectangle);
            dataJSON.put("property", styleJSON);

            JSONObject operationJson = new JSONObject();
            operationJson.put("rid", rid);
            dataJSON.put("mediaType", type);
            dataJSON.put("mediaId", mediaId);
            operationJson.put("type", msgType);
            String liveId = CCAtlasClient.getInstance().getInteractBean().getLiveId();
            operationJson.put("liveid", liveId);

            operationJson.put("operation", operationType);
            operationJson.put("data", dataJSON);

            String userid = CCAtlasClient.getInstance().getUserIdInPusher();
            // msgid is the live id, user id and current millis joined by underscores, so two
            // messages from one user differ by their send time.
            String msgid = liveId + '_' + userid + '_' + System.currentTimeMillis();
            operationJson.put("msgid", msgid);

            JSONObject optJson = new JSONObject();
            optJson.put("action", "dom_operate_message");
            optJson.put("time", liveTime);
            optJson.put("value", operationJson);
            optJson.put("message_from", userid);
            aDocOperateJson = optJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return aDocOperateJson;
    }

    /**
     * Every player of the type-to-player map is stopped and released, then the map is emptied and
     * the refresh loop ends.
     */
    public void releasePlayers() {
        stopProgressTimer();
        // The loop changes only playerIsVideo and playerStates, so iterating mediaPlayers.values()
        // is not disturbed. The map is cleared once every player is released.
        for (IMediaPlayer player : mediaPlayers.values()) {
            player.setDisplay(null);
            if (playerStates.get(player) == 1)
                player.stop();

            playerIsVideo.remove(player);
            playerStates.remove(player);
            player.release();
        }
        mediaPlayers.clear();
        currentPlayer = null;
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            surfaceView.setVisibility(GONE);
        }
        if (audioManager != null) {
            audioManager = null;
        }
    }

    /**
     * Stores the flag, lets the parent animate to the out layout and swaps the small controls for
     * the big bottom bar, whatever out is.
     */
    public void setInterOut(boolean out) {
        this.interOutState = out;
        animateOut();

        topLayout.setVisibility(GONE);
        bottomSmallLayout.setVisibility(GONE);
        bottomLayout.setVisibility(VISIBLE);
    }

    /**
     * Switches to the embedded controls and sets the inner size from ratios of the screen, so a
     * width of 0.3 on a 1920 screen gives 576. A width ratio giving 0 keeps the current size, and
     * left and top are not applied here.
     */
    public void showInsetWithRatio(boolean isInState, double left, double top, double width, double height) {
        this.interOutState = isInState;
        topLayout.setVisibility(VISIBLE);
        bottomSmallLayout.setVisibility(VISIBLE);
        bottomLayout.setVisibility(GONE);
        // 计算具体宽 比例乘以窗口的宽和高
        int innerWidth = (int) (screenWidth * width);
        int innerHeight = (int) (screenHeight * height);
        if (innerWidth != 0) {
            setInWidth(innerWidth);
            setInHeight(innerHeight);
        }
        animateIn();
    }

    /**
     * Ratios become pixels within the given area: a moveWidth of 1600 and left 0.25 give leftPx
     * 400. Both branches reserve 24dp plus 27dp of height for the bars.
     */
    public void applyInsetRatioLayout(int moveWidth, int moveHeight, double left, double top, double width, double height) {
        // 使用比例乘以窗口的高、宽
        int topPx = (int) (moveHeight * top);
        int leftPx = (int) (moveWidth * left);
        int widthPx = (int) (moveWidth * width);
        int heightPx = (int) (moveHeight * height);

        // For videoType 1 only the panel, videoFrame and centerLayout are sized, and the surface
        // is left as it is.
        if (videoType == 1) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPx, heightPx);
            layoutParams.leftMargin = leftPx;
            layoutParams.topMargin = topPx;
            setLayoutParams(layoutParams);

            int insetHeight = heightPx - Tools.dipToPixel(24) - Tools.dipToPixel(27);
            // 拖动,上下按钮的边距
            FrameLayout.LayoutParams cameraLayoutParams = new FrameLayout.LayoutParams(widthPx, insetHeight);
            if (isOut()) cameraLayoutParams.bottomMargin = Tools.dipToPixel(27);
            else cameraLayoutParams.topMargin = Tools.dipToPixel(24);
            videoFrame.setLayoutParams(cameraLayoutParams);
            centerLayout.setLayoutParams(cameraLayoutParams);
            setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPx, heightPx);
            layoutParams.leftMargin = leftPx;
            layoutParams.topMargin = topPx;
            setLayoutParams(layoutParams);

            int insetHeight = heightPx - Tools.dipToPixel(24) - Tools.dipToPixel(27);
            // With no known source size, the surface gets a 16:9 width from the inset height and
            // the method returns. Otherwise adjustVideoLayout fits the real aspect.
            if (videoWidth == 0 && surfaceView != null) {
                int insetWidth = insetHeight * 16 / 9;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(insetWidth, insetHeight);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                surfaceView.setLayoutParams(params);
                return;
            }

            adjustVideoLayout(videoWidth, videoHeight, surfaceView, widthPx, insetHeight);
        }
    }

    /**
     * Repeat calls are ignored while the loop runs. The first refresh comes 1 s after the start.
     */
    private void startProgressTimer() {
        if (timerRunning) {
            return;
        }
        timerRunning = true;
        mHandler.postDelayed(progressRunnable, 1000);
    }

    /**
     * Clears the flag so the loop can be restarted, and removes any pending tick.
     */
    private void stopProgressTimer() {
        timerRunning = false;
        mHandler.removeCallbacks(progressRunnable);
    }
}
