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
import android.text.TextUtils;
import android.view.SurfaceView;

import com.bokecc.common.stream.CCStreamPlayerCallback;
import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;
import com.bokecc.sskt.base.bean.BrainStom;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.SendReward;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnDocSyncMessageListener;
import com.bokecc.sskt.base.callback.OnOperationDocListener;
import com.bokecc.sskt.base.common.exception.StreamException;
import com.bokecc.sskt.base.socket.CCSocketManager;
import com.bokecc.sskt.base.socket.listener.CCDocSocketListener;
import com.bokecc.stream.bean.CCStream;
import com.bokecc.stream.bean.CCStreamQuality;
import com.example.ccchatlibrary.CCChatCallBack;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
    /** This client's answers to the current vote and ballot (options, 0 the first), and the ballot. */
    private List<Integer> voteAnswer = new ArrayList<>();
    private List<Integer> ballotAnswer = new ArrayList<>();
    private Ballot ballot;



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
        users.clear();
        mediaMode = 1;
        this.roomId = roomId;
        this.userIdInPusher = userId;
        this.role = role;
        this.liveTime = String.valueOf(liveStartMillis);
        serverLive(false);
        interactBean = new CCInteractBean();
        interactBean.setLiveId(liveId);
        interactBean.setInsertMediaType(insertMediaType);
        room = new Room(TextUtils.isEmpty(serverRoom.roomName) ? roomId : serverRoom.roomName,
                serverRoom.roomType, serverRoom.classDirection);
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

    // Document zone: rights and sync listeners, this client's document messages, the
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

    /**
     * Another participant changes the courseware board: "add", "move", "update" or "delete" a shape
     * (its JSON as CCCoursewareInfo reads it), or "clear" it (null).
     */
    public void remoteShape(String action, JSONObject shape) throws JSONException {
        final JSONObject message = new JSONObject().put("action", "courseware")
                .put("value", new JSONObject().put("operation", action).put("shape", shape));
        mainHandler.post(() -> {
            if (docSyncMessageListener != null) {
                docSyncMessageListener.OnDocSyncMessageReceived(message);
            }
        });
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

    // Demo screens: the local camera preview.

    /** Starts the local camera's preview; the camera is a device, its picture a plain SurfaceView. */
    public SurfaceView startPreview(Context context, int renderMode) {
        return new SurfaceView(context);
    }

    // Document library: the account the library's lists are asked for.

    /** The account id of this client: the user it logged in as. */
    public String getUserId() {
        return userIdInPusher;
    }

    // Teacher room: the play address of a library video or audio, by its media id.

    private final Map<String, String> mediaUrls = new HashMap<>();

    /** The playable address of the room's media (1 video, 2 audio); null for one the server does not know. */
    public void getMediaVideoUrl(String mediaId, int mediaType, CCAtlasCallBack<String> callBack) {
        final String url = mediaUrls.get(mediaType + " " + mediaId);
        mainHandler.post(() -> callBack.onSuccess(url));
    }

    /** Server side: the room's library holds a video (1) or audio (2) played from url. */
    public void serverMedia(String mediaId, int mediaType, String url) {
        mediaUrls.put(mediaType + " " + mediaId, url);
    }


    // ---------------------------------------------------------------------------------------
    // Into the classroom (room activities): login, room and live state, local publishing, users,
    // leave, the room's events, and the server side of the teacher.
    // ---------------------------------------------------------------------------------------

    /** The room this client logged in to, as the server describes it. */
    public static class Room {
        private final String roomName;
        private final int roomType;
        private final int classDirection;

        Room(String roomName, int roomType, int classDirection) {
            this.roomName = roomName;
            this.roomType = roomType;
            this.classDirection = classDirection;
        }

        public String getRoomName() { return roomName; }

        /** 1 and 2: small class (16:9 and 4:3 board); other values: big class. */
        public int getRoomType() { return roomType; }

        /** 0: portrait, 1: landscape. */
        public int getClassDirection() { return classDirection; }
    }

    /** Receives what the room's server pushes, one call per event, on the main thread. */
    public interface RoomEventListener {
        void onRoomEvent(int what, Object obj, Object obj2, Object obj3);
    }

    /** The room as the server keeps it, across this client's logins. */
    private Room serverRoom = new Room("", 0, 1);
    private String serverWarmVideoUrl;
    private long liveStartMillis;
    private String liveId = "";
    private int liveCount;
    private Room room;
    private RoomEventListener roomEventListener;
    private final Map<String, CCUser> users = new LinkedHashMap<>();
    private final Map<String, Long> joinTimes = new HashMap<>();
    private String localStreamId;

    /**
     * Logs in to a room (role 0 teacher, 1 student). An empty room id or user id is refused with
     * the reason; otherwise the callback gets the room and a new session starts.
     */
    public void login(final String roomId, String userId, String userName, int role,
                      final CCAtlasCallBack<Room> callBack) {
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId)) {
            final String reason = TextUtils.isEmpty(roomId) ? "empty room id" : "empty user id";
            mainHandler.post(() -> callBack.onFailure(400, reason));
            return;
        }
        boolean live = roomLive; // the class and its board go on while users come and go
        HashMap<String, JSONArray> draws = getDrawHistory();
        serverLogin(roomId, userId, role, liveId, 0, live ? liveStartMillis : 0);
        roomLive = live;
        drawHistory.putAll(draws);
        interactBean.setUser(userId, userName);
        joinTimes.clear();
        localStreamId = null;
        addUser(userId, userName, role);
        mainHandler.post(() -> callBack.onSuccess(room));
    }

    public Room getRoom() {
        return room;
    }

    /** The room's events reach this listener (null: none) while this client is in the room. */
    public void setRoomEventListener(RoomEventListener listener) {
        roomEventListener = listener;
    }

    /** The teacher starts the live (type 1: with video); the room is live from now on. */
    public void startLive(int type, CCAtlasCallBack<Void> callBack) {
        startClass();
        roomLog.add("startLive " + type);
        push(4129, null, null, null);
        mainHandler.post(() -> callBack.onSuccess(null));
    }

    public ArrayList<CCUser> getUserList() {
        return new ArrayList<>(users.values());
    }

    /** When the user joined the room, in ms since the epoch; null for one not in the room. */
    public Long getUserJoinTime(String userId) {
        return joinTimes.get(userId);
    }

    public List<SubscribeRemoteStream> getSubscribeRemoteStreams() {
        return new ArrayList<>(remoteStreams.values());
    }

    /** Hands every stream published in the room to the room's listener again (event 4114). */
    public void setSubscribeRemoteStreams() {
        for (SubscribeRemoteStream stream : remoteStreams.values()) {
            push(4114, stream, null, null);
        }
    }

    /** The video played in the room before class; the callback gets null when there is none. */
    public void getWarmVideoUrl(CCAtlasCallBack<String> callBack) {
        mainHandler.post(() -> callBack.onSuccess(serverWarmVideoUrl));
    }

    // The camera is a device: its preview is a plain SurfaceView (startPreview), and orientation,
    // side, resolution and mirror have nothing to set.

    public void setAppOrientation(boolean portrait) {
    }

    public void setCameraType(boolean front) {
    }

    public void switchCamera() {
    }

    public int getDefaultResolution() {
        return 480;
    }

    public void setResolution(int resolution) {
    }

    public void setLocalVideoMirror(boolean mirror) {
    }

    /** Publishes this client's camera and mic to the room; the room must be live. */
    public void publish(CCAtlasCallBack<Void> callBack) {
        if (!roomLive) {
            mainHandler.post(() -> callBack.onFailure(403, "class has not started"));
            return;
        }
        localStreamId = userIdInPusher + "-camera";
        setLianmaiStatus(2);
        roomLog.add("publish " + localStreamId);
        mainHandler.post(() -> callBack.onSuccess(null));
    }

    /** Stops publishing and leaves the mic; the teacher's unpublish ends the live (event 4130). */
    public void unpublish(CCAtlasCallBack<Void> callBack) {
        unLocalPublish(callBack);
        if (role == 0) {
            serverEndClass();
        }
    }

    /** Stops publishing this client's stream; the room stays live. */
    public void unLocalPublish(CCAtlasCallBack<Void> callBack) {
        if (localStreamId != null) {
            roomLog.add("unpublish " + localStreamId);
        }
        localStreamId = null;
        setLianmaiStatus(0);
        mainHandler.post(() -> callBack.onSuccess(null));
    }

    public String getLocalStreamId() {
        return localStreamId;
    }

    public void enableVideo(boolean toRoom) {
        sendMediaState(toRoom, "video", true);
    }

    public void disableVideo(boolean toRoom) {
        sendMediaState(toRoom, "video", false);
    }

    public void enableAudio(boolean toRoom) {
        sendMediaState(toRoom, "audio", true);
    }

    public void disableAudio(boolean toRoom) {
        sendMediaState(toRoom, "audio", false);
    }

    private void sendMediaState(boolean toRoom, String media, boolean on) {
        if (toRoom) {
            roomLog.add(media + " " + (on ? "on" : "off") + " " + userIdInPusher);
        }
    }

    /** Turns a user's mic on or off for the room (the teacher's rule checked by the server). */
    public void mediaSwitchAudioUserid(boolean on, String userId, int role, CCAtlasCallBack<String> callBack) {
        roomLog.add("audio " + (on ? "on" : "off") + " " + userId);
        mainHandler.post(() -> callBack.onSuccess(userId));
    }

    public void unSubscribeStream(CCStream stream, CCAtlasCallBack<Void> callBack) {
        stream.setSurfaceView(null);
        if (callBack != null) {
            mainHandler.post(() -> callBack.onSuccess(null));
        }
    }

    public void pauseAudio(CCStream stream, CCAtlasCallBack<Void> callBack) {
        roomLog.add("pause audio " + stream.getStreamId());
    }

    public void playAudio(CCStream stream, CCAtlasCallBack<Void> callBack) {
        roomLog.add("play audio " + stream.getStreamId());
    }

    /** This client's mic status for the room: 0 idle, 1 in the queue, 2 on the mic. */
    public void sendLianmaiStatus(int status, CCAtlasCallBack<Void> callBack) {
        if (room == null) {
            mainHandler.post(() -> callBack.onFailure(401, "not in a room"));
            return;
        }
        if (status == 1 && !roomLive) {
            mainHandler.post(() -> callBack.onFailure(403, "class has not started"));
            return;
        }
        setLianmaiStatus(status);
        roomLog.add("lianmai " + status + " " + userIdInPusher);
        mainHandler.post(() -> callBack.onSuccess(null));
    }

    /** In the auto-mic mode, this student's raised hand shown to the teacher or taken down. */
    public void sendHandUp(boolean up, CCAtlasCallBack<Void> callBack) {
        roomLog.add("handup " + up + " " + userIdInPusher);
        mainHandler.post(() -> callBack.onSuccess(null));
    }

    private void setLianmaiStatus(int status) {
        CCUser self = users.get(userIdInPusher);
        if (self != null) {
            self.setLianmaiStatus(status);
        }
    }

    /** Leaves the room: the session ends and the room's events stop. */
    public void leave(CCAtlasCallBack<Void> callBack) {
        roomLog.add("leave " + userIdInPusher);
        users.remove(userIdInPusher);
        room = null;
        role = -1;
        localStreamId = null;
        mainHandler.post(() -> callBack.onSuccess(null));
    }

    private void addUser(String userId, String userName, int role) {
        CCUser user = new CCUser();
        user.setUserId(userId);
        user.setUserName(userName);
        user.setUserRole(role);
        users.put(userId, user);
        joinTimes.put(userId, System.currentTimeMillis());
    }

    private void push(final int what, final Object obj, final Object obj2, final Object obj3) {
        mainHandler.post(() -> {
            if (room != null && roomEventListener != null) {
                roomEventListener.onRoomEvent(what, obj, obj2, obj3);
            }
        });
    }

    private synchronized void startClass() {
        serverLive(true);
        liveStartMillis = System.currentTimeMillis();
        liveTime = String.valueOf(liveStartMillis);
        liveId = "live" + (++liveCount);
        interactBean.setLiveId(liveId);
    }

    // Server side: the room as the server sets it up, and what the teacher does in it.

    /** A new room (its class not started): name, type, direction and warm-up video (null: none), for the next login. */
    public void serverRoom(String roomName, int roomType, int classDirection, String warmVideoUrl) {
        serverRoom = new Room(roomName, roomType, classDirection);
        serverWarmVideoUrl = warmVideoUrl;
        serverLive(false);
    }

    /** The teacher starts class (event 4129, Config's class start) on a clean board. */
    public synchronized void serverStartClass() {
        domHistory.clear();
        lastBoardOperation = null;
        startClass();
        push(4129, null, null, null);
    }

    /** The teacher ends class (event 4130, Config's class end); every stream stops. */
    public synchronized void serverEndClass() {
        serverLive(false);
        liveTime = "0";
        domHistory.clear();
        lastBoardOperation = null;
        remoteStreams.clear();
        localStreamId = null;
        setLianmaiStatus(0);
        push(4130, null, null, null);
    }

    /** A participant's chat line (event 4096; the message as JSON: userid, username, role, msg, time). */
    public void serverChat(String userId, String userName, int role, String msg) {
        pushChat(userId, userName, role, msg, false);
    }

    /** The teacher forbids (false) or allows chat, for one user (event 4099) or, userId empty, all (4100). */
    public void serverMute(String userId, boolean allowChat) {
        if (TextUtils.isEmpty(userId)) {
            interactBean.setAllowChat(allowChat);
            push(4100, allowChat, null, null);
        } else {
            push(4099, userId, allowChat, null);
        }
    }

    /** The teacher starts a roll call (event 4121). */
    public void serverRollCall() {
        push(4121, null, null, null);
    }

    /** The teacher starts a vote (event 4144). */
    public void serverVote(String voteId, int voteType, int optionCount) {
        voteAnswer = new ArrayList<>();
        push(4144, new Vote(voteId, voteType, optionCount), null, null);
    }

    /** The teacher ends the roll call (event 4128). */
    public void serverEndRollCall() {
        push(4128, null, null, null);
    }

    /** The teacher starts a timer (event 4136; obj2: the time left, ms). */
    public void serverTimer(long ms) {
        push(4136, null, ms, null);
    }

    /** The teacher stops the timer (event 4137). */
    public void serverStopTimer() {
        push(4137, null, null, null);
    }

    /** The teacher ends the vote (event 4145). */
    public void serverEndVote() {
        push(4145, null, null, null);
    }

    /** The vote's result (event 4146): the other participants' counts per option, with this client's answer. */
    public void serverVoteResult(JSONArray otherCounts) throws JSONException {
        push(4146, new VoteResult(tally(otherCounts, voteAnswer)), null, null);
    }

    /** The teacher starts a brainstorm (event 4168). */
    public void serverBrainStorm(String id, String title, String question) {
        push(4168, new BrainStom(id, title, question), null, null);
    }

    /** The teacher ends the brainstorm (event 4169). */
    public void serverEndBrainStorm() {
        push(4169, null, null, null);
    }

    /** The teacher starts a ballot (event 4176; selectType 0: one option, 1: several). */
    public void serverBallot(String id, String title, int selectType, JSONArray options) throws JSONException {
        ballotAnswer = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.length(); i++) {
            labels.add(options.getString(i));
        }
        ballot = new Ballot(id, title, labels, selectType);
        push(4176, ballot, null, null);
    }

    /** The ballot's result (event 4177): the other participants' counts per option, with this client's answer. */
    public void serverBallotResult(JSONArray otherCounts) throws JSONException {
        push(4177, new BallotResult(ballot.getTitle(), ballot.getOptions(), tally(otherCounts, ballotAnswer)), null, null);
    }

    /** The server's count per option: the others' counts, one more for each option this client chose. */
    private static List<Integer> tally(JSONArray otherCounts, List<Integer> own) throws JSONException {
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < otherCounts.length(); i++) {
            counts.add(otherCounts.getInt(i) + (own.contains(i) ? 1 : 0));
        }
        return counts;
    }

    /** The teacher sets the mic mode (1 hand raising, 3 automatic; autoUpMic: students ask as class starts). */
    public void serverMicMode(int mode, boolean autoUpMic) {
        interactBean.setLianmaiMode(mode, autoUpMic);
    }

    /** The teacher puts this client's user on the mic (event 4103) or takes it off (4104). */
    public void serverUpMic(String userId, boolean up) {
        if (userId.equals(userIdInPusher)) {
            push(up ? 4103 : 4104, null, null, null);
        }
    }

    /** A participant publishes a stream in the room (event 4114). */
    public SubscribeRemoteStream serverPublish(String userId, String userName, int role, String streamId) {
        SubscribeRemoteStream stream = remotePublish(userId, userName, role, streamId, true, true);
        if (!users.containsKey(userId)) {
            addUser(userId, userName, role);
        }
        users.get(userId).setLianmaiStatus(2);
        push(4114, stream, null, null);
        return stream;
    }

    /** A participant stops publishing its stream (event 4115). */
    public void serverUnpublish(String streamId) {
        SubscribeRemoteStream stream = remoteStreams.remove(streamId);
        if (stream != null) {
            push(4115, stream, null, null);
        }
    }

    /** The teacher turns this client's user's camera on or off (event 4105, 1: on). */
    public void serverCamera(String userId, boolean on) {
        if (userId.equals(userIdInPusher)) {
            push(4105, on ? 1 : 0, null, null);
        }
    }

    /** The teacher plays (true) or pauses the students' audio for this client (event 4193, 1: play). */
    public void serverStudentsAudio(boolean play) {
        push(4193, play ? 1 : 0, null, null);
    }

    /** A stream's network quality as this client receives it (event 4212). */
    public void serverQuality(String streamId, int rxQuality, int rtt, int pktLostRate) {
        CCStreamQuality quality = new CCStreamQuality();
        quality.setRxQuality(rxQuality);
        quality.setRtt(rtt);
        quality.setPktLostRate(pktLostRate);
        push(4212, streamId, quality, null);
    }

    /** The teacher gives a user a cup, shown to the room with the user's name (event 4178). */
    public void serverReward(String userId) {
        sendCup(userId);
        push(4178, new SendReward(userId, users.containsKey(userId) ? users.get(userId).getUserName() : null), null, null);
    }

    /** The teacher puts this client's user out of the room (event 4102). */
    public void serverKick(String userId) {
        if (userId.equals(userIdInPusher)) {
            push(4102, null, null, null);
        }
    }

    /** A user leaves the room: its streams end (event 4115 each), then 4217 and the room's users, 4101. */
    public void serverUserLeave(String userId) {
        CCUser user = users.remove(userId);
        if (user != null) {
            for (SubscribeRemoteStream stream : getSubscribeRemoteStreams()) {
                if (userId.equals(stream.getUserId())) {
                    serverUnpublish(stream.getStreamId());
                }
            }
            push(4217, user, null, null);
            push(4101, getUserList(), null, null);
        }
    }

    /** The room's DOM history as the server keeps it: the latest message per window, by rid. */
    private final Map<String, JSONObject> domHistory = new LinkedHashMap<>();
    private JSONObject lastBoardOperation;
    private HttpServer historyServer;

    /**
     * The teacher moves, opens or closes a window on the board (one DOM message, event 4215); the
     * server keeps it for the room's history until class ends.
     */
    public synchronized void serverDom(String message) {
        try {
            JSONObject dom = new JSONObject(message);
            JSONObject value = dom.getJSONObject("value");
            String operation = value.optString("operation");
            String rid = value.optString("rid", value.optString("id"));
            if ("backToWhiteBoard".equals(operation) || "backToDoc".equals(operation)) {
                lastBoardOperation = dom;
            } else if ("delete".equals(operation)) {
                domHistory.remove(rid);
            } else {
                domHistory.put(rid, dom);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        push(4215, message, null, null);
    }

    /**
     * Serves the room's document history over HTTP on this machine (GET
     * /api/room/doc/history?roomid=&userid=&liveid=) and gives the server's address. Another
     * room or live than the current one gets 404.
     */
    public synchronized String serveDocHistory() throws IOException {
        if (historyServer == null) {
            historyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            historyServer.createContext("/api/room/doc/history", exchange -> {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                int status = 200;
                String body;
                synchronized (CCAtlasClient.this) {
                    if (!roomId.equals(query.get("roomid")) || !roomLive || !liveId.equals(query.get("liveid"))) {
                        status = 404;
                        body = "{\"result\":\"FAIL\",\"errorMsg\":\"no such live\"}";
                    } else {
                        body = docHistory();
                    }
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            historyServer.start();
        }
        return "http://127.0.0.1:" + historyServer.getAddress().getPort();
    }

    private String docHistory() {
        try {
            JSONArray docs = new JSONArray();
            for (JSONObject dom : domHistory.values()) {
                docs.put(dom);
            }
            JSONArray lastOperations = new JSONArray();
            if (lastBoardOperation != null) {
                lastOperations.put(lastBoardOperation);
            }
            JSONObject data = new JSONObject().put("docs", docs).put("doc_medias", new JSONArray())
                    .put("last_operations", lastOperations);
            return new JSONObject().put("result", "OK").put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Menus, chat, user list and in-class tools: the teacher's rewards, room-wide
    // mute and down-mic, this client's chat lines, the students' answers to the tools; server
    // side: a user's place in the mic queue.

    /** The teacher gives every student in the room a cup. */
    public void OneKeyReward(String userId, String roomId, final CCAtlasCallBack<String> callBack) {
        if (!roomLive || !this.roomId.equals(roomId)) {
            mainHandler.post(() -> callBack.onFailure(403, "class not started"));
            return;
        }
        for (CCUser user : users.values()) {
            if (user.getUserRole() == 1) {
                sendCup(user.getUserId());
            }
        }
        roomLog.add("{\"action\":\"one_key_reward\",\"userid\":\"" + userId + "\"}");
        mainHandler.post(() -> callBack.onSuccess(userId));
    }

    /** A chat line (text, or a picture's address) of this client: to the room, back as event 4096. */
    public void sendChat(String msg, boolean isPic) {
        CCUser self = users.get(userIdInPusher);
        roomLog.add(pushChat(userIdInPusher, self == null ? userIdInPusher : self.getUserName(), role, msg, isPic));
    }

    /** A chat line to the room (event 4096); gives its JSON text. */
    private String pushChat(String userId, String userName, int role, String msg, boolean isPic) {
        try {
            JSONObject chat = new JSONObject().put("userid", userId).put("username", userName).put("role", role)
                    .put("msg", msg).put("pic", isPic).put("time", System.currentTimeMillis());
            push(4096, chat, null, null);
            return chat.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void changeRoomAudioState(boolean allowSpeak, final CCChatCallBack<Void> callBack) {
        interactBean.setAllAllowAudio(allowSpeak);
        roomLog.add("{\"action\":\"room_audio\",\"allow\":" + allowSpeak + "}");
        mainHandler.post(() -> callBack.onSuccess(null));
    }

    public void allKickDownMai(final CCChatCallBack<Void> callBack) {
        for (CCUser user : users.values()) {
            user.setLianmaiStatus(0);
        }
        roomLog.add("{\"action\":\"kick_all_down_mai\"}");
        mainHandler.post(() -> callBack.onSuccess(null));
    }

    /** This student answers the teacher's roll call. */
    public void answerRollCall() {
        roomLog.add("{\"action\":\"roll_call_answer\",\"userid\":\"" + userIdInPusher + "\"}");
    }

    /** This student's options (0 for A) on the teacher's vote. */
    public void sendVoteSelected(String voteId, List<Integer> options) {
        voteAnswer = options;
        roomLog.add("{\"action\":\"vote_answer\",\"voteId\":\"" + voteId + "\",\"options\":" + options + "}");
    }

    /** This student's answer to a brainstorm. */
    public void sendBrainStom(String id, String content) {
        roomLog.add("{\"action\":\"brainstom_answer\",\"id\":\"" + id + "\",\"content\":" + JSONObject.quote(content) + "}");
    }

    /** This student's options (0 for the first) on a ballot. */
    public void sendBallot(String ballotId, List<Integer> options) {
        ballotAnswer = options;
        roomLog.add("{\"action\":\"ballot_answer\",\"ballotId\":\"" + ballotId + "\",\"options\":" + options + "}");
    }

    /** Server side: a user asks for the mic (status 1, queued at requestTime) or is on it. */
    public void serverLianmai(String userId, int status, long requestTime) {
        CCUser user = users.get(userId);
        user.setLianmaiStatus(status);
        user.setRequestTime(requestTime);
    }

    // Video lists and media panels: the room's users, subscriptions, the local
    // camera's surfaces, the teacher's sync-this-video message; server side: users join, their
    // settings change.

    private final List<SurfaceView> localSurfaces = new ArrayList<>();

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

    /** Server side: a user joins the room (event 4216, then the room's users, 4101). */
    public void userJoin(String userId, String userName, int role, long joinTime) {
        addUser(userId, userName, role);
        userNames.put(userId, userName);
        joinTimes.put(userId, joinTime);
        push(4216, users.get(userId), null, null);
        push(4101, getUserList(), null, null);
    }

    /** Server side: a user's setting changes (0 mic, 1 camera, 2 pen, 4 assistant). */
    public void userSettingChanged(String userId, int type, boolean value) {
        CCUser user = users.get(userId);
        if (user == null) {
            return;
        }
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
