/*
 * Wraps the shared CCAtlasClient player as a BaseVideoWidget, so callers drive playback through
 * the widget's play, pause, resume, seek, close, volume and position methods. play renders the
 * given stream into the inherited surfaceView and turns the player's start and stop callbacks into
 * notifyPlayStart and notifyPlayStop. The surface and stream-info hooks do nothing here. Apart
 * from play, every control and query carries no stream id, so it acts on the client's current
 * player rather than on this widget in particular.
 */
package com.bokecc.room.drag.view.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.bokecc.common.stream.CCStreamPlayerCallback;
import com.bokecc.sskt.base.CCAtlasClient;

import org.json.JSONObject;

public class AtlasPlayerView extends BaseVideoWidget{

    public AtlasPlayerView(Context context) {
        super(context);
    }

    public AtlasPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtlasPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder){

    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height){

    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder){

    }

    @Override
    public void onStreamInfo(JSONObject obj){

    }

    @Override
    public void onStreamUpdate(JSONObject data){

    }

    @Override
    public void play(boolean isAudioMode, String streamId) {
        // The third argument is passed as true on every call. Of all the callbacks, only
        // onPlayStart and onPlayStop reach the widget; size, buffering, error, progress and seek
        // events are dropped.
        CCAtlasClient.getInstance().startPlay(surfaceView, streamId, true, new CCStreamPlayerCallback(){

            @Override
            public void onSize(int width, int height) {

            }

            @Override
            public void onVideoBegin() {

            }

            @Override
            public void onAudioBegin() {

            }

            @Override
            public void onBufferBegin() {

            }

            @Override
            public void onBufferEnd() {

            }

            @Override
            public void onPlayPause() {

            }

            @Override
            public void onPlayResume() {

            }

            @Override
            public void onPlayEnd() {

            }

            @Override
            public void onPlayStart() {
                // Lets BaseVideoWidget listeners learn that playback of streamId has begun.
                notifyPlayStart();
            }

            @Override
            public void onPlayStop() {
                notifyPlayStop();
            }

            @Override
            public void onPlayError(int errorCode) {

            }

            @Override
            public void onProcessInterval(long timestamp) {

            }

            @Override
            public void onSeekComplete(int status, long timestamp) {

            }

            @Override
            public void onLoadComplete() {

            }
        });
    }

    @Override
    public boolean isFullScreen(){
        // This widget never reports itself as full screen, whatever its layout.
        return false;
    }

    @Override
    public void resume() {
        // Resumes whatever the client is playing; play must have started a stream first for this
        // to have an effect.
        CCAtlasClient.getInstance().resumePlay();
    }

    @Override
    public void pause() {
        CCAtlasClient.getInstance().pausePlay();
    }

    @Override
    public void seekTo(long timestamp) {
        CCAtlasClient.getInstance().seekToPlayer(timestamp);
    }

    @Override
    public void closePlayer() {
        CCAtlasClient.getInstance().closePlayer();
    }

    @Override
    public long mediaPlayerDuration() {
        // Both position queries return the client's values unchanged, in whatever unit the client
        // uses.
        return CCAtlasClient.getInstance().mediaPlayerDuration();
    }

    @Override
    public long mediaPlayerCurrentPosition() {
        return CCAtlasClient.getInstance().mediaPlayerCurrentPosition();
    }

    @Override
    public void setVolume(int vol) {
        // vol is handed to the client without clamping.
        CCAtlasClient.getInstance().setVolume(vol);
    }
}
