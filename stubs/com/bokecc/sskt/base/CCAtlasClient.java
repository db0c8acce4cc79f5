/*
 * Stand-in for the classroom SDK's client com.bokecc.sskt.base.CCAtlasClient (outside code that
 * no registry serves; its classroom server cannot be had). It keeps the room in memory and answers
 * each call from that state through the callbacks given, on the main thread, as the server would.
 * What other participants do reaches it as a server push through the calls of its server side.
 * Called members only.
 */
package com.bokecc.sskt.base;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.bokecc.common.stream.CCStreamPlayerCallback;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CCAtlasClient {

    private static CCAtlasClient instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized CCAtlasClient getInstance() {
        if (instance == null) {
            instance = new CCAtlasClient();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------
    // Room state: who is logged in, role, room and live state, users, settings.
    // ---------------------------------------------------------------------------------------

    private int role = -1;
    private String roomId = "";
    private String userIdInPusher = "";
    private String liveTime = "0";
    private CCInteractBean interactBean = new CCInteractBean();
    /** What this client sent to the room's server, in order. */
    private final List<String> roomLog = new ArrayList<>();


    // ---------------------------------------------------------------------------------------
    // Inserted media: the panel's play/pause/seek/layout operations sent to the room, and the
    // SDK's stream player.
    // ---------------------------------------------------------------------------------------

    private MediaPlayer sdkPlayer;
    private CCStreamPlayerCallback sdkPlayerCallback;
    private boolean sdkPlayerPrepared;

    /** 0: teacher, 1: student. */
    public int getRole() {
        return role;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserIdInPusher() {
        return userIdInPusher;
    }

    /** The start of the live, in ms since the epoch, as text. */
    public String getLiveTime() {
        return liveTime;
    }

    public CCInteractBean getInteractBean() {
        return interactBean;
    }

    /** An inserted-media message (avMedia, media_sync) to everybody in the room. */
    public void sendInsertMedia(String json) {
        roomLog.add(json);
    }

    /** A document-window operation (dom_operate_message) to everybody in the room. */
    public void sendDocOperator(String json) {
        roomLog.add(json);
    }

    /** Reports the state of the inserted media to the room's backend (status 1 open, 0 closed). */
    public void InsertMediaRequest(String roomId, String src, int mediaType, long currentTime, int status,
                                   String title, long duration, String mediaId, int videoType,
                                   final CCAtlasCallBack<String> callBack) {
        final JSONObject report = new JSONObject();
        try {
            report.put("action", "insert_media").put("roomid", roomId).put("src", src)
                    .put("media_type", mediaType).put("current_time", currentTime).put("status", status)
                    .put("filename", title).put("duration", duration).put("mediaId", mediaId)
                    .put("video_type", videoType);
        } catch (JSONException e) {
            mainHandler.post(() -> callBack.onFailure(-1, e.getMessage()));
            return;
        }
        roomLog.add(report.toString());
        mainHandler.post(() -> callBack.onSuccess(report.toString()));
    }

    /** The SDK's media player: plays the source into the surface and reports through callback. */
    public void startPlay(final SurfaceView surfaceView, String source, boolean loop,
                          final CCStreamPlayerCallback callback) {
        closePlayer();
        final MediaPlayer player = new MediaPlayer();
        sdkPlayer = player;
        sdkPlayerCallback = callback;
        player.setLooping(loop);
        player.setOnPreparedListener(mp -> {
            sdkPlayerPrepared = true;
            callback.onLoadComplete();
            callback.onSize(mp.getVideoWidth(), mp.getVideoHeight());
            mp.start();
            callback.onPlayStart();
            if (mp.getVideoHeight() > 0) {
                callback.onVideoBegin();
            } else {
                callback.onAudioBegin();
            }
        });
        player.setOnSeekCompleteListener(mp -> callback.onSeekComplete(0, mp.getCurrentPosition()));
        player.setOnCompletionListener(mp -> callback.onPlayEnd());
        player.setOnErrorListener((mp, what, extra) -> {
            sdkPlayerPrepared = false;
            callback.onPlayError(what);
            return true;
        });
        try {
            if (surfaceView != null) {
                player.setDisplay(surfaceView.getHolder());
            }
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            callback.onPlayError(-1);
        }
    }

    public void resumePlay() {
        if (sdkPlayerPrepared && !sdkPlayer.isPlaying()) {
            sdkPlayer.start();
            sdkPlayerCallback.onPlayResume();
        }
    }

    public void pausePlay() {
        if (sdkPlayerPrepared && sdkPlayer.isPlaying()) {
            sdkPlayer.pause();
            sdkPlayerCallback.onPlayPause();
        }
    }

    public void seekToPlayer(long ms) {
        if (sdkPlayerPrepared) {
            sdkPlayer.seekTo((int) ms);
        }
    }

    public void closePlayer() {
        if (sdkPlayer != null) {
            MediaPlayer player = sdkPlayer;
            sdkPlayer = null;
            if (sdkPlayerPrepared) {
                player.stop();
            }
            sdkPlayerPrepared = false;
            player.release();
            sdkPlayerCallback.onPlayStop();
        }
    }

    public long mediaPlayerDuration() {
        return sdkPlayerPrepared ? sdkPlayer.getDuration() : 0;
    }

    public long mediaPlayerCurrentPosition() {
        return sdkPlayerPrepared ? sdkPlayer.getCurrentPosition() : 0;
    }

    /** 0 to 200, 100 the source's own level (the platform player cannot go louder). */
    public void setVolume(int volume) {
        if (sdkPlayer != null) {
            float level = Math.min(Math.max(volume, 0), 100) / 100f;
            sdkPlayer.setVolume(level, level);
        }
    }


    // ---------------------------------------------------------------------------------------
    // Streams and video windows: local and remote streams, window operations sent to the room.
    // ---------------------------------------------------------------------------------------



    // ---------------------------------------------------------------------------------------
    // Server side: what another participant does, pushed to this client.
    // ---------------------------------------------------------------------------------------

    /**
     * The server's answer to this client's login: the room, who this client is in it (role 0
     * teacher, 1 student) and the room's settings. A new login starts a new session.
     */
    public void serverLogin(String roomId, String userId, int role, String liveId, int insertMediaType,
                            long liveStartMillis) {
        sdkPlayer = null;
        sdkPlayerPrepared = false;
        roomLog.clear();
        this.roomId = roomId;
        this.userIdInPusher = userId;
        this.role = role;
        this.liveTime = String.valueOf(liveStartMillis);
        interactBean = new CCInteractBean();
        interactBean.setLiveId(liveId);
        interactBean.setInsertMediaType(insertMediaType);
    }

    /**
     * What this client has sent to the room's server, in order: the messages the other
     * participants receive (sendInsertMedia, sendDocOperator) and the reports to the backend.
     */
    public List<String> getRoomLog() {
        return new ArrayList<>(roomLog);
    }


}
