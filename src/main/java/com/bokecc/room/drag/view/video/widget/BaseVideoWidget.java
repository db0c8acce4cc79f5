/*
 * Base of the draggable, resizable panel that plays an inserted video or audio file. load records
 * the media kind and source, and prepareMedia opens the player through hooks a subclass fills in:
 * play, resume, pause, closePlayer, setVolume, the position and duration getters, and the surface
 * callbacks. Play, pause, seek and close go out as avMedia messages and backend requests for the
 * teacher role only. Drags, resizes, hides and shows go out as dom_operate_message operations when
 * the teacher-permission preference is set. A handler tick each second feeds the player's progress
 * into the visible bar.
 */
package com.bokecc.room.drag.view.video.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.bokecc.room.drag.view.widget.DragResizeLayout;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插播视频、音频的基类
 */
public abstract class BaseVideoWidget extends DragResizeLayout {
    private final String TAG = "BaseVideoView";

    public interface PlaybackCallback {
        int getVideoWidth();

        int getVideoHeight();

        void onPlayStart();

        void onPlayStop();
    }

    //UI
    private ImageView imageView;
    /**
     * Created in initView and added to videoContainer. layoutSurface and layoutInDoc size it, and
     * release(boolean) detaches it.
     */
    protected SurfaceView surfaceView;
    private FrameLayout videoContainer;
    private FrameLayout pauseContainer;
    private ImageView pauseIcon;

    private RelativeLayout centerLayout;
    private RelativeLayout bottomSmallLayout;
    /**
     * The small progress bar only displays progress. It has no listener, so it neither seeks nor
     * syncs.
     */
    private SeekBar smallProgress;
    private TextView smallStart;
    private TextView smallEnd;
    private SeekBar smallVolume;

    private RelativeLayout bottomLayout;
    private TextView bigEnd;
    private TextView bigStart;
    private SeekBar bigProgress;
    private SeekBar bigVolume;

    private RelativeLayout topLayout;
    private TextView topNameView;
    private ImageView topHide;
    private ImageView topOut;
    private ImageView bottomHide;
    private ImageView bottomIn;
    private ImageView bottomClose;
    private ImageView bottomPlay;

    //通讯
    private String topName;
    private String mediaId;
    /**
     * Source handed to the player and sent as src. load overwrites any value set earlier through
     * setMediaSrc.
     */
    private String mediaSrc;
    /**
     * Seek target in whole seconds. It is set when the user releases the big progress bar, and
     * only the timeupdate message reads it.
     */
    private long timeSeconds;
    private int seekTime;
    /**
     * Supplies close and the next z-index for broadcasts. Without it, z-index 1 is sent and the
     * close button does nothing.
     */
    private OnClickInterCutCloseListener closeListener;
    private AudioManager audioManager;
    /**
     * Told after either hide button slides the panel away.
     */
    private OnHideListener hideListener;


    //中间VideoView创建定义
    protected boolean initialized = false;
    protected boolean started = false;
    /**
     * Document record id of this insert, sent as both rid and mediaId in dom operations; it stays
     * empty until setRid is called.
     */
    private String rid = "";
    /**
     * Sent as mediaType in dom operations, and layoutByRate treats 1 as a container-only resize.
     */
    private int videoType = 2;//插播的样式
    /**
     * Set by setInterOut and restoreInset. A finished drag is broadcast only while this is true or
     * when the drag scrolled to centre.
     */
    private boolean interOut = false;//判断是否是插播出去的样式
    protected boolean isVideo = true;// false：音频文件
    //Media播放媒体所需数据
    private int mediaType = 1;         //1为视屏，2为音频,
    private long currentTime = 0;      //该Media文件的当前时间
    //音视频播放暂停的控制参数
    protected boolean pauseLocked = false;
    protected boolean seekOnPrepared = false;
    protected boolean stopped = false;
    protected boolean showOnResume = false;
    /**
     * Of videoPlaying and audioPlaying, only the one chosen by isVideo tracks the player. The play
     * button, load and showPlaying write them, and the button treats either being true as playing.
     */
    protected boolean videoPlaying = false;
    protected boolean audioPlaying = false;

