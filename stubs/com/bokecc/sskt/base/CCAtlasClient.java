/*
 * Stand-in for the classroom SDK's client com.bokecc.sskt.base.CCAtlasClient (outside code that
 * no registry serves; its classroom server cannot be had). It keeps the room in memory and answers
 * each call from that state through the callbacks given, on the main thread, as the server would.
 * What other participants do reaches it as a server push through the calls of its server side.
 * Called members only.
 */
package com.bokecc.sskt.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.exception.StreamException;
import com.bokecc.stream.bean.CCStream;

import org.json.JSONException;
import org.json.JSONObject;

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

    private final CCInteractBean interactBean = new CCInteractBean();
    /** 0: students in audio only, 1: audio and video. */
    private int mediaMode = 1;
    private final Map<String, String> userNames = new HashMap<>();
    private final Map<String, Integer> cups = new HashMap<>();



    // ---------------------------------------------------------------------------------------
    // Inserted media: the panel's play/pause/seek/layout operations sent to the room, and the
    // SDK's stream player.
    // ---------------------------------------------------------------------------------------



    // ---------------------------------------------------------------------------------------
    // Streams and video windows: local and remote streams, window operations sent to the room.
    // ---------------------------------------------------------------------------------------

    /** The streams the others publish in the room, by stream id. */
    private final Map<String, SubscribeRemoteStream> remoteStreams = new HashMap<>();

    public CCInteractBean getInteractBean() {
        return interactBean;
    }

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
            roomMessages.add(message);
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

    /** The dom messages this client sent to the room, in order. */
    private final List<String> roomMessages = new ArrayList<>();

    public List<String> getRoomMessages() {
        return roomMessages;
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



}
