/*
 * Mutable holder for a join's token, video dimensions, client role and uid.
 */
package com.bokecc.stream.agora;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class JoinConfig {
    public String token;
    public VideoEncoderConfiguration.VideoDimensions videoDimensions;
    public int mClientRole;
    public int mUid;

    JoinConfig() {

    }

    /**
     * Clears only the token; the other fields keep their values.
     */
    public void reset() {
        token = null;
    }
}
