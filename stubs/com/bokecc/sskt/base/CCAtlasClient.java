/*
 * Stand-in for the classroom SDK's client com.bokecc.sskt.base.CCAtlasClient (outside code that
 * no registry serves; its classroom server cannot be had). It keeps the room in memory and answers
 * each call from that state through the callbacks given, on the main thread, as the server would.
 * What other participants do reaches it as a server push through the calls of its server side.
 * Called members only.
 */
package com.bokecc.sskt.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.bokecc.common.stream.CCStreamPlayerCallback;
import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnDocSyncMessageListener;
import com.bokecc.sskt.base.callback.OnOperationDocListener;
import com.bokecc.sskt.base.common.exception.StreamException;
import com.bokecc.sskt.base.socket.CCSocketManager;
import com.bokecc.sskt.base.socket.listener.CCDocSocketListener;
import com.bokecc.stream.bean.CCStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    /** 0: students in audio only, 1: audio and video. */
    private int mediaMode = 1;
    private final Map<String, String> userNames = new HashMap<>();
    private final Map<String, Integer> cups = new HashMap<>();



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

    /** The streams the others publish in the room, by stream id. */
    private final Map<String, SubscribeRemoteStream> remoteStreams = new HashMap<>();

    public int getMediaMode() {
        return mediaMode;
    }

    public String getUserName(String userId) {
        return userNames.get(userId);
    }

    public int getCupNum(String userId) {
        Integer num = cups.get(userId);
        return num == null ? 0 : num;
    }

    /**
     * Subscribes to a stream published in the room: it gets a render surface, and the callback
     * is given the stream.
     */
    public void SubscribeStream(final CCStream stream, int renderMode, final CCAtlasCallBack<CCStream> callBack)
            throws StreamException {
        if (stream == null) {
            throw new StreamException("no stream to subscribe");
        }
        if (!remoteStreams.containsKey(stream.getStreamId())) {
            mainHandler.post(() -> callBack.onFailure(404, "stream " + stream.getStreamId() + " is not in the room"));
            return;
        }
        if (stream.getSurfaceView() == null) {
            stream.setSurfaceView(new SurfaceView(Tools.appContext()));
        }
        mainHandler.post(() -> callBack.onSuccess(stream));
    }

    /** The render surface of a subscribed stream, made when it has none; mirrored on request. */
    public SurfaceView setSubRender(Context context, CCStream stream, int renderMode, boolean mirror) {
        SurfaceView surfaceView = stream.getSurfaceView();
        if (surfaceView == null) {
            surfaceView = new SurfaceView(context);
            stream.setSurfaceView(surfaceView);
        }
        surfaceView.setScaleX(mirror ? -1f : 1f);
        return surfaceView;
    }

    /**
     * Sends a window operation on a participant's video to the room (a dom message of the given
     * type and operation; position and size as fractions of the board).
     */
    public void sendVideoOperator(int top, int left, double width, double height, int zIndex, String uid,
                                  String streamId, String role, int display, String id, String type,
                                  CCAtlasCallBack<String> callBack, String operation) {
        try {
            JSONObject position = new JSONObject().put("top", top).put("left", left)
                    .put("width", width).put("height", height);
            JSONObject property = new JSONObject().put("uid", uid).put("streamId", streamId).put("type", role);
            JSONObject data = new JSONObject().put("position", position).put("property", property)
                    .put("display", display).put("zIndex", zIndex);
            JSONObject value = new JSONObject().put("type", type).put("operation", operation)
                    .put("id", id).put("data", data);
            final String message = new JSONObject().put("value", value).toString();
            roomLog.add(message);
            if (callBack != null) {
                mainHandler.post(() -> callBack.onSuccess(message));
            }
        } catch (JSONException e) {
            if (callBack != null) {
                callBack.onFailure(-1, e.getMessage());
            }
        }
    }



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
        remoteStreams.clear();
        userNames.clear();
        cups.clear();
        mediaMode = 1;
        this.roomId = roomId;
        this.userIdInPusher = userId;
        this.role = role;
        this.liveTime = String.valueOf(liveStartMillis);
        serverLive(false);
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

    /** Another participant publishes a stream; its mic and camera settings follow the stream. */
    public SubscribeRemoteStream remotePublish(String userId, String userName, int role, String streamId,
                                               boolean hasAudio, boolean hasVideo) {
        CCStream stream = new CCStream();
        stream.setUserid(userId);
        stream.setStreamId(streamId);
        stream.setHasAudio(hasAudio);
        stream.setHasVideo(hasVideo);
        SubscribeRemoteStream remote = new SubscribeRemoteStream();
        remote.setRemoteStream(stream);
        remote.setUserId(userId);
        remote.setUserId2(userId);
        remote.setUserName(userName);
        remote.setUserRole(role);
        remote.setAllowAudio(hasAudio);
        remote.setAllowVideo(hasVideo);
        userNames.put(userId, userName);
        remoteStreams.put(streamId, remote);
        return remote;
    }

    /** The teacher gives a user a cup. */
    public void sendCup(String userId) {
        cups.put(userId, getCupNum(userId) + 1);
    }

    /** The teacher switches the room between audio only (0) and audio and video (1). */
    public void changeMediaMode(int mode) {
        mediaMode = mode;
    }

    // Document zone (issue 11): rights and sync listeners, this client's document messages, the
    // room's draw history; server side: the class going live, another participant's draws, page
    // turns and slide steps and the rights it gives.

    private boolean roomLive;
    private OnDocSyncMessageListener docSyncMessageListener;
    private OnOperationDocListener operationDocListener;
    private final Map<String, JSONArray> drawHistory = new HashMap<>();
    private int docMessageCount;

    public boolean isRoomLive() {
        return roomLive;
    }

    public void setDocSyncMessageListener(OnDocSyncMessageListener listener) {
        docSyncMessageListener = listener;
    }

    public void setOnOperationDocListener(OnOperationDocListener listener) {
        operationDocListener = listener;
    }

    /** A draw, page turn or slide step of this client to everybody; draws join the history. */
    public void sendDocMessage(String json) {
        roomLog.add(json);
        keepDraw(json);
    }

    /** Every draw of the room, by document id. */
    public HashMap<String, JSONArray> getDrawHistory() {
        return new HashMap<>(drawHistory);
    }

    private void keepDraw(String json) {
        try {
            JSONObject message = new JSONObject(json);
            if ("draw".equals(message.optString("action"))) {
                String docId = message.getJSONObject("value").optString("docid");
                if (!drawHistory.containsKey(docId)) {
                    drawHistory.put(docId, new JSONArray());
                }
                drawHistory.get(docId).put(message);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The teacher starts (true) or ends the class. */
    public void serverLive(boolean live) {
        roomLive = live;
        if (!live) {
            drawHistory.clear();
        }
    }

    /** Another participant draws on a page (draw data as CCDocPaintView keeps it). */
    public void remoteDraw(String docId, int page, JSONObject data) throws JSONException {
        pushDoc("draw", new JSONObject().put("docid", docId).put("page", page).put("data", data));
    }

    /** Another participant turns a document to a page (0-based). */
    public void remotePageChange(String docId, int page) throws JSONException {
        pushDoc("page_change", new JSONObject().put("docid", docId).put("page", page));
    }

    /** Another participant plays a slide to a step. */
    public void remotePptStep(String docId, int page, int step) throws JSONException {
        pushDoc("animation_change", new JSONObject().put("docid", docId).put("page", page).put("step", step));
    }

    /** Draws come through the sync channel, slide steps through the socket, page turns through both. */
    private void pushDoc(final String action, JSONObject value) throws JSONException {
        value.put("msgid", "m" + (++docMessageCount));
        final JSONObject message = new JSONObject().put("action", action).put("value", value);
        keepDraw(message.toString());
        mainHandler.post(() -> {
            CCDocSocketListener socket = CCSocketManager.getInstance().getDocSocketListener();
            if (socket != null && "page_change".equals(action)) {
                socket.PageChangeListener(message.toString());
            } else if (socket != null && "animation_change".equals(action)) {
                socket.PPtAnimationListener(message.toString());
            }
            if (docSyncMessageListener != null && !"animation_change".equals(action)) {
                docSyncMessageListener.OnDocSyncMessageReceived(new JSONArray().put(message));
            }
        });
    }

    /** The teacher lets a user draw, or stops it. */
    public void remoteAuthDraw(final String userId, final boolean allow) {
        mainHandler.post(() -> operationDocListener.onAuth(userId, allow));
    }

    /** The teacher makes a user lecturer, or takes it back. */
    public void remoteSetTeacher(final String userId, final boolean allow) {
        mainHandler.post(() -> operationDocListener.onSetTeacherStatus(userId, allow));
    }

    /** The teacher lets a user play the slides, or stops it. */
    public void remotePptTrigger(final String userId, final boolean allow) {
        mainHandler.post(() -> operationDocListener.onPPTTigger(userId, allow));
    }

    // Demo screens (issue 16): the local camera preview.

    /** Starts the local camera's preview; the camera is a device, its picture a plain SurfaceView. */
    public SurfaceView startPreview(Context context, int renderMode) {
        return new SurfaceView(context);
    }

    // Document library (issue 15): the account the library's lists are asked for.

    /** The account id of this client: the user it logged in as. */
    public String getUserId() {
        return userIdInPusher;
    }

    // Video lists and media panels (issue 12): the room's users, subscriptions, the local
    // camera's surfaces, the teacher's sync-this-video message; server side: users join, their
    // settings change.

    private final ArrayList<CCUser> userList = new ArrayList<>();
    private final Map<String, Long> joinTimes = new HashMap<>();
    private final List<SurfaceView> localSurfaces = new ArrayList<>();

    public ArrayList<CCUser> getUserList() {
        return userList;
    }

    /** When the user joined the room (ms since the epoch), null for an unknown user. */
    public Long getUserJoinTime(String userId) {
        return joinTimes.get(userId);
    }

    /** Whether the local camera's pictures are landscape: the camera is a device, nothing turns here. */
    public void setAppOrientation(boolean landscape) {
    }

    /** Shows the local camera on the surface (a new one when null); it joins getSurfaceViewList. */
    public void attachLocalCameraStram(SurfaceView surfaceView) throws StreamException {
        if (role < 0) {
            throw new StreamException("not in a room");
        }
        localSurfaces.add(surfaceView != null ? surfaceView : new SurfaceView(Tools.appContext()));
    }

    public List<SurfaceView> getSurfaceViewList() {
        return localSurfaces;
    }

    public SurfaceView setSubRender(Context context, CCStream stream, int renderMode) {
        return setSubRender(context, stream, renderMode, false);
    }

    /** Stops receiving a subscribed stream; its surface is taken from it. */
    public void unSubscribeStream(CCStream stream, CCAtlasCallBack<Void> callBack) throws StreamException {
        if (stream == null || !remoteStreams.containsKey(stream.getStreamId())) {
            throw new StreamException("stream is not subscribed");
        }
        stream.setSurfaceView(null);
        if (callBack != null) {
            mainHandler.post(() -> callBack.onSuccess(null));
        }
    }

    /** The teacher shows everybody which video to watch (type 1: a tap on a tile). */
    public void DomSynEvent(String userId, String streamId, int type, final CCAtlasCallBack<String> callBack) {
        if (!roomLive) {
            mainHandler.post(() -> callBack.onFailure(403, "the class has not started"));
            return;
        }
        try {
            final String message = new JSONObject().put("action", "dom_syn").put("userid", userId)
                    .put("streamid", streamId).put("type", type).toString();
            roomLog.add(message);
            mainHandler.post(() -> callBack.onSuccess(message));
        } catch (JSONException e) {
            mainHandler.post(() -> callBack.onFailure(-1, e.getMessage()));
        }
    }

    /** Server side: a user joins the room. */
    public CCUser userJoin(String userId, String userName, int role, long joinTime) {
        CCUser user = new CCUser();
        user.setUserId(userId);
        user.setUserRole(role);
        userList.add(user);
        userNames.put(userId, userName);
        joinTimes.put(userId, joinTime);
        return user;
    }

    /** Server side: a user's setting changes (0 mic, 1 camera, 2 pen, 4 assistant). */
    public void userSettingChanged(String userId, int type, boolean value) {
        for (CCUser user : userList) {
            if (user.getUserId().equals(userId)) {
                if (type == 0) {
                    user.getUserSetting().setAllowAudio(value);
                } else if (type == 1) {
                    user.getUserSetting().setAllowVideo(value);
                } else if (type == 2) {
                    user.getUserSetting().setAllowDraw(value);
                } else if (type == 4) {
                    user.getUserSetting().setSetupTeacher(value);
                }
            }
        }
    }

}
