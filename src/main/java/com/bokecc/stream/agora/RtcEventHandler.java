/*
 * Receives engine callbacks and turns them into state on the shared AgoraLiveManager and into
 * calls on its liveManagerListener. Join, user join/leave and error events become CCStream objects
 * or failure notifications, while quality and stats events fill CCStreamQuality objects.
 * onNetworkQuality stores the local quality on the manager, and onRtcStats reads it later. When
 * role is 0 and pubCdnSwitch is 1, membership changes also refresh the CDN layout.
 */
package com.bokecc.stream.agora;

import com.bokecc.common.utils.Tools;
import com.bokecc.stream.bean.CCStream;
import com.bokecc.stream.bean.CCStreamQuality;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Has no state of its own; every callback reads and writes fields of liveManager directly.
 */
class RtcEventHandler implements AgoraEngineListener {

    final AgoraLiveManager liveManager;

    RtcEventHandler(AgoraLiveManager liveManager) {
        super();
        this.liveManager = liveManager;
    }

    @Override
    public void onConnectionLost() {
        Tools.log(liveManager.TAG, "onConnectionLost");
        if (liveManager.liveManagerListener != null) {
            liveManager.liveManagerListener.onDisconnect();
        }
    }

    @Override
    public void onError(int err) {
        Tools.log(liveManager.TAG, "onError:  " + err);
        // Only rejected joins and invalid channel names reach onJoinFailure, both with code 2001;
        // every other error code is only logged.
        if (err == IRtcEngineEventHandler.ErrorCode.ERR_JOIN_CHANNEL_REJECTED
                || err == IRtcEngineEventHandler.ErrorCode.ERR_INVALID_CHANNEL_NAME) {
            liveManager.liveManagerListener.onJoinFailure(2001);
        }
    }

