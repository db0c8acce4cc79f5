/*
 * Holds process-wide defaults for the Agora engine, set once in the static initializer: the
 * reported SDK version and a loaded flag, beauty options built from the four default levels, and a
 * list of video dimension presets.
 */
package com.bokecc.stream.agora;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class AgoraDefaults {
    public static final String uidExtraKey = "pOCXx_uid";

    public static final String sdkVersion;

    /**
     * Not final, and false until the static block gets a version from RtcEngine without throwing.
     */
    public static boolean sdkLoaded;


    public static final BeautyOptions beautyOptions;

    public static VideoEncoderConfiguration.VideoDimensions[] videoDimensionPresets;

    public static final int defaultLighteningLevel = 1;
    public static final float defaultSmoothness = 0.7f;
    public static final float defaultRedness = 0.5f;
    public static final float defaultSharpness = 0.1f;

    /**
     * With defaultLighteningLevel at 1, each of the three scales works out to 1f / 1 = 1.0.
     */
    public static final float unitScaleOne = 1f / defaultLighteningLevel;
    public static final float unitScaleTwo = 1f / defaultLighteningLevel;
    public static final float unitScaleThree = 1f / defaultLighteningLevel;

    static {
        String version;
        // Throwable is caught so that loading this class never fails if the engine cannot report a
        // version; "undefined" is used then, and sdkLoaded stays false.
        try {
            version = RtcEngine.getSdkVersion();
            sdkLoaded = true;
        } catch (Throwable err) {
            version = "undefined";
        }
        sdkVersion = version;

        beautyOptions = new BeautyOptions(defaultLighteningLevel, defaultSmoothness,
                defaultRedness, defaultSharpness);

        // Index order is 1280x720, 640x480, 320x240, then 1920x1080, which is built directly. The
        // array field is not final, so it can be replaced.
        videoDimensionPresets = new VideoEncoderConfiguration.VideoDimensions[]{
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.VD_640x480,
                VideoEncoderConfiguration.VD_320x240,
                new VideoEncoderConfiguration.VideoDimensions(1920, 1080)
        };


    }
}
