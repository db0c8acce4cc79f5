/*
 * Plays a VOD video on a SurfaceView with a title line laid over it. openVideo frees any earlier
 * player, builds a new one and prepares it asynchronously. When preparation ends, it restores the
 * position DataSet kept for that video and starts only if autoStart is set. Before that moment,
 * play and pause requests only change autoStart, and seeks are dropped, all guarded by prepared.
 * The surface may appear before or after the player, so both openVideo and surfaceCreated attach
 * the display. The owner calls onRecord and onDestroy to keep the position and free the player.
 */
package com.solrazo.gyhapp.cc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer;
import com.solrazo.gyhapp.R;
import com.solrazo.gyhapp.cc.database.DataSet;

import java.io.IOException;

/**
 * The VOD player view of RNVodPlayer: plays a vid with the VOD player on its surface, under the
 * video's name, and goes on from where the video was last recorded (VideoPosition).
 */
public class CCPlayVideoController extends ViewGroup implements SurfaceHolder.Callback {

  private static final String TAG = "CCPlayVideoController";

  private final Activity activity;
  private final SurfaceView surfaceView;
  private final TextView titleView;
  /**
   * Held between surfaceCreated and surfaceDestroyed and null otherwise, so a player opened before
   * the surface exists gets its display in surfaceCreated.
   */
  private SurfaceHolder surfaceHolder;
  private DWIjkMediaPlayer player;
  /**
   * True only from onPrepared until releasePlayer; every call that needs a ready player checks it
   * first.
   */
  private boolean prepared;
  /**
   * Read in onPrepared to decide whether the prepared video starts by itself.
   */
  private boolean autoStart;
  private String videoId;
  private String userId;

  public CCPlayVideoController(Activity activity) {
    super(activity);
    this.activity = activity;
    surfaceView = new SurfaceView(activity);
    surfaceView.getHolder().addCallback(this);
    addView(surfaceView);
    titleView = new TextView(activity);
    titleView.setText(R.string.vod_loading);
    addView(titleView);
  }

  /** Loads the video vid (the second argument is the play type, always 1) and starts it if autoStart. */
  public void play(String vid, int playType, boolean autoStart, String name, String uid) {
    this.autoStart = autoStart;
    this.userId = uid;
    openVideo(vid, name);
  }

  /** Switches to another video and plays it. */
  public void resetPlay(String vid, String name) {
    autoStart = true;
    openVideo(vid, name);
  }

  private void openVideo(String vid, String name) {
    // Frees the previous player first, so at most one player exists and prepared stays false until
    // the new one reports ready.
    releasePlayer();
    videoId = vid;
    titleView.setText(name);
    player = new DWIjkMediaPlayer();
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Example: a stored 42000 makes playback begin at 42 s; 0, which is also the answer when
        // nothing is stored, plays from the start.
        int position = DataSet.getVideoPosition(videoId);
        if (position > 0) {
          mp.seekTo(position);
        }
        if (autoStart) {
          mp.start();
        }
      }
    });
    try {
      player.setVid(vid);
      if (surfaceHolder != null) {
        player.setDisplay(surfaceHolder);
      }
      player.prepareAsync();
      Log.i(TAG, "user " + userId + " opens " + vid + " at " + DWIjkMediaPlayer.playUrl(vid));
    } catch (IOException e) {
      Log.e(TAG, "cannot open " + vid, e);
    }
  }

  /** "play" plays; any other action pauses. Before the video is ready it decides whether it starts. */
  public void playOrPauseVideo(String action) {
    // Before preparation only the last wish counts: "pause" then "play" leaves autoStart true, so
    // onPrepared starts the video.
    boolean play = "play".equals(action);
    if (!prepared) {
      autoStart = play;
    } else if (play) {
      player.start();
    } else if (player.isPlaying()) {
      player.pause();
    }
  }

  public void seekTo(int ms) {
    if (prepared) {
      player.seekTo(ms);
    }
  }

  /** The play time in ms. */
  public long getPlayTime() {
    // Gives 0 until prepared, so callers never reach a player that is null or still preparing.
    return prepared ? player.getCurrentPosition() : 0;
  }

  /** Back to the portrait layout: portrait screen, status bar shown. */
  public void setPortrait() {
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /** Keeps where the current video is, so that playing it again goes on from there. */
  public void onRecord() {
    // Nothing is written before preparation, so an unready player never overwrites a stored
    // position.
    if (prepared && videoId != null) {
      DataSet.saveVideoPosition(videoId, player.getCurrentPosition());
    }
  }

  /** Stops and frees the player. */
  public void onDestroy() {
    releasePlayer();
  }

  private void releasePlayer() {
    if (player != null) {
      if (prepared) {
        player.stop();
      }
      player.release();
      player = null;
    }
    // Reset even when there was no player, so the flag never outlives its player.
    prepared = false;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceHolder = holder;
    if (player != null) {
      player.setDisplay(holder);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Detaches the display as well, so the player keeps no surface that has gone.
    surfaceHolder = null;
    if (player != null) {
      player.setDisplay(null);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureChildren(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // The surface fills the whole view; the title sits over its top at the height onMeasure gave
    // it through measureChildren.
    surfaceView.layout(0, 0, r - l, b - t);
    titleView.layout(0, 0, r - l, titleView.getMeasuredHeight());
  }
}