    @Override
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
        Tools.log(liveManager.TAG, "onFirstRemoteAudioFrame");
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Tools.log(liveManager.TAG, "onFirstRemoteVideoDecoded");
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        Tools.log(liveManager.TAG, "onFirstRemoteVideoFrame");
    }


    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Tools.log(liveManager.TAG, "onJoinChannelSuccess: " + channel + "uid: " + uid);
        // The engine-assigned uid is stored before the listener is told. In CDN mode the layout is
        // refreshed before the publish URL is added.
        liveManager.localUid = uid;
        if (liveManager.role == 0 && liveManager.pubCdnSwitch ==
                1) {
            liveManager.updateCdnLayout();
            liveManager.addPublishStreamUrl(liveManager.agoRtmpCdn, true);
        }
        liveManager.liveManagerListener.onJoinChannelSuccess();
    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {
        Tools.log(liveManager.TAG, "onLastmileProbeResult");
    }

    @Override
    public void onLastmileQuality(int quality) {
        Tools.log(liveManager.TAG, "onLastmileQuality");
    }

    @Override
    public void onNetworkQuality(final int uid, int txQuality, int rxQuality) {
        // uid 0 is the local user
        if (uid == 0) {
            // Kept raw here; onRtcStats converts them when it builds the publish-quality report.
            liveManager.localTxQuality = txQuality;
            liveManager.localRxQuality = rxQuality;
        } else {
            // Remote values pass through convertQuality before reporting, and the uid is sent as
            // its decimal string, so uid 42 becomes "42".
            CCStreamQuality stream = liveManager.getRemoteQuality(uid);
            stream.setTxQuality(liveManager.convertQuality(txQuality));
            stream.setRxQuality(liveManager.convertQuality(rxQuality));
            liveManager.liveManagerListener.onPlayQuality("" + uid, stream);
        }
    }

    @Override
    public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {
        int uid = stats.uid;
        int bitrate = stats.receivedBitrate;
        int rtt = stats.networkTransportDelay;
        // Only sets round-trip time and audio bitrate on the object getRemoteQuality returns; no
        // listener call is made here.
        CCStreamQuality stream = liveManager.getRemoteQuality(uid);
        stream.setRtt(rtt);
        stream.setAkbps(bitrate);
    }

    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        int uid = stats.uid;
        int bitrate = stats.receivedBitrate;
        int lostRate = stats.packetLossRate;
        // Only video bitrate and packet loss are recorded, again without a listener call.
        CCStreamQuality stream = liveManager.getRemoteQuality(uid);
        stream.setVkbps(bitrate);
        stream.setPktLostRate(lostRate);

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        if (liveManager.liveManagerListener != null) {
            // A fresh object each call: rtt comes from lastmileDelay, loss from txPacketLossRate,
            // and tx/rx quality from the latest uid-0 values stored by onNetworkQuality.
            CCStreamQuality stream = new CCStreamQuality();
            stream.setRtt(stats.lastmileDelay);
            stream.setPktLostRate(stats.txPacketLossRate);
            stream.setTxQuality(liveManager.convertQuality(liveManager.localTxQuality));
            stream.setRxQuality(liveManager.convertQuality(liveManager.localRxQuality));
            stream.setAkbps(stats.txAudioKBitRate);
            stream.setVkbps(stats.txVideoKBitRate);
            liveManager.liveManagerListener.onPublishQuality(stream);
        }
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        Tools.log(liveManager.TAG, "onUserJoined: uid: " + uid);
        CCStream stream = new CCStream();
        stream.setUserid(String.valueOf(uid));
        // Uids with fewer than ten decimal digits take this video-only branch. For example, 12345
        // (5 digits) lands here, while 1000000000 (10 digits) takes the camera branch with audio
        // and video.
        if (String.valueOf(uid).length() < 10) {//是屏幕流
            stream.setHasVideo(true);
            stream.setHasAudio(false);
            stream.setScreenStream(true);
            stream.setHasImprove(false);
        } else {
            stream.setRemoteIsLocal(false);
            stream.setHasVideo(true);
            stream.setHasAudio(true);
            stream.setScreenStream(false);
            stream.setHasImprove(false);
            // Only camera uids enter remoteUids, with the uid as both key and value; screen
            // streams are never tracked there.
            liveManager.remoteUids.put(uid, uid);
        }

        stream.setUserInfo(uid);
        stream.setStreamId("" + uid);
        // Runs after remoteUids has been updated for this join.
        if (liveManager.role == 0 && liveManager.pubCdnSwitch ==
                1) {
            liveManager.updateCdnLayout();
        }
        liveManager.liveManagerListener.onUserJoined(stream);
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        Tools.log(liveManager.TAG, "onUserOffline: uid: " + uid);
        CCStream stream = new CCStream();
        stream.setUserid(String.valueOf(uid));
        stream.setRemoteIsLocal(false);
        stream.setHasVideo(true);
        stream.setHasAudio(true);
        stream.setHasImprove(false);
        stream.setUserInfo(uid);
        stream.setStreamId("" + uid);
        // Same ten-digit rule as onUserJoined; only camera uids are removed from remoteUids, since
        // screen uids were never added.
        if (String.valueOf(uid).length() < 10) {//是屏幕流
            stream.setScreenStream(true);
        } else {
            liveManager.remoteUids.remove(Integer.valueOf(uid));
            stream.setScreenStream(false);

        }
        if (liveManager.role == 0 && liveManager.pubCdnSwitch ==
                1) {
            liveManager.updateCdnLayout();
        }

        // The second argument tells the listener whether the departing uid equals agoraUid. The
        // remote quality entry is dropped only after the listener has been called.
        liveManager.liveManagerListener.onUserOffline(stream, liveManager.agoraUid == uid);
        liveManager.remoteQualities.remove(Integer.valueOf(uid));
    }

    @Override
    public void onLeaveChannel() {
        Tools.log(liveManager.TAG, "OnLeaveChannel");

    }

}