    /**
     * Set when maximize fills the parent, and reset only by clearInterCutPaused.
     */
    private boolean interCutPaused;
    /**
     * Never reset here. A seek back of more than 5000 ms therefore makes the next timer tick send
     * a sync straight away.
     */
    private int lastSyncPosition = 0;   // 上次同步播放进度的时间点
    private static final int MAX_SEEK_STEP = 10;
    private int savedLeft = 0;
    private int savedTop = 0;
    /**
     * Last video size passed to layoutSurface outside the teacher type-1 case. 0 means unknown and
     * makes layoutInDoc and layoutByRate fall back to a 16:9 box.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    private int state = 0;

    public boolean isInterCutPaused() {
        return interCutPaused;
    }

    public BaseVideoWidget(Context context) {
        super(context);
        initView(context);
    }

    public BaseVideoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseVideoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds the panel from cc_inter_video_ui_layout and wires every control; all three
     * constructors call it once. The lookups must follow the inflate, and the out-state check at
     * the end picks the first set of visible bars.
     */
    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.cc_inter_video_ui_layout, this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The music stream's maximum is the range of both volume bars and the divisor used when
        // the volume is reported on a 0 to 200 scale.
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // When a drag or resize ends, the picture and audio areas are refitted to the new size
        // and, for a permitted user, the change is broadcast.
        setOnCompleteDragListener(new OnCompleteDragListener() {
            // The width and height are the new size of the inset. The usable height is that height
            // minus the 24dp top bar, and minus the 27dp bottom bar as well while not in the out
            // state.
            @Override
            public void onCompleteDrag(int state, boolean centerScrollTo, int width, int height) {
                // 实际播放区域高度
                int playHeight = height - Tools.dipToPixel(24F);
                // 按16:9计算对应的播放宽度
                int playWidth = playHeight * 16 / 9;

                if (!isOut()) {
                    playHeight -= Tools.dipToPixel(27F);
                }
                // A dragged height smaller than the bars (24dp, and 27dp more while not out) would
                // give a negative size, so nothing is resized or sent.
                if (playHeight < 0) {
                    return;
                }

                // 更新中间部分大小
                layoutSurface(videoWidth, videoHeight, surfaceView, width, playHeight);

                // 更新容器中center布局的大小
                if (centerLayout.getVisibility() == View.VISIBLE) {
                    // The audio panel gets the same size with a 24dp margin, at the bottom when
                    // out and at the top otherwise.
                    FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                            width, playHeight);
                    if (isOut()) {
                        videoLayoutParams.bottomMargin = Tools.dipToPixel(24F);
                    } else {
                        videoLayoutParams.topMargin = Tools.dipToPixel(24F);
                    }
                    centerLayout.setLayoutParams(videoLayoutParams);
                }


                // Positions are sent as ratios of a 16:9 reference area that is the screen height
                // minus 47dp. For example, a reference height of 1000px gives a width of 1777px,
                // and a left of 400px is sent as about 0.225.
                int videoviewHeight = screenHeight - Tools.dipToPixel(47F);
                int videoviewWidth = videoviewHeight * 16 / 9;

                // inAction stays empty for an unknown state, and an empty operation is still sent
                // if the other conditions hold.
                String inAction = "";
                // The drag state maps to the operation name: 0 is a move, 2 is a shrink and 1 is a
                // grow. Any other value leaves the name empty.
                if (state == STATE_DRAG) {
                    inAction = "insetMove";
                } else if (state == STATE_IN) {
                    inAction = "insetChangeSmall";
                } else if (state == STATE_OUT) {
                    inAction = "insetChangeBig";
                }

                // Left and top are read when the drag completes. The height ratio covers the whole
                // panel, bars included.
                double leftRatio = getLeft() * 1.0 / videoviewWidth;
                double topRatio = getTop() * 1.0 / videoviewHeight;
                double widthRatio = width * 1.0 / videoviewWidth;
                double heightRatio = height * 1.0 / videoviewHeight;
                if (SPUtil.getIntsance().getBoolean("setTeacherPermission", false)) {
                    // Only a user with the teacher permission flag broadcasts, and only while out
                    // or after a move. A grow sends width and height as 1 and
                    // the close listener's next z-index as zIndex (1 with none). Other actions put the
                    // new size ratios in the width and height slots.
                    if (interOut || centerScrollTo) {
                        if (inAction.equals("insetChangeBig")) {
                            int id = 1;
                            if (null != closeListener) {
                                id = closeListener.nextZIndex();
                            }
                            // For example, a 444 by 250 panel in a 1777 by 1000 reference area is
                            // sent by the non-grow branch as about 0.25 by 0.25.
                            CCAtlasClient.getInstance().sendDocOperator(buildDocOperator(leftRatio, topRatio, 1, 1, id, videoType, rid, rid, "insetDone", inAction));
                        } else {
                            CCAtlasClient.getInstance().sendDocOperator(buildDocOperator(leftRatio, topRatio, widthRatio, heightRatio, 1, videoType, rid, rid, "insetDone", inAction));
                        }
                    }
                }
            }
        });

        // The drag layer's callbacks: mode changes toggle the hide and out buttons, and hides and
        // shows are broadcast for a permitted user.
        setOnClickDragButtonListener(new OnClickDragButtonListener() {
            @Override
            public void onOnlyClickableChanged(boolean onlyClickable) {
                // Both branches reapply the role-based bottom buttons, because those buttons do
                // not depend on the mode.
                if (!onlyClickable) {
                    topHide.setVisibility(View.VISIBLE);
                    topOut.setVisibility(View.VISIBLE);
                    bottomHide.setVisibility(View.VISIBLE);
                    updateBottomButtons();
                } else {
                    topHide.setVisibility(View.GONE);
                    topOut.setVisibility(View.GONE);
                    bottomHide.setVisibility(View.GONE);
                    updateBottomButtons();
                }
            }

            @Override
            public void onDragGone(boolean isGone) {
                // Hide and show broadcasts send width and height 1 with a fresh z-index from the
                // close listener, or 1 without one. A hide is reported only when isGone is true.
                if (SPUtil.getIntsance().getBoolean("setTeacherPermission", false)) {
                    if (isGone) {
                        int id = 1;
                        if (null != closeListener) {
                            id = closeListener.nextZIndex();
                        }
                        // Unlike the drag-complete path, left and top go out here as raw pixel
                        // offsets rather than ratios.
                        CCAtlasClient.getInstance().sendDocOperator(buildDocOperator(getLeft(), getTop(), 1, 1, id, videoType, rid,
                                rid, "insetDone", "insetChangeHide"));
                    }
                }

            }

            @Override
            public void onDragVisible(boolean isVisible) {
                if (SPUtil.getIntsance().getBoolean("setTeacherPermission", false)) {
                    if (isVisible) {
                        int id = 1;
                        if (null != closeListener) {
                            id = closeListener.nextZIndex();
                        }
                        CCAtlasClient.getInstance().sendDocOperator(buildDocOperator(getLeft(), getTop(), 1, 1, id, videoType, rid,
                                rid, "insetDone", "insetChangeShow"));
                    }
                }

            }

            @Override
            public void onOutStateChanged(boolean isOut) {
            }
        });

        topLayout = (RelativeLayout) findViewById(R.id.rl_top_layout);
        topNameView = (TextView) findViewById(R.id.tv_top_name);
        topHide = (ImageView) findViewById(R.id.iv_top_hide);
        topOut = (ImageView) findViewById(R.id.iv_top_out);
        // The out button switches the layout locally and sends nothing itself. A later drag is
        // broadcast because interOut is then true.
        topOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setInterOut(true);
            }
        });
        // Top hide slides the panel away through setDragGone and tells the hide listener, and
        // unlike bottom hide it does not check the teacher permission.
        topHide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDragGone(true);
                if (null != hideListener) {
                    hideListener.onHide();
                }
            }
        });
        centerLayout = (RelativeLayout) findViewById(R.id.rl_center_layout);
        bottomSmallLayout = (RelativeLayout) findViewById(R.id.rl_bottom_small_layout);
        smallProgress = (SeekBar) findViewById(R.id.sb__bottom_small_layout);
        smallStart = (TextView) findViewById(R.id.tv_bottom_small_layout_start);
        smallEnd = (TextView) findViewById(R.id.tv_bottom_small_layout_end);
        smallVolume = (SeekBar) findViewById(R.id.sb__bottom_small_layout_volume);
        // Both volume bars run from 0 to the music stream maximum. The big bar keeps the initial 2
        // until refreshVolume or a small-bar change updates it.
        smallVolume.setMax(maxVolume);
        smallVolume.setProgress(2);
        smallVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The stream volume is read back after setting it so that both bars show the value
                // the system actually applied.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                seekBar.setProgress(currentVolume);
                bigVolume.setProgress(currentVolume);
            }
        });
        // The current system volume is written back unchanged, and the bar takes it over in place
        // of the initial value of 2.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        smallVolume.setProgress(currentVolume);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_layout);
        bigProgress = (SeekBar) findViewById(R.id.sb_bottom_big_layout);
        // The big progress bar drives seeking and, for the teacher, the periodic media_sync.
        bigProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (CCAtlasClient.getInstance().getRole() != 0) {
                    return;
                }
                // Only changes made by the progress timer count here, not user drags, and only the
                // teacher role (0) sends. Progress is in milliseconds, so a sync goes out once
                // progress has moved 5000 ms or more from the last synced point, in either
                // direction. For example, with the last sync at 6500, a progress of 12000 differs
                // by 5500 and triggers one.
                if (!fromUser && Math.abs(progress - lastSyncPosition) >= 5000) {
                    lastSyncPosition = progress;
                    sendMediaSync();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Integer division keeps whole seconds for the timeupdate message, for example
                // 65432 gives 65. seekTo below still receives the raw millisecond progress.
                timeSeconds = seekBar.getProgress() / 1000;
                updateSeekTime(seekBar.getProgress());
            }
        });
        bigStart = (TextView) findViewById(R.id.tv_bottom_big_layout_start);
        bigEnd = (TextView) findViewById(R.id.tv_bottom_big_layout_end);
        // The big volume bar mirrors the small one, and it also reports the change, scaled,
        // through onVolumeChanged, which reaches setVolume.
        bigVolume = (SeekBar) findViewById(R.id.sb_bottom_big_layout_volume);
        bigVolume.setMax(maxVolume);
        bigVolume.setProgress(2);
        bigVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int volume = seekBar.getProgress();
                // The raw bar value is what gets scaled below, not the volume the system applied.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                seekBar.setProgress(currentVolume);
                smallVolume.setProgress(currentVolume);
                // The new volume is scaled to the range 0 to 200 before being reported. For
                // example, step 6 of a maximum of 15 gives 0.4 and reports 80.
                double v = volume * 1.0 / maxVolume;
                onVolumeChanged((int) (v * 200));
            }
        });
        bottomHide = (ImageView) findViewById(R.id.iv_bottom_hide);
        bottomIn = (ImageView) findViewById(R.id.iv_bottom_in);
        bottomClose = (ImageView) findViewById(R.id.iv_bottom_close);
        bottomPlay = (ImageView) findViewById(R.id.iv_bottom_play);
        // The role decides the bottom buttons before any listener is attached.
        updateBottomButtons();
        bottomPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles playback. It plays when neither flag is set, and otherwise it
                // pauses. Only the flag matching the current media kind changes.
                if (!audioPlaying && !videoPlaying) {
                    playMedia();
                    if (isVideo) {
                        videoPlaying = true;
                    } else {
                        audioPlaying = true;
                    }
                    // cc_player_play is shown while playing and mdeia_top_play_button while
                    // paused, the same pair that showPlaying uses.
                    bottomPlay.setBackground(context.getResources().getDrawable(R.mipmap.cc_player_play));
                } else {
                    pauseMedia();
                    if (isVideo) {
                        videoPlaying = false;
                    } else {
                        audioPlaying = false;
                    }
                    bottomPlay.setBackground(context.getResources().getDrawable(R.mipmap.mdeia_top_play_button));
                }
            }
        });
        bottomClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != closeListener) {
                    // Closing is left to the listener, so without one the button does nothing.
                    closeListener.close();
                }
            }
        });
        bottomIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring and hiding are ignored without the teacher permission flag.
                if (!SPUtil.getIntsance().getBoolean("setTeacherPermission", false)) {
                    return;
                }
                // 复位
                restoreInset(true, 0, 0, 0, 0);
            }
        });

        bottomHide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SPUtil.getIntsance().getBoolean("setTeacherPermission", false)) {
                    return;
                }
                // The same as top hide, but only with the teacher permission.
                setDragGone(true);
                if (null != hideListener) {
                    hideListener.onHide();
                }
            }
        });

        // The video container holds the surface, and the pause container overlays it with the
        // pause icon. The layout code always gives both the same params.
        videoContainer = (FrameLayout) findViewById(R.id.fl_inter_video);
        pauseContainer = (FrameLayout) findViewById(R.id.fl_inter_video_pause);
        pauseIcon = (ImageView) findViewById(R.id.iv_inter_video_pause);

        surfaceView = new SurfaceView(context);
        videoContainer.addView(surfaceView);
        // false keeps the surface in the default media layer. Its create, change and destroy
        // events are forwarded to the subclass's abstract hooks.
        surfaceView.setZOrderMediaOverlay(false);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Exceptions from the subclass during surface creation are caught and logged, so
                // they do not leave this callback.
                try {
                    onSurfaceCreated(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Size changes are logged and passed to the subclass without the try and catch
                // that creation has.
                Log.d(TAG, ">> onSurfaceTextureSizeChanged width=" + width + ", height=" + height);
                onSurfaceChanged(holder, format, width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.e(TAG, "surfaceDestroyed: ");
                onSurfaceDestroyed(holder);
            }
        });

        // The initial control set follows the out state: the full-width bottom bar when out, and
        // the top bar plus small bottom bar otherwise.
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

    protected void setRelativeLayoutCenterVisibility(int visibility) {
        centerLayout.setVisibility(visibility);
    }

    protected void setPauseIconVisible(boolean visible) {
        // Audio has no picture, so the pause overlay only ever shows for video.
        if (visible && isVideo) {
            pauseContainer.setVisibility(View.VISIBLE);
        } else {
            pauseContainer.setVisibility(View.GONE);
        }
    }


    /*====================== 暴露接口 ======================*/

    /**
     * 播放之前设置  初始化媒体数据
     */
    public void load(boolean isVideo, boolean playing, String url) {
        // isVideo must be set first, because prepareMedia reads it for the player mode and the
        // message type.
        this.isVideo = isVideo;
        if (isVideo) {
            mediaType = 1;
        } else {
            mediaType = 2;
        }
        mediaSrc = url;

        // For video the center panel is hidden, and for audio it stays visible in place of a
        // picture. pauseLocked is set when the media is not already playing.
        if (isVideo) {
            videoPlaying = playing;
            centerLayout.setVisibility(View.GONE);
        } else {
            audioPlaying = playing;
            centerLayout.setVisibility(View.VISIBLE);
        }
        pauseLocked = !playing;
        // prepareMedia opens the player and, for the teacher, sends the init message and the
        // backend request, so load has to come before any play or pause.
        prepareMedia();
    }

    /**
     * 显示隐藏
     *
     * @param visibility
     */
    public void setSlideVisibility(int visibility) {
        // GONE and INVISIBLE both slide out. Any other value is ignored and the visibility itself
        // is not changed.
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                slideOut();
                break;
            case View.VISIBLE:
                slideIn();
                break;
        }
    }

    protected void slideIn() {
        // Both slides act only on a visible panel, with 50 ms translationX animations where 0
        // returns the panel to its laid-out place. A GONE panel asked to show therefore stays
        // gone.
        if (this.getVisibility() == VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", 0);
            animator.setDuration(50);
            animator.start();
        }
    }

    protected void slideOut() {
        if (this.getVisibility() == VISIBLE) {
            // The view moves left by its left margin plus its width, so its right edge reaches the
            // parent's left edge. For example, a margin of 100 and a width of 400 give -500. The
            // layout params must be FrameLayout.LayoutParams.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", -(((FrameLayout.LayoutParams) this.getLayoutParams()).leftMargin + this.getWidth()));
            animator.setDuration(50);
            animator.start();
        }
    }

    /**
     * The passed params only provide the margins to save; the panel then gets new match-parent
     * params with zero margins.
     */
    private void maximize(FrameLayout.LayoutParams layoutParams) {
        interCutPaused = true;
        // The old margins are saved before the view is made to fill its parent.
        savedLeft = layoutParams.leftMargin;
        savedTop = layoutParams.topMargin;
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        setLayoutParams(layoutParams);
    }

    public void clearInterCutPaused() {
        interCutPaused = false;
    }

    /**
     * Lays out the audio panel, the video and pause containers and the surface inside an area of
     * screenWidth by screenHeight, which callers pass as the picture area without bars. It is
     * synchronized on the widget, so concurrent callers do not interleave their params.
     */
    protected synchronized void layoutSurface(int videoWidth, int videoHeight, SurfaceView surfaceView, int screenWidth, int screenHeight) {
        // The center panel is sized only while it is visible, which load arranges for audio.
        if (centerLayout.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                    screenWidth, screenHeight);
            // The margin is 27dp at the bottom when out and 24dp at the top otherwise.
            if (isOut()) {
                videoLayoutParams.bottomMargin = Tools.dipToPixel(27F);
            } else {
                videoLayoutParams.topMargin = Tools.dipToPixel(24F);
            }
            centerLayout.setLayoutParams(videoLayoutParams);
        }

        // For the teacher role with insert media type 1, the surface fills the given area with no
        // aspect fitting, and the video size is not recorded.
        if (CCAtlasClient.getInstance().getInteractBean().getInsertMediaType() == 1
                && CCAtlasClient.getInstance().getRole() == 0) {
            FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                    screenWidth, screenHeight);
            if (isOut()) {
                videoLayoutParams.bottomMargin = Tools.dipToPixel(27F);
            } else {
                videoLayoutParams.topMargin = Tools.dipToPixel(24F);
            }
            videoContainer.setLayoutParams(videoLayoutParams);
            pauseContainer.setLayoutParams(videoLayoutParams);
            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                    screenWidth, screenHeight);
            videoParams.gravity = Gravity.CENTER_HORIZONTAL;
            surfaceView.setLayoutParams(videoParams);
            return;
        }

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // The size is stored before this check, so later relayouts can reuse it. With a zero
        // dimension, no fitting is done.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Configuration config = getResources().getConfiguration();
        float widthLayoutParam;
        float heightLayoutParam;
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Each ratio says how many times the video exceeds the area on that axis, and a ratio
            // below 1 enlarges it. For example, 640 by 360 in 1280 by 720 gives 0.5 on both axes,
            // so the surface becomes 1280 wide.
            widthLayoutParam = (float) videoWidth / screenWidth;
            heightLayoutParam = (float) videoHeight / screenHeight;
        } else {
            widthLayoutParam = (float) videoWidth / screenWidth;
            heightLayoutParam = (float) videoHeight / screenHeight;
        }
        // The larger ratio shrinks the video to fit inside the area. For example, 1920x1080 in
        // 800x600 gives ratios of 2.4 and 1.8, so the width becomes 800 and the height 450. The
        // surface gets the fitted width and the full area height.
        float param = Math.max(widthLayoutParam, heightLayoutParam);

        int videoWidthParam = (int) Math.ceil(videoWidth / param);
        int videoHeightParam = (int) Math.ceil(videoHeight / param);
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                screenWidth, screenHeight);
        if (isOut()) {
            videoLayoutParams.bottomMargin = Tools.dipToPixel(27F);
        } else {
            videoLayoutParams.topMargin = Tools.dipToPixel(24F);
        }
        // The containers get the whole area, and the surface is centred horizontally inside it.
        videoContainer.setLayoutParams(videoLayoutParams);
        pauseContainer.setLayoutParams(videoLayoutParams);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                videoWidthParam, screenHeight);
        videoParams.gravity = Gravity.CENTER_HORIZONTAL;
        surfaceView.setLayoutParams(videoParams);
    }

    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    public boolean isAudioPlaying() {
        return audioPlaying;
    }

    public void refreshVolume(boolean change) {
        if (audioManager != null) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Writing the read value back with flag 0 changes nothing and shows no system volume
            // UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            // Only the bar that is currently shown is updated.
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                bigVolume.setProgress(currentVolume);
            } else if (bottomSmallLayout.getVisibility() == View.VISIBLE) {
                smallVolume.setProgress(currentVolume);
            }
        }
    }

    /**
     * Lifecycle and layout hooks with empty bodies, left for subclasses to override.
     */
    public void onStop() {
    }

    public void onResume() {
    }

    public void setSurfaceViewStick(boolean isFull) {
    }

    public String getTopName() {
        return topName;
    }

    public void setTopName(String topName) {
        // topName is also the filename sent in avMedia, sync and backend messages.
        this.topName = topName;
        topNameView.setText(topName);
    }

    public void setMediaId(String mediaId) {
        // mediaId goes into avMedia, media_sync and backend requests, while dom operations use rid
        // instead.
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaSrc(String mediaSrc) {
        this.mediaSrc = mediaSrc;
    }

    /**
     * Places the panel in the document. When out, it covers screenWidth by screenHeight from the
     * origin, and the picture area is that height minus the 27dp bottom bar. Otherwise it takes
     * the given rectangle, and the picture loses the 24dp top bar and the 27dp bottom bar. In both
     * cases the surface first gets a 16:9 box of that height, for example 800px wide for 450px
     * high, and a known video size then refits it through layoutSurface.
     */
    public void layoutInDoc(int top, int left, int width, int height, final int screenWidth, final int screenHeight) {
        int insetHeight;
        if (isOut()) {
            //底部栏高度
            //最外框
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
            // The out form ignores the top, left, width and height arguments.
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            setLayoutParams(layoutParams);
            //占比高度
            insetHeight = screenHeight - Tools.dipToPixel(27F);
            // 渲染区域宽度
            int insetWidth = insetHeight * 16 / 9;

            FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                    screenWidth, insetHeight);
            videoLayoutParams.bottomMargin = Tools.dipToPixel(27F);

            //音频VideoView相关高度
            if (centerLayout.getVisibility() == View.VISIBLE) {
                centerLayout.setLayoutParams(videoLayoutParams);
            }
            videoContainer.setLayoutParams(videoLayoutParams);
            pauseContainer.setLayoutParams(videoLayoutParams);
            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                    insetWidth, insetHeight);
            videoParams.gravity = Gravity.CENTER_HORIZONTAL;
            surfaceView.setLayoutParams(videoParams);
        } else {
            //底部栏高度
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            // left and top become margins, so the panel sits at that offset inside its parent.
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            setLayoutParams(layoutParams);
            //占比高度
            insetHeight = height - Tools.dipToPixel(24F);

            // In this branch the view is not out, so both the top and the bottom bar heights are
            // subtracted.
            if (!isOut()) {
                insetHeight -= Tools.dipToPixel(27F);
            }

            // 渲染区域宽度
            int insetWidth = insetHeight * 16 / 9;

            FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                    width, insetHeight);
            // The in form always puts the picture 24dp below the top, which leaves the bottom
            // bar's 27dp beneath it.
            videoLayoutParams.topMargin = Tools.dipToPixel(24F);
            //音频VideoView相关高度
            if (centerLayout.getVisibility() == View.VISIBLE) {
                centerLayout.setLayoutParams(videoLayoutParams);
            }
            videoContainer.setLayoutParams(videoLayoutParams);
            pauseContainer.setLayoutParams(videoLayoutParams);
            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                    insetWidth, insetHeight);
            videoParams.gravity = Gravity.CENTER_HORIZONTAL;
            surfaceView.setLayoutParams(videoParams);
        }

        // Until the video size is known, the 16:9 placeholder set above stays in place.
        if (videoWidth == 0 && surfaceView != null) {
            return;
        }
        // The out case fits the video into the full screen width, and the in case into the panel
        // width.
        layoutSurface(videoWidth, videoHeight, surfaceView, isOut() ? screenWidth : width, insetHeight);
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        // rid identifies this insert in every dom operation and in the delete message.
        this.rid = rid;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setOnClickHideListener(OnHideListener hideListener) {
        this.hideListener = hideListener;
    }

    //监听器
    public interface OnClickInterCutCloseListener {
        /**
         * The bottom close button calls close, and nextZIndex is asked once for each grow, hide or
         * show broadcast.
         */
        void close();

        int nextZIndex();
    }

    public interface OnHideListener {
        void onHide();
    }

    public interface VideoEventListener {
        int getVideoPosition();

        int getAudioPosition();

        void onMediaClosed();
    }

    /**
     * Callers pass rid as both mediaId and rid, and "insetDone" as msgType. time is the number of
     * whole seconds since the live start time.
     */
    protected String buildDocOperator(double leftLocation, double topLocation, double widthLocation, double heightLocation, int zIndex, int videoType, String mediaId, String rid, String msgType, String action) {

        // A live time that is not a number throws NumberFormatException here, before the try, so
        // the catch below does not handle it. If JSON building fails, an empty string is returned.
        long liveTime = Long.parseLong(CCAtlasClient.getInstance().getLiveTime());
        // The message nests position and an empty property in data, data in value, and value in
        // the outer dom_operate_message together with time and sender.
        String json = "";
        try {
            long time = (System.currentTimeMillis() - liveTime) / 1000;
            JSONObject position = new JSONObject();
            position.put("left", leftLocation);
            position.put("top", topLocation);
            position.put("width", widthLocation);
            position.put("height", heightLocation);
            position.put("zIndex", zIndex);

            JSONObject property = new JSONObject();

            JSONObject data = new JSONObject();
            data.put("position", position);
            data.put("property", property);

            JSONObject value = new JSONObject();
            value.put("rid", rid);
            // mediaType and mediaId sit in data, while rid, type, liveid and operation sit in
            // value.
            data.put("mediaType", videoType);
            data.put("mediaId", mediaId);
            value.put("type", msgType);
            String liveId = CCAtlasClient.getInstance().getInteractBean().getLiveId();
            value.put("liveid", liveId);
            value.put("operation", action);
            value.put("data", data);
            String userIdInPusher = CCAtlasClient.getInstance().getUserIdInPusher();
            // The message id joins the live id, the pusher user id and the current time in
            // milliseconds.
            value.put("msgid", liveId + "_" + userIdInPusher + "_" + System.currentTimeMillis());

            JSONObject result = new JSONObject();
            result.put("action", "dom_operate_message");
            result.put("time", time);
            result.put("value", value);
            result.put("message_from", userIdInPusher);

            json = result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds the delete operation for this insert's rid, which stopInterCut sends when the user
     * setting is cleared. As in buildDocOperator, a live time that is not a number throws before
     * the try, and a JSON failure returns an empty string. This message also carries roomId,
     * viewerid and receiveTime.
     */
    protected String buildDeleteOperator() {
        long liveTime = Long.parseLong(CCAtlasClient.getInstance().getLiveTime());
        String result = "";
        try {
            long time = (System.currentTimeMillis() - liveTime) / 1000;
            JSONObject value = new JSONObject();
            value.put("rid", rid);
            value.put("type", "insetDone");
            String liveId = CCAtlasClient.getInstance().getInteractBean().getLiveId();
            value.put("liveid", liveId);
            value.put("operation", "delete");
            value.put("viewerid", CCAtlasClient.getInstance().getUserIdInPusher());
            String userId = CCAtlasClient.getInstance().getUserIdInPusher();
            value.put("msgid", liveId + "_" + userId + "_" + System.currentTimeMillis());
            value.put("recordid", "recordid");
            value.put("receiveTime", System.currentTimeMillis());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "dom_operate_message");
            jsonObject.put("time", time);
            jsonObject.put("value", value);
            jsonObject.put("roomId", CCAtlasClient.getInstance().getRoomId());
            jsonObject.put("message_from", userId);

            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The layout switches to the out form for either argument value, because the argument only
     * sets interOut. animateOut runs, and only the full-width bottom bar stays visible.
     */
    public void setInterOut(boolean isOut) {
        interOut = isOut;
        super.animateOut();
        topLayout.setVisibility(View.GONE);
        bottomSmallLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The bottom restore button calls this with all zeros, which keeps the size and only animates
     * the panel back in.
     */
    public void restoreInset(boolean clearUserSetting, double left, double top, double width, double height) {
        // Clearing the user setting also marks the view as out, which lets later drags broadcast
        // their changes.
        interOut = clearUserSetting;
        topLayout.setVisibility(View.VISIBLE);
        bottomSmallLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);

        // Width and height are fractions of the screen, for example 0.5 of 1280 is 640. A zero
        // width keeps the current size.
        int sWidth = (int) (screenWidth * width);
        int sHeight = (int) (screenHeight * height);
        if (sWidth != 0) {
            // Only the width decides, so a nonzero width with a zero height still passes the zero
            // height on.
            setInWidth(sWidth);
            setInHeight(sHeight);
        }
        super.animateIn();
    }

    public void layoutByRate(int screenWidth, int screenHeight, double top, double left, double width, double height) {
        // top and height scale with the screen height, and left and width with the screen width.
        int topPx = (int) (screenHeight * top);
        // Fractions are multiplied and then truncated; for example, 0.333 of 1280 gives 426.
        int leftPx = (int) (screenWidth * left);
        int widthPx = (int) (screenWidth * width);
        int heightPx = (int) (screenHeight * height);
        // For videoType 1 only the containers are resized, and the surface keeps its current size.
        if (videoType == 1) {
            //底部栏高度
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPx, heightPx);
            // Position and size come from the ratios, with the same bar deductions as in
            // layoutInDoc.
            layoutParams.leftMargin = leftPx;
            layoutParams.topMargin = topPx;
            setLayoutParams(layoutParams);
            //占比高度
            int insetHeight = heightPx - Tools.dipToPixel(24F);
            // If 24dp and 27dp come to 48px and 54px, a 600px panel that is not out leaves a 498px
            // picture.
            if (!isOut()) {
                insetHeight -= Tools.dipToPixel(27F);
            }

            FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                    widthPx, insetHeight);
            if (isOut()) {
                videoLayoutParams.bottomMargin = Tools.dipToPixel(27F);
            } else {
                videoLayoutParams.topMargin = Tools.dipToPixel(24F);
            }
            videoContainer.setLayoutParams(videoLayoutParams);
            // The center panel is resized here even when it is hidden, unlike in layoutInDoc.
            centerLayout.setLayoutParams(videoLayoutParams);
            setLayoutParams(layoutParams);
        } else {
            //底部栏高度
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPx, heightPx);
            layoutParams.leftMargin = leftPx;
            layoutParams.topMargin = topPx;
            setLayoutParams(layoutParams);
            //占比高度
            int insetHeight = heightPx - Tools.dipToPixel(24F);

            if (!isOut()) {
                insetHeight -= Tools.dipToPixel(27F);
            }

            // Without a known video size, the surface gets a 16:9 box that matches the picture
            // height.
            if (videoWidth == 0 && surfaceView != null) {
                // 渲染区域宽度
                int insetWidth = insetHeight * 16 / 9;

                FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                        insetWidth, insetHeight);
                videoParams.gravity = Gravity.CENTER_HORIZONTAL;
                surfaceView.setLayoutParams(videoParams);
            } else {
                // A known video size is refitted into the panel width and the picture height.
                layoutSurface(videoWidth, videoHeight, surfaceView, widthPx, insetHeight);
            }

        }
    }

    // The SDK-player form of the panel (AtlasPlayerView) plays through play(boolean, String),
    // resume(), closePlayer() and setVolume(int): the bodies below hand the panel's calls on to them.
    private boolean sdkPlayerOpen = false;

    /**
     * The bar's 0 to 200 value is passed straight to the SDK volume hook.
     */
    public void onVolumeChanged(int volume) {
        setVolume(volume);
    }

    /**
     * Marks the player open, which isReleased and the progress timer check, then opens it in audio
     * mode when the media is not video.
     */
    public void initMediaPlayer(boolean isVideo, String mediaSrc) {
        sdkPlayerOpen = true;
        play(!isVideo, mediaSrc);
    }

    /**
     * Position and duration are in milliseconds: the timer shows them as mm:ss, and sendMediaSync
     * divides them by 1000.
     */
    public abstract long mediaPlayerCurrentPosition();

    public abstract long mediaPlayerDuration();

    /**
     * updateSeekTime passes the progress bar value here, which is in milliseconds.
     */
    public abstract void seekTo(long timeSeconds);

    public abstract void onSurfaceDestroyed(SurfaceHolder holder);

    public abstract void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

    public abstract void onSurfaceCreated(SurfaceHolder holder);

    public void handleMediaMessage(JSONObject propertybean) {//处理互动方法
    }

    public void updateMediaData(JSONObject propertybean) {//同步播放进度
    }

    public boolean isReleased() {//返回是否释放
        return !sdkPlayerOpen;
    }

    /**
     * Playing resumes the SDK player, while the first open happens through initMediaPlayer.
     */
    public void play() {//播放
        resume();
    }

    public abstract void pause();//暂停

    /**
     * The player is marked closed before it is closed, so a timer tick that runs afterwards stops
     * the loop.
     */
    public void release() {//停止
        sdkPlayerOpen = false;
        closePlayer();
    }

    /**
     * These SDK hooks have empty bodies here, so without an override the panel's controls reach no
     * player.
     */
    public void play(boolean isAudioMode, String streamId) {
    }

    public void resume() {
    }

    public void closePlayer() {
    }

    public void setVolume(int vol) {
    }

    /**
     * Full screen means the out form here.
     */
    public boolean isFullScreen() {
        return isOut();
    }

    public void onStreamInfo(JSONObject obj) {
    }

    public void onStreamUpdate(JSONObject data) {
    }

    /** The SDK player started or stopped: the play button and the progress follow it. */
    protected void notifyPlayStart() {
        showPlaying(true);
        startProgressTimer();
    }

    protected void notifyPlayStop() {
        showPlaying(false);
        stopProgressTimer();
    }

    /** The teacher's copy once prepared: its buttons, started when it was opened to play. */
    protected void showTeacherControls() {
        // The buttons follow the role first, and then the stored playing flag decides whether to
        // start and what the play button shows.
        updateBottomButtons();
        // A copy opened as playing is started again here, which for the teacher broadcasts play
        // once more.
        if (videoPlaying || audioPlaying) {
            playMedia();
        }
        showPlaying(videoPlaying || audioPlaying);
    }

    /**
     * Only the flag of the current media kind is written, so changing isVideo leaves the other
     * flag as it was.
     */
    private void showPlaying(boolean playing) {
        if (isVideo) {
            videoPlaying = playing;
        } else {
            audioPlaying = playing;
        }
        bottomPlay.setBackground(getResources().getDrawable(playing ? R.mipmap.cc_player_play : R.mipmap.mdeia_top_play_button));
    }

    public void setUseMediaColor(boolean isShow) {
        // Delegates to setInterCutVisible, so showing may broadcast insetChangeShow.
        setInterCutVisible(isShow);
    }

    /**
     * Guards the one-second loop so startProgressTimer never queues a second chain;
     * stopProgressTimer clears it along with the pending runnable.
     */
    private boolean timerRunning = false;//进度条timer是否开启运行中

    /**
     * This handler is created on the thread that constructs the view. Each tick refreshes the bar
     * shown for the current state, using milliseconds as the progress unit, and then schedules the
     * next tick one second later. Once the player is released, the loop stops.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isReleased()) {
                stopProgressTimer();
                return;
            }
            if (isOut()) {
                bigEnd.setText("/" + Tools.getTimeStrmmss(mediaPlayerDuration()));
                bigStart.setText(Tools.getTimeStrmmss(mediaPlayerCurrentPosition()));
                // Duration and position are cast from long to int for the bar, and the max is
                // reset on every tick, so a duration known only after preparing is picked up. Only
                // the big bar has the sync listener, so media_sync is sent only while out.
                bigProgress.setMax((int) mediaPlayerDuration());
                bigProgress.setProgress((int) mediaPlayerCurrentPosition());
            } else {
                smallEnd.setText("/" + Tools.getTimeStrmmss(mediaPlayerDuration()));
                smallStart.setText(Tools.getTimeStrmmss(mediaPlayerCurrentPosition()));
                smallProgress.setMax((int) mediaPlayerDuration());
                smallProgress.setProgress((int) mediaPlayerCurrentPosition());
            }

            // The next tick is posted through the runnable, which sends a message back to this
            // handler, so the loop runs until stopProgressTimer removes the pending runnable.
            mHandler.postDelayed(progressRunnable, 1000);
        }
    };

    protected void startProgressTimer() {
        // This check prevents a second loop from starting while one is already running.
        if (timerRunning) {
            return;
        }
        // The first tick comes one second after the start, not straight away.
        timerRunning = true;
        mHandler.postDelayed(progressRunnable, 1000);
    }

    protected void stopProgressTimer() {
        timerRunning = false;
        mHandler.removeCallbacks(progressRunnable);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            // 1 is the only code posted, and handleMessage does not look at it.
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Stops the insert first, which releases the player and, when the user setting is cleared,
     * broadcasts close and delete.
     */
    public void release(boolean clearUserSetting) {
        stopInterCut(clearUserSetting);
        // The surface is removed only while the view is visible. Clearing the audio manager makes
        // refreshVolume do nothing from then on.
        if (this.getVisibility() == View.VISIBLE) {
            videoContainer.removeView(surfaceView);
            setVisibility(View.GONE);
            surfaceView.setVisibility(View.GONE);
        }
        if (audioManager != null) {
            audioManager = null;
        }
    }

    private void updateBottomButtons() {
        // The teacher role (0) gets the close and play buttons, and other roles get the restore
        // button.
        if (CCAtlasClient.getInstance().getRole() == 0) {
            bottomIn.setVisibility(View.GONE);
            bottomClose.setVisibility(View.VISIBLE);
            bottomPlay.setVisibility(View.VISIBLE);
        } else {
            bottomIn.setVisibility(View.VISIBLE);
            bottomClose.setVisibility(View.GONE);
            bottomPlay.setVisibility(View.GONE);
        }
    }

    //和后台接口通讯
    private void insertMediaRequest(String roomId, String mediaSrc, int mediaType, long currentTime,
                                    int status, String mediaTitle, long mediaDuration, String mediaId, int videoType) {
        // Only the teacher role reports to the backend, and the result of the request is ignored.
        if (CCAtlasClient.getInstance().getRole() != 0) {
            return;
        }
        // Status 1 goes with init, play and pause, and status 0 goes with close, which also passes
        // 0 instead of -1 as the last argument.
        CCAtlasClient.getInstance().InsertMediaRequest(roomId, mediaSrc, mediaType, currentTime, status,
                mediaTitle, mediaDuration, mediaId, videoType, new CCAtlasCallBack<String>() {
                    @Override
                    public void onSuccess(String msg) {
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                    }
                });
    }

    /**
     * Builds an avMedia message with handler init, play, pause, timeupdate or close, a millisecond
     * id and a videoMedia or audioMedia type, then hands it to the client. After a JSON failure,
     * whatever was built is still sent.
     */
    private void sendInsertMedia(String handler) {
        if (CCAtlasClient.getInstance().getRole() != 0) {
            return;
        }

        // Only the teacher role sends, and nothing is sent when the insert media type is 1.
        if (CCAtlasClient.getInstance().getInteractBean().getInsertMediaType() == 1) {
            return;
        }

        JSONObject mediaObject = new JSONObject();
        try {
            JSONObject msg = new JSONObject();
            if ("timeupdate".equals(handler)) {
                // A timeupdate message carries only the seek time in seconds. Other handlers carry
                // the file name, media id and source.
                msg.put("time", timeSeconds);
            } else {
                msg.put("filename", topName);
                msg.put("mediaId", mediaId);
                msg.put("src", mediaSrc);
            }
            mediaObject.put("action", "avMedia");
            mediaObject.put("handler", handler);
            mediaObject.put("id", System.currentTimeMillis());

            // 初始化或者进度变化情况下，传msg
            if ("init".equals(handler) || "timeupdate".equals(handler)) {
                mediaObject.put("msg", msg);
            } else {
                // Putting null into an org.json JSONObject removes the key, so only init and
                // timeupdate messages carry a msg field.
                mediaObject.put("msg", null);
            }

            // 点击暂停的时候，传时间点
            if ("pause".equals(handler)) {
                // This value is the player position in milliseconds, unlike the seconds used in
                // timeupdate and media_sync.
                mediaObject.put("current_time", mediaPlayerCurrentPosition());
            }
            // type separates video from audio by isVideo at the time of sending.
            if (isVideo) {
                mediaObject.put("type", "videoMedia");
            } else {
                mediaObject.put("type", "audioMedia");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CCAtlasClient.getInstance().sendInsertMedia(mediaObject.toString());
    }

    /**
     * Only the teacher's big progress bar listener calls this, so unlike sendInsertMedia it checks
     * neither the role nor the insert media type.
     */
    private void sendMediaSync() {
        JSONObject syncObject = new JSONObject();
        try {
            JSONObject msg = new JSONObject();
            // Position and duration are converted from milliseconds to whole seconds.
            msg.put("current_time", mediaPlayerCurrentPosition() / 1000);
            msg.put("filename", topName);
            msg.put("mediaId", mediaId);
            if (isVideo) {
                // media_type uses the same codes as mediaType: 1 for video and 2 for audio.
                msg.put("media_type", 1);
            } else {
                msg.put("media_type", 2);
            }
            msg.put("roomid", CCAtlasClient.getInstance().getRoomId());
            msg.put("src", mediaSrc);
            msg.put("status", 1);
            msg.put("time", mediaPlayerDuration() / 1000);

            if (isVideo) {
                syncObject.put("action", "video_sync");
            } else {
                syncObject.put("action", "audio_sync");
            }
            syncObject.put("data", msg);
            // The type media_sync and the action video_sync or audio_sync sit on the outer object,
            // and the details sit in data.
            syncObject.put("type", "media_sync");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CCAtlasClient.getInstance().sendInsertMedia(syncObject.toString());
    }

    public void prepareMedia() {
        // The player is created before its position and duration are read for the requests.
        initMediaPlayer(isVideo, mediaSrc);
        sendInsertMedia("init");
        insertMediaRequest(CCAtlasClient.getInstance().getRoomId(), mediaSrc, mediaType, mediaPlayerCurrentPosition(),
                1, topName, mediaPlayerDuration(), mediaId, -1);
    }

    public void playMedia() {
        // play resumes the SDK player before the teacher broadcasts play and reports the position.
        play();
        sendInsertMedia("play");
        insertMediaRequest(CCAtlasClient.getInstance().getRoomId(), mediaSrc, mediaType,
                mediaPlayerCurrentPosition(), 1, topName, mediaPlayerDuration(), mediaId, -1);
    }

    public void pauseMedia() {
        // pause is the subclass's own, and the pause message carries the position read right after
        // it.
        pause();
        sendInsertMedia("pause");
        insertMediaRequest(CCAtlasClient.getInstance().getRoomId(), mediaSrc, mediaType,
                mediaPlayerCurrentPosition(), 1, topName, mediaPlayerDuration(), mediaId, -1);
    }

    public void updateSeekTime(long time) {
        // time is in milliseconds here, while the broadcast uses timeSeconds, which the progress
        // bar set before calling.
        seekTo(time);
        sendInsertMedia("timeupdate");
    }

    public void stopInterCut(boolean clearUserSetting) {
        // The player is always released. The close, stop and delete messages are sent only when
        // clearing the user setting.
        release();
        if (clearUserSetting) {
            sendInsertMedia("close");
            insertMediaRequest(CCAtlasClient.getInstance().getRoomId(), mediaSrc, mediaType, mediaPlayerCurrentPosition(), 0,
                    topName, mediaPlayerDuration(), mediaId, 0);
            CCAtlasClient.getInstance().sendDocOperator(buildDeleteOperator());
        }
    }

    public void setOnClickInterCutCloseListener(OnClickInterCutCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Showing sets the visibility directly, unlike setSlideVisibility, which only animates.
     */
    public void setInterCutVisible(boolean isShow) {
        if (isShow) {
            setVisibility(View.VISIBLE);
            if (SPUtil.getIntsance().getBoolean("setTeacherPermission", false)) {
                int id = 1;
                if (null != closeListener) {
                    id = closeListener.nextZIndex();
                }
                // Showing the view broadcasts its raw pixel position. Hiding it sends nothing.
                CCAtlasClient.getInstance().sendDocOperator(buildDocOperator(getLeft(), getTop(), 1, 1, id, videoType, rid,
                        rid, "insetDone", "insetChangeShow"));
            }
        } else {
            setVisibility(View.GONE);
        }

    }

    // 拦截所有触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed so it does not pass through to views underneath.
        return true;
    }
}
