/*
 * Stand-in for the classroom SDK's com.bokecc.common.stream.CCStreamPlayerCallback (outside code
 * that no registry serves): what the SDK's media player reports while it plays.
 */
package com.bokecc.common.stream;

public interface CCStreamPlayerCallback {

    void onSize(int width, int height);

    void onVideoBegin();

    void onAudioBegin();

    void onBufferBegin();

    void onBufferEnd();

    void onPlayPause();

    void onPlayResume();

    void onPlayEnd();

    void onPlayStart();

    void onPlayStop();

    void onPlayError(int errorCode);

    void onProcessInterval(long timestamp);

    void onSeekComplete(int status, long timestamp);

    void onLoadComplete();
}
