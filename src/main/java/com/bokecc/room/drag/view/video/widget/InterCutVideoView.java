/*
 * Plays the in-class inserted ("intercut") audio or video clip, driven by JSON messages from the
 * room. handleMediaMessage orders these messages by timeId and turns them into player operations.
 * It keeps one IjkMediaPlayer per kind, under the keys "videoMedia" and "audioMedia" in playerMap.
 * playerStateMap tracks each player's life: 0 once created, 1 once prepared, -1 after an error.
 * playerIsVideoMap tells the shared listeners which kind of player fired. The flags videoPlaying,
 * audioPlaying, pauseLocked and stopped record what the room wants; the prepare, seek, surface and
 * lifecycle callbacks keep the actual players in line with them.
 */
package com.bokecc.room.drag.view.video.widget;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.sskt.base.CCAtlasClient;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class InterCutVideoView extends BaseVideoWidget {
    private final String TAG = "SaasInterCutVideoView";
    private VideoEventListener videoEventListener;
    /**
     * Last position from updateMediaData, in milliseconds. onSurfaceCreated and onResume seek back
     * to it when they restart a player.
     */
    private int seekTime;
    // 播放器
    private IMediaPlayer currentPlayer = null;
    private HashMap<String, IMediaPlayer> playerMap = new HashMap<>();
    private HashMap<IMediaPlayer, Integer> playerStateMap = new HashMap<>();
    private HashMap<IMediaPlayer, Boolean> playerIsVideoMap = new HashMap<>();
    /**
     * Highest timeId accepted so far. handleMediaMessage drops any message whose timeId is not
     * greater than this.
     */
    private long currentTime = 0;
    private boolean interCutPaused = false;
    public InterCutVideoView(Context context) {
        super(context);
    }

    public InterCutVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterCutVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoEventListener(VideoEventListener l) {
        this.videoEventListener = l;
    }

    @Override
    public void updateMediaData(JSONObject object) {
        try {
            JSONObject jsonObject = object.getJSONObject("data");
            seekTime = (int) (jsonObject.getDouble("current_time") * 1000);
            String time = jsonObject.getString("current_time");
            if (currentPlayer != null && currentPlayer.isPlaying()) {
                float currentTime = Float.parseFloat(time);
                float curTime = currentPlayer.getCurrentPosition() / 1000;
                if (Math.abs(currentTime - curTime) >= 5) {
                    currentPlayer.seekTo((long) (jsonObject.getDouble("current_time") * 1000));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play() {
        if (currentPlayer != null) {
            currentPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (currentPlayer != null) {
            currentPlayer.pause();
        }
    }

    @Override
    public void seekTo(long time) {
        if (currentPlayer != null) {
            currentPlayer.seekTo(time);
        }
    }

    @Override
    public void release() {
        stopProgressTimer();
        for (IMediaPlayer player : playerMap.values()) {
            player.setDisplay(null);
            // stop() is issued only to a prepared player. Every player in playerMap is released,
            // then playerMap is cleared.
            if (playerStateMap.get(player) == 1) {
                player.stop();
            }
            playerIsVideoMap.remove(player);
            playerStateMap.remove(player);
            player.release();
        }
        playerMap.clear();
        currentPlayer = null;
    }

    @Override
    public boolean isReleased() {
        return currentPlayer == null;
    }

    @Override
    public long mediaPlayerDuration() {
        if (currentPlayer != null) {
            return currentPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public long mediaPlayerCurrentPosition() {
        if (currentPlayer != null) {
            return currentPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean isInterCutPaused() {
        return interCutPaused;
    }

    @Override
    public void handleMediaMessage(JSONObject object) {
        try {
            String handler = object.getString("handler");
            String type = object.getString("type");
            String timeId = object.optString("timeId");
            if (!TextUtils.isEmpty(timeId)) {
                if(currentTime >= Long.valueOf(timeId)) return;
                currentTime = Long.valueOf(timeId);
            }
            if ("init".equals(handler)) {
                // An init message resets the kind's playing flag. It waits for a later "play"
                // before starting, and it hides the centre overlay only for video.
                seekOnPrepared = false;
                if ("videoMedia".equals(type)) {
                    videoPlaying = false;
                    setRelativeLayoutCenterVisibility(View.GONE);
                } else {
                    audioPlaying = false;
                    setRelativeLayoutCenterVisibility(View.VISIBLE);
                }
                initMediaPlayer("videoMedia".equals(type), object.getJSONObject("msg").getString("src"));
            } else {
                // May be null if this kind was never initialised, was closed, or failed. Each
                // branch below then shows a toast instead of acting.
                IMediaPlayer player = playerMap.get(type);
                int operation;
                // Handler names map to operation codes 1–4; anything else becomes -1 and hits the
                // default toast.
                switch (handler) {
                    case "play":
                        operation = 1;
                        break;
                    case "pause":
                        operation = 2;
                        break;
                    case "timeupdate":
                        operation = 3;
                        break;
                    case "close":
                        operation = 4;
                        break;
                    default:
                        operation = -1;
                        break;
                }
                switch (operation) {
                    // 播放
                    case 1:
                        slideIn();
                        setPauseIconVisible(false);
                        // The flags are set before the stopped check, so a play that arrives while
                        // the screen is stopped is still remembered. onResume then restarts audio,
                        // and onSurfaceCreated restarts video.
                        if ("videoMedia".equals(type)) {
                            videoPlaying = true;
                            pauseLocked = false;
                            if (player != null && player.isPlaying()) {
                                return;
                            }
                            
                            if (getVisibility() == View.GONE) {
                                setVisibility(VISIBLE);
                                surfaceView.setVisibility(VISIBLE);
                            }
                        } else {
                            audioPlaying = true;
                            pauseLocked = false;
                        }
                        if(stopped) return;
                        if (player != null) {
                            // Start is attempted only in state 0 or 1, not after an error (-1),
                            // and only when not already playing.
                            if ((playerStateMap.get(player) == 1 || playerStateMap.get(player) == 0) && !player.isPlaying()) {
                                if ((type.equals("videoMedia") && pauseLocked) || (type.equals("audioMedia") && pauseLocked)) {
                                    return;
                                }
                                Log.e(TAG, "start: ");
                                player.start();
                            } else {
                                Log.e(TAG, "player: [ " + playerStateMap.get(player) + "] [ " + player.isPlaying() + " ]");
                            }
                        } else {
                            ToastHelper.showToast("播放器未初始化");
                        }
                        break;

                    case 2:
                        // The flag is cleared even when the player is missing, so a later
                        // onPrepared or onSeekComplete will not start it.
                        if (type.equals("videoMedia")) {
                            videoPlaying = false;
                        } else {
                            audioPlaying = false;
                        }
                        if (player != null) {
                            if ((playerStateMap.get(player) == 1 || playerStateMap.get(player) == 0) && player.isPlaying()) {
                                if ((type.equals("videoMedia") && pauseLocked) || (type.equals("audioMedia") && pauseLocked)) {
                                    return;
                                }
                                player.pause();
                            } else {
                                Log.e(TAG, "player: [ " + playerStateMap.get(player) + "] [ " + player.isPlaying() + " ]");
                            }
                        } else {
                            ToastHelper.showToast("播放器未初始化");
                        }
                        break;

                    case 3:
                        // Seeks to msg.time, given in seconds, only once the player is prepared;
                        // 3.2 seeks to 3200 ms. Nothing is done while stopped.
                        if(stopped) return;
                        if (player != null) {
                            if (playerStateMap.get(player) == 1) {
                                if ((type.equals("videoMedia") && pauseLocked) || (type.equals("audioMedia") && pauseLocked)) {
                                    return;
                                }
                                Log.i(TAG, "dev----->onInteractEvent: " + (int) (object.getJSONObject("msg").getDouble("time") * 1000));
                                player.seekTo((int) (object.getJSONObject("msg").getDouble("time") * 1000));
                            } else {
                                Log.e(TAG, "player: [ " + playerStateMap.get(player) + "] [ " + player.isPlaying() + " ]");
                            }
                        } else {
                            ToastHelper.showToast("播放器未初始化");
                        }
                        break;

                    case 4:
                        // Removing the entry first makes the delayed pause runnables in
                        // initMediaPlayer skip this player, because they check
                        // playerMap.containsValue.
                        playerMap.remove(type);
                        if (type.equals("videoMedia") && getVisibility() == VISIBLE) {
                            setVisibility(View.GONE);
                            surfaceView.setVisibility(View.GONE);
                            interCutPaused = false;
                        }

                        if (player != null) {
                            if (playerStateMap.get(player) == 1) {
                                player.stop();
                            }
                            playerStateMap.remove(player);
                            playerIsVideoMap.remove(player);
                            player.release();
                            // currentPlayer is cleared only if it is this player, so closing audio
                            // leaves a current video player usable.
                            if (player == currentPlayer) currentPlayer = null;
                            if (videoEventListener != null) {
                                videoEventListener.onMediaClosed();
                            }
                            stopProgressTimer();
                        } else {
                            ToastHelper.showToast("播放器未初始化");
                        }
                        break;
                    default:
                        ToastHelper.showToast("未知操作！");
                        break;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "插播音视频数据解析异常: [ " + e.getMessage() + " ]");
            ToastHelper.showToast("插播音视频数据解析异常 [ " + e.getMessage() + " ]");
        }
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        // Reattaches the video player to the new surface. If the room says video is playing, it
        // restarts and, when it had already advanced, seeks to the last synced seekTime.
        if (playerMap != null) {
            IMediaPlayer player = playerMap.get("videoMedia");
            if (player != null) {
                player.setDisplay(holder);
                long time = player.getCurrentPosition();
                if (videoPlaying) {
                    player.start();
                    if (time != 0) {
                        player.seekTo(seekTime);
                    }
                }
            }
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        // Video is paused when the surface goes away, except for role 0 — the role that gets
        // showTeacherControls in onPrepared.
        if (playerMap.containsKey("videoMedia") && CCAtlasClient.getInstance().getRole() != 0) {
            IMediaPlayer player = playerMap.get("videoMedia");
            if (player != null) {
                player.pause();
            }
        }
    }

    @Override
    public void initMediaPlayer(final boolean isVideo, final String src) {
        currentPlayer = playerMap.get(isVideo ? "videoMedia" : "audioMedia");
        try {
            if (currentPlayer != null) {
                playerMap.remove(isVideo ? "videoMedia" : "audioMedia");
                if (isVideo) {
                    currentPlayer.setDisplay(null);
                    if (getVisibility() == View.VISIBLE) {
                        setVisibility(View.GONE);
                        surfaceView.setVisibility(View.GONE);
                    }
                }
                if (playerStateMap.get(currentPlayer) == 1) {
                    currentPlayer.stop();
                }
                playerIsVideoMap.remove(currentPlayer);
                playerStateMap.remove(currentPlayer);
                currentPlayer.release();
                currentPlayer = null;
            }
            currentPlayer = new IjkMediaPlayer();
    
            // //是否开启变速不变调
            ((IjkMediaPlayer) currentPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
            // 是否开启精准seek
            ((IjkMediaPlayer) currentPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
            // 是否清除DNS缓存
            ((IjkMediaPlayer) currentPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
            // 是否开启断网自动重试
            ((IjkMediaPlayer) currentPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 1);
            // 最大缓存时长
            ((IjkMediaPlayer) currentPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                    "max_cached_duration", 3000);
            // 快速seek
            ((IjkMediaPlayer) currentPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                    "fflags", "fastseek");
            //开启丢帧
            ((IjkMediaPlayer) currentPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);

            // 保存播放器
            playerMap.put(isVideo ? "videoMedia" : "audioMedia", currentPlayer);
            // Registered before prepareAsync so that every listener can look up the kind and state
            // of the player that fires it.
            playerIsVideoMap.put(currentPlayer, isVideo);
            playerStateMap.put(currentPlayer, 0);
            // Showing the video view here lets the surface exist by the time onPrepared attaches
            // the display.
            if (isVideo && getVisibility() != VISIBLE) {
                setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.VISIBLE);
                interCutPaused = false;
            }
            currentPlayer.setScreenOnWhilePlaying(true);
            currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Log.e(TAG, "initMediaPlayer: ");
            currentPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer player) {
                    int maxHeight, maxWidth;
                    // If this view has not been laid out yet, a fallback box of 320 dp wide is
                    // used. Its height is 180 dp less 27 dp when out (153 dp) or 51 dp otherwise
                    // (129 dp). The same 27/51 dp is taken off a measured height.
                    if (getWidth() == 0 || getHeight() == 0) {
                        if (isOut()) {
                            maxHeight = Tools.dipToPixel(180) - Tools.dipToPixel(27);
                        } else {
                            maxHeight = Tools.dipToPixel(180) - Tools.dipToPixel(51);
                        }
                        maxWidth = Tools.dipToPixel(320);
                    } else {
                        maxHeight = getHeight() - Tools.dipToPixel(isOut() ? 27 : 51);
                        maxWidth = getWidth();
                    }
                    // 插播显示视频
                    if (isVideo)
                        layoutSurface(player.getVideoWidth(), player.getVideoHeight(), surfaceView, maxWidth, maxHeight);
        
                    Log.e(TAG, "onPrepared: ");
        
                    if (playerIsVideoMap.get(player)) {
                        // 设置视频渲染
                        player.setDisplay(surfaceView.getHolder());
                    }
                    playerStateMap.put(player, 1);
                    // When seekOnPrepared is set, the player only jumps to the position reported
                    // by videoEventListener and does not start here. That path needs
                    // videoEventListener to be set.
                    if (seekOnPrepared) {
                        int seekTime = playerIsVideoMap.get(player) ? videoEventListener.getVideoPosition() : videoEventListener.getAudioPosition();
            
                        if (seekTime > 0) {
                            player.seekTo(seekTime);
                        }
                    } else {
                        if (CCAtlasClient.getInstance().getRole() == 0) {
                            showTeacherControls();
                        } else {
                            if (playerIsVideoMap.get(player)) {
                                // 如果是视频
                                if (videoPlaying) {
                                    player.start();
                                }
                            } else {
                                if (audioPlaying) {
                                    player.start();
                                }
                            }
    
                            setVisibility(View.VISIBLE);
                        }
                    }
        
                    // The pause runs 2 s later on the main thread, after the start above has taken
                    // effect, unless a play event unlocked it or the player was closed meanwhile.
                    if (pauseLocked) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pauseLocked && playerMap.containsValue(player)) player.pause();
                            }
                        }, 2000);
                    }
                    // Runs on every prepare, including the re-prepare that onCompletion triggers.
                    startProgressTimer();
                }
            });
            currentPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(final IMediaPlayer player) {
    
                    // After a seek, playback is brought back in line with the room's flag for this
                    // kind. For video, a stop is rechecked after 1 s before pausing, so a play
                    // that arrives in the meantime cancels it. For audio, it pauses at once.
                    if (playerIsVideoMap.get(player)) {
                        // 视频
                        if (!videoPlaying && player.isPlaying()) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!videoPlaying && playerMap.containsValue(player)) player.pause();
                                }
                            }, 1000);
                        }
            
                        if (videoPlaying && !player.isPlaying()) {
                            player.start();
                        }
                    } else {
                        // 音频
                        if (!audioPlaying && player.isPlaying()) {
                            player.pause();
                        }
            
                        if (audioPlaying && !player.isPlaying()) {
                            player.start();
                        }
                    }
                }
            });
    
            currentPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer player, int what, int extra) {
                    // The -1 state keeps the play, pause and timeupdate branches from driving this
                    // player if it is still looked up.
                    playerStateMap.put(player, -1);
                    player.reset();
                    player.release();
                    if (player == currentPlayer) currentPlayer = null;
                    Log.e(TAG, "onError: [ " + what + "-" + extra + " ]");
                    ToastHelper.showToast("播放出错 [ " + what + "-" + extra + " ]");
    
                    // 移除播放器
                    if (playerIsVideoMap.get(player)) {
                        playerMap.remove("videoMedia");
                    } else {
                        playerMap.remove("audioMedia");
                    }
    
                    if (playerIsVideoMap.get(player) && getVisibility() == View.VISIBLE) {
                        setVisibility(View.GONE);
                        surfaceView.setVisibility(View.GONE);
                    }
                    // Handled: false would go on to onCompletion, which reloads the released player.
                    return true;
                }
            });
            currentPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer player) {
                    // Loops the clip by reloading the same src. The fresh prepare goes through
                    // onPrepared again, which sets state 1 and starts or seeks by the current
                    // flags.
                    player.reset();
                    try {
                        player.setDataSource(src);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    player.prepareAsync();
                }
            });
            
            currentPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                    return false;
                }
            });
    
            currentPlayer.setDataSource(src);
            currentPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "initMediaPlayer: [ " + e.toString() + " ]");
            ToastHelper.showToast("初始化播放器失败 [ " + e.toString() + " ]");
            if (currentPlayer != null) {
                playerMap.remove(isVideo ? "videoMedia" : "audioMedia");
                playerIsVideoMap.remove(currentPlayer);
                playerStateMap.remove(currentPlayer);
                currentPlayer.stop();
                currentPlayer.setDisplay(null);
                currentPlayer.release();
                currentPlayer = null;
            }
        }
    }
    
    @Override
    public void onResume() {
    
        // Resuming clears stopped so that later play and timeupdate messages act again. Audio
        // restarts only if the room still wants it, and it is re-synced to seekTime when it had
        // already advanced.
        stopped = false;
        if (showOnResume) {
            setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
        }
        if (playerMap != null) {
            IMediaPlayer player = playerMap.get("audioMedia");
            if (player != null) {
                long time = player.getCurrentPosition();

                if (audioPlaying) {
                    player.start();
                    if (time != 0) {
                        player.seekTo(seekTime);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Only audio is paused here, and audioPlaying stays true so onResume can restart it. Video
        // is paused through onSurfaceDestroyed.
        stopped = true;
        if (playerMap != null) {
            if (audioPlaying) {
                IMediaPlayer player = playerMap.get("audioMedia");
                if (player != null) {
                    player.pause();
                }
            }
        }
    }

    @Override
    public void onVolumeChanged(int volume) {

    }
}
