/*
 * Plays a looping warm-up video on a SurfaceView from an inflated layout. play() builds a fresh
 * MediaPlayer, attaches the surface if it already exists and prepares it in the background;
 * onPrepared then records the video size and starts playback. The surface callbacks attach and
 * detach the display as the surface comes and goes, so play may run before or after the surface
 * exists. onStop and onResume pause and restart around the host's lifecycle, and layoutVideo sizes
 * the surface whenever the video size, the view size or the orientation changes.
 */
package com.bokecc.room.drag.view.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;

import java.io.IOException;

/**
 * 试播视频: the video a student sees before class starts. It plays its URL over and over until
 * the room releases it; in portrait the picture spans the width, in landscape the height.
 */
public class WarmUpVideoView extends FrameLayout implements SurfaceHolder.Callback {

    private final String TAG = "WarmUpVideoView";

    private SurfaceView surfaceView;
    private MediaPlayer player;
    /**
     * Chooses the side the picture spans in layoutVideo; false, the default, spans the view's
     * height.
     */
    private boolean portrait;
    /**
     * Set only in onPrepared and cleared by releasePlayer, so onStop pauses only a player that has
     * been prepared.
     */
    private boolean prepared;
    /**
     * True only after onStop paused a playing video, so onResume restarts that case and no other.
     */
    private boolean resumeOnStart;
    /**
     * Last non-zero video size; 0 until the first report, which makes layoutVideo do nothing.
     */
    private int videoWidth;
    private int videoHeight;

    public WarmUpVideoView(Context context) {
        super(context);
        initView(context);
    }

    public WarmUpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WarmUpVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cc_warm_up_video_layout, this);
        surfaceView = findViewById(R.id.sv_warm_up_video);
        surfaceView.getHolder().addCallback(this);
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        // Re-lays the surface for the new orientation; this does nothing until both the video size
        // and the view size are known.
        layoutVideo();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Plays the url in a loop, in place of whatever played before.
     */
    public void play(String url) {
        // Releasing first leaves at most one player alive across repeated calls, and also clears
        // prepared and resumeOnStart.
        releasePlayer();
        player = new MediaPlayer();
        player.setLooping(true);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                onVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                mp.start();
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                onVideoSize(width, height);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Tools.loge(TAG, "play error " + what + "/" + extra);
                // After an error the player is null and stays so until play is called again;
                // returning true marks the error handled, so MediaPlayer does not go on to its
                // completion callback.
                releasePlayer();
                return true;
            }
        });
        // If the surface is not valid yet, surfaceCreated attaches it later.
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            player.setDisplay(surfaceView.getHolder());
        }
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Tools.handleException(TAG, e);
            // A bad URL or a failed prepareAsync releases the player, and the view stays visible
            // with nothing playing.
            releasePlayer();
        }
    }

    public void onResume() {
        if (player != null && resumeOnStart) {
            player.start();
        }
        // Cleared whether or not playback restarted, so a second onResume without an onStop
        // restarts nothing.
        resumeOnStart = false;
    }

    public void onStop() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            resumeOnStart = true;
        }
    }

    public void release() {
        releasePlayer();
        // Hides the view as well; show() makes it visible again, and play() must run again before
        // anything plays.
        setVisibility(GONE);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        resumeOnStart = false;
    }

    private void onVideoSize(int width, int height) {
        // Zero sizes are ignored, so layoutVideo never divides by a zero video dimension.
        if (width > 0 && height > 0) {
            videoWidth = width;
            videoHeight = height;
            layoutVideo();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the new layout params are set after the current layout pass rather than during
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                layoutVideo();
            }
        });
    }

    /**
     * Keeps the video's proportions: portrait spans the view's width, landscape its height.
     */
    private void layoutVideo() {
        if (videoWidth == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int width;
        int height;
        if (portrait) {
            width = getWidth();
            // Example: a view 1080 px wide and a 1280x720 video give a height of 1080*720/1280 =
            // 607 (integer division).
            height = width * videoHeight / videoWidth;
        } else {
            height = getHeight();
            // Example: a view 720 px tall and a 640x480 video give a width of 720*640/480 = 960;
            // the centred surface may then be wider than the view.
            width = height * videoWidth / videoHeight;
        }
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            // Attaches the display here when play ran before the surface existed.
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the destroyed surface; the next surfaceCreated attaches the new one to the
            // same player.
            player.setDisplay(null);
        }
    }
}
