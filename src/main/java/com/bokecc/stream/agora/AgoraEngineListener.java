/*
 * Lists the IRtcEngineEventHandler callbacks that AgoraLiveManager forwards to RtcEventHandler,
 * one method per callback, with the engine's arguments passed through unchanged. The interface is
 * package-private, so only this package implements or calls it.
 */
package com.bokecc.stream.agora;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The engine callbacks that AgoraLiveManager relays, as IRtcEngineEventHandler names them;
 * onLeaveChannel drops the call statistics.
 */
interface AgoraEngineListener {

    void onConnectionLost();

    void onError(int err);

    void onFirstRemoteAudioFrame(int uid, int elapsed);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);

    void onLastmileQuality(int quality);

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);

    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onLeaveChannel();
}
