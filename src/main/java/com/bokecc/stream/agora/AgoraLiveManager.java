/*
 * Holds the channel state that RtcEventHandler reads and writes through package-private fields,
 * while the engine's callbacks reach that handler through engineEventHandler and its results go
 * out to liveManagerListener. updateCdnLayout builds a grid of localUid and remoteUids for CDN
 * transcoding, and getRemoteQuality and convertQuality support the quality reports. rtcEngine must
 * be set before updateCdnLayout or addPublishStreamUrl runs, since both call it directly.
 */
package com.bokecc.stream.agora;

import com.bokecc.common.utils.Tools;
import com.bokecc.stream.bean.CCStream;
import com.bokecc.stream.bean.CCStreamQuality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * The Agora side of the stream layer: keeps the channel state that the engine's callbacks update
 * (uids, quality caches, the CDN layout) and reports the stream events to its listener. The engine
 * is created with {@link #engineEventHandler} as its handler and kept in {@link #rtcEngine}.
 */
public class AgoraLiveManager {

    static final String TAG = "AgoraLiveManager";

    /** What the stream layer hears from the channel. */
    public interface LiveManagerListener {

        void onJoinChannelSuccess();

        /** code 2001: the channel refused the join. */
        void onJoinFailure(int code);

        void onDisconnect();

        void onUserJoined(CCStream stream);

        /** isAgoraUid: the user that left has this client's {@link AgoraLiveManager#agoraUid}. */
        void onUserOffline(CCStream stream, boolean isAgoraUid);

        /** The local send side's quality, on the CC scale of AgoraLiveManager.convertQuality. */
        void onPublishQuality(CCStreamQuality quality);

        /** The quality of a remote user's stream (streamId is its uid), on the same CC scale. */
        void onPlayQuality(String streamId, CCStreamQuality quality);
    }

    final LiveManagerListener liveManagerListener;

    /**
     * Null until assigned; updateCdnLayout and addPublishStreamUrl use it without checking.
     */
    RtcEngine rtcEngine;

    /** 0: the publisher of the room, whose picture goes to the CDN. */
    int role;
    /** 1: the channel is also pushed to the CDN at {@link #agoRtmpCdn}. */
    int pubCdnSwitch;
    String agoRtmpCdn;
    /** The uid this client asked the channel for; the engine reports the one it got in localUid. */
    int agoraUid;
    int localUid;

    int localTxQuality;
    int localRxQuality;

    /** The remote camera streams, in the order they joined. */
    final Map<Integer, Integer> remoteUids = new LinkedHashMap<>();
    /**
     * Filled lazily by getRemoteQuality, one object per uid; order does not matter here.
     */
    final Map<Integer, CCStreamQuality> remoteQualities = new HashMap<>();

    /** The CDN picture last handed to the engine. */
    LiveTranscoding liveTranscoding;

    /**
     * Gets this manager so it can update the shared fields and reach liveManagerListener.
     */
    private final AgoraEngineListener rtcEventHandler = new RtcEventHandler(this);

    /** Hands the engine's callbacks on to RtcEventHandler. */
    final IRtcEngineEventHandler engineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onConnectionLost() {
            rtcEventHandler.onConnectionLost();
        }

        @Override
        public void onError(int err) {
            rtcEventHandler.onError(err);
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            rtcEventHandler.onFirstRemoteAudioFrame(uid, elapsed);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            rtcEventHandler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            rtcEventHandler.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            rtcEventHandler.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onLastmileProbeResult(LastmileProbeResult result) {
            rtcEventHandler.onLastmileProbeResult(result);
        }

        @Override
        public void onLastmileQuality(int quality) {
            rtcEventHandler.onLastmileQuality(quality);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            rtcEventHandler.onNetworkQuality(uid, txQuality, rxQuality);
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            rtcEventHandler.onRemoteAudioStats(stats);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            rtcEventHandler.onRemoteVideoStats(stats);
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            rtcEventHandler.onRtcStats(stats);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            rtcEventHandler.onUserJoined(uid, elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            rtcEventHandler.onUserOffline(uid, reason);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            rtcEventHandler.onLeaveChannel();
        }
    };

    public AgoraLiveManager(LiveManagerListener listener) {
        this.liveManagerListener = listener;
    }

    /**
     * Lays the local picture and the remote cameras out as a grid (first to join first, row by
     * row) on a 1280x720 canvas and hands the layout to the engine.
     */
    void updateCdnLayout() {
        // The first entry of AgoraDefaults.videoDimensionPresets sets the canvas size.
        VideoEncoderConfiguration.VideoDimensions canvas = AgoraDefaults.videoDimensionPresets[0];
        List<Integer> uids = new ArrayList<>();
        // The local picture goes first and so takes the top-left cell; the list is never empty, so
        // the divisions below never divide by zero.
        uids.add(localUid);
        uids.addAll(remoteUids.values());
        int cols = (int) Math.ceil(Math.sqrt(uids.size()));
        // Example: 1 local and 4 remote users give 5, so cols = ceil(sqrt 5) = 3 and rows = (5 +
        // 2) / 3 = 2, and each cell is a third of the canvas wide and half as tall.
        int rows = (uids.size() + cols - 1) / cols;
        int width = canvas.width / cols;
        int height = canvas.height / rows;
        ArrayList<LiveTranscoding.TranscodingUser> users = new ArrayList<>();
        for (int i = 0; i < uids.size(); i++) {
            LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
            user.uid = uids.get(i);
            // Example with cols 3: i = 4 gives x = 1*width and y = 1*height, the middle cell of
            // the second row. Pixels left over from the integer division stay empty at the right
            // and bottom.
            user.x = i % cols * width;
            user.y = i / cols * height;
            user.width = width;
            user.height = height;
            users.add(user);
        }
        if (liveTranscoding == null) {
            liveTranscoding = new LiveTranscoding();
        }
        liveTranscoding.width = canvas.width;
        liveTranscoding.height = canvas.height;
        liveTranscoding.setUsers(users);
        Tools.log(TAG, "updateCdnLayout: " + uids);
        // The whole layout goes to the engine on every call, not just the changed users.
        rtcEngine.setLiveTranscoding(liveTranscoding);
    }

    int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        Tools.log(TAG, "addPublishStreamUrl: " + url);
        // Returns the engine's result code unchanged to the caller.
        return rtcEngine.addPublishStreamUrl(url, transcodingEnabled);
    }

    /** The cached quality of a remote user, made on first use. */
    CCStreamQuality getRemoteQuality(int uid) {
        // Never returns null; entries are not removed here, so a uid keeps its entry after it
        // leaves.
        CCStreamQuality quality = remoteQualities.get(uid);
        if (quality == null) {
            quality = new CCStreamQuality();
            remoteQualities.put(uid, quality);
        }
        return quality;
    }

    /**
     * The engine's quality (0 unknown, 1 excellent ... 6 down) on the CC scale: 0 unknown, 1 good,
     * 2 poor, 3 bad.
     */
    int convertQuality(int agoraQuality) {
        // Example: POOR gives 2, VBAD gives 3, and UNKNOWN or any value not listed gives 0.
        switch (agoraQuality) {
            case IRtcEngineEventHandler.Quality.EXCELLENT:
            case IRtcEngineEventHandler.Quality.GOOD:
                return 1;
            case IRtcEngineEventHandler.Quality.POOR:
                return 2;
            case IRtcEngineEventHandler.Quality.BAD:
            case IRtcEngineEventHandler.Quality.VBAD:
            case IRtcEngineEventHandler.Quality.DOWN:
                return 3;
            default:
                return 0;
        }
    }
}
