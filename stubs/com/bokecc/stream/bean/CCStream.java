/*
 * Stand-in for the classroom SDK's com.bokecc.stream.bean.CCStream (outside code that no registry
 * serves): one audio/video stream of the room, local or remote.
 */
package com.bokecc.stream.bean;

import android.view.SurfaceView;

public class CCStream {
    private String userid;
    private String streamId;
    private int userInfo;
    private boolean hasVideo;
    private boolean hasAudio;
    private boolean screenStream;
    private boolean hasImprove;
    private boolean remoteIsLocal;
    private boolean interCutVideo;
    private boolean interCutAudio;
    private SurfaceView surfaceView;

    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    public int getUserInfo() { return userInfo; }
    public void setUserInfo(int userInfo) { this.userInfo = userInfo; }
    public boolean isHasVideo() { return hasVideo; }
    public void setHasVideo(boolean hasVideo) { this.hasVideo = hasVideo; }
    public boolean isHasAudio() { return hasAudio; }
    public void setHasAudio(boolean hasAudio) { this.hasAudio = hasAudio; }
    public boolean isScreenStream() { return screenStream; }
    public void setScreenStream(boolean screenStream) { this.screenStream = screenStream; }
    public void setHasImprove(boolean hasImprove) { this.hasImprove = hasImprove; }
    /** An assist ("improve") camera of a participant. */
    public boolean getHasImprove() { return hasImprove; }
    public void setRemoteIsLocal(boolean remoteIsLocal) { this.remoteIsLocal = remoteIsLocal; }
    public boolean hasVideo() { return hasVideo; }
    public boolean hasAudio() { return hasAudio; }
    /** An inserted video (not audio) published as a stream. */
    public boolean isInterCutVideo() { return interCutVideo; }
    public void setInterCutVideo(boolean interCutVideo) { this.interCutVideo = interCutVideo; }
    /** An inserted audio published as a stream. */
    public boolean isInterCutAudio() { return interCutAudio; }
    public void setInterCutAudio(boolean interCutAudio) { this.interCutAudio = interCutAudio; }
    /** The id the engine renders the stream under: here its stream id. */
    public String getSubRenderId() { return streamId; }
    public SurfaceView getSurfaceView() { return surfaceView; }
    public void setSurfaceView(SurfaceView surfaceView) { this.surfaceView = surfaceView; }
}
