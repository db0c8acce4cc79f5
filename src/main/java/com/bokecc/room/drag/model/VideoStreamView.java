/*
 * A mutable per-participant record holding a remote stream, the SurfaceView it draws on, user
 * identity and tile flags such as hand-up, placeholder, full and picture-in-picture tip.
 * getSurfaceViewList and getRenderer read the same field, so setting the surface once serves both.
 * Each field is set separately, and nothing keeps stream, surface and user consistent with each
 * other.
 */
package com.bokecc.room.drag.model;

import android.view.SurfaceView;

import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

/**
 * One participant's video as the room lists it: the stream and its user, the surface it renders
 * on, where it is shown and the state marks of its tile.
 */
public class VideoStreamView {

    private SubscribeRemoteStream stream;
    /**
     * There is no separate renderer field; getRenderer returns this one.
     */
    private SurfaceView surfaceViewList;
    private String userId;
    private String userName;
    private int role;
    /** 0: the local user's upstream, otherwise a downstream. */
    private int type;
    /** Where the local video is shown (top list, document, grid). */
    private int localVideoLocation;
    /**
     * A boxed Long, so it can be null, and unboxing it to a long for sorting throws
     * NullPointerException while it is unset.
     */
    private Long joinTime;
    private int isBig;
    private boolean audio;
    private boolean blackStream;
    /**
     * Starts true, unlike the other flags, so a new tile counts as having video until
     * setHaveVideo(false).
     */
    private boolean haveVideo = true;
    private boolean showPipTip;
    private boolean showPlaceHolder;
    private boolean showHandUp;
    private boolean full;
    /** Bits per second. */
    private long bandwidth;

    public SubscribeRemoteStream getStream() {
        return stream;
    }

    /**
     * Leaves the surface and the user fields as they were, so a stream switched to another user
     * needs those set too.
     */
    public void setStream(SubscribeRemoteStream stream) {
        this.stream = stream;
    }

    public SurfaceView getSurfaceViewList() {
        return surfaceViewList;
    }

    public void setSurfaceViewList(SurfaceView surfaceViewList) {
        this.surfaceViewList = surfaceViewList;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLocalVideoLocation() {
        return localVideoLocation;
    }

    public void setLocalVideoLocation(int localVideoLocation) {
        this.localVideoLocation = localVideoLocation;
    }

    public Long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(Long joinTime) {
        this.joinTime = joinTime;
    }

    public void setIsBig(int isBig) {
        this.isBig = isBig;
    }

    public boolean getAudio() {
        return audio;
    }

    public boolean getBlackStream() {
        return blackStream;
    }

    public boolean getHaveVideo() {
        return haveVideo;
    }

    public void setHaveVideo(boolean haveVideo) {
        this.haveVideo = haveVideo;
    }

    public boolean getShowPipTip() {
        return showPipTip;
    }

    public void setShowPipTip(boolean showPipTip) {
        this.showPipTip = showPipTip;
    }

    public void setShowPlaceHolder(boolean showPlaceHolder) {
        this.showPlaceHolder = showPlaceHolder;
    }

    public void setShowHandUp(boolean showHandUp) {
        this.showHandUp = showHandUp;
    }

    /** The surface the tile renders on, null while it has none. */
    public SurfaceView getRenderer() {
        return surfaceViewList;
    }

    public boolean getShowHandUp() {
        return showHandUp;
    }

    public boolean getFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public long getBandwidth() {
        return bandwidth;
    }
}
