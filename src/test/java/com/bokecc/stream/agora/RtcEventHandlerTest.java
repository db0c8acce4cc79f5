/*
 * Tests how AgoraLiveManager turns engine callbacks into listener calls and its own state. The
 * tests call the manager's engine handler directly, as the engine would, and a Recorder listener
 * writes each call it receives as one line into heard. Assertions compare those lines, and fields
 * such as localUid, remoteUids, remoteQualities and liveTranscoding, with expected values. The
 * cases cover joining, join errors, CDN layout, remote users coming and going, network quality
 * with stats, and a lost connection.
 */
package com.bokecc.stream.agora;

import com.bokecc.stream.bean.CCStream;
import com.bokecc.stream.bean.CCStreamQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.live.LiveTranscoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The engine's part is played by calling the manager's forwarding handler as the engine would. */
@RunWith(RobolectricTestRunner.class)
public class RtcEventHandlerTest {

    /**
     * Ten digits, which the manager takes as a camera stream; SCREEN's nine digits make a screen
     * stream.
     */
    private static final int CAMERA = 1234567890;
    private static final int SCREEN = 123456789;

    /**
     * Declared before manager because field initializers run in order, and the Recorder built for
     * manager writes into this list.
     */
    private final List<String> heard = new ArrayList<>();
    private final AgoraLiveManager manager = new AgoraLiveManager(new Recorder());
    /**
     * The handler the engine would call; the tests invoke its callbacks directly.
     */
    private final IRtcEngineEventHandler engine = manager.engineEventHandler;

    @Test
    public void joinRecordsTheLocalUidAndReportsIt() {
        engine.onJoinChannelSuccess("room", CAMERA, 12);

        assertEquals(CAMERA, manager.localUid);
        assertEquals(Collections.singletonList("joined channel"), heard);
    }

    @Test
    public void cdnPushOnlyForThePublisherWithTheSwitchOn() {
        manager.pubCdnSwitch = 1;
        manager.role = 1;
        // The join of CAMERA is heard first, which is why the joined line is at index 1.
        engine.onUserJoined(CAMERA, 0);
        engine.onJoinChannelSuccess("room", 1111111111, 0);
        // With role 1, joining builds no transcoding layout even though the switch is on.
        assertNull(manager.liveTranscoding);
        assertEquals("joined channel", heard.get(1));

        heard.clear();
        manager.role = 0;
        manager.agoRtmpCdn = "rtmp://127.0.0.1/live/room";
        // With role 0 and an RTMP address, joining goes on to the CDN layout. The engine was never
        // created, so the first engine call in updateCdnLayout throws, after localUid and the
        // layout have been set but before the listener hears of the join.
        try {
            engine.onJoinChannelSuccess("room", 2000000000, 0);
            fail("the engine cannot start here, so the run stops at its first call");
        } catch (NullPointerException e) {
            assertEquals("updateCdnLayout", e.getStackTrace()[0].getMethodName());
        }
        assertEquals(2000000000, manager.localUid);
        Set<String> tiles = new HashSet<>();
        for (LiveTranscoding.TranscodingUser u : manager.liveTranscoding.getUsers()) {
            tiles.add(u.uid + " " + u.x + "," + u.y + " " + u.width + "x" + u.height);
        }
        // The 1280 x 720 layout is split into two 640 px halves: the local uid on the left and the
        // remote camera on the right.
        assertEquals(new HashSet<>(Arrays.asList("2000000000 0,0 640x720",
                CAMERA + " 640,0 640x720")), tiles);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void onlyErrors17And102AreJoinFailures() {
        // Of these codes only 17 and 102 reach onJoinFailure, each as 2001; 110 and 18 report
        // nothing.
        engine.onError(17);
        engine.onError(110);
        engine.onError(102);
        engine.onError(18);

        assertEquals(Arrays.asList("join failure 2001", "join failure 2001"), heard);
    }

    @Test
    public void aCameraUserJoinsAndLeaves() {
        // Matching agoraUid makes the offline report carry agoraUid=true.
        manager.agoraUid = CAMERA;
        engine.onUserJoined(CAMERA, 0);
        assertEquals(Collections.singletonList(CAMERA), new ArrayList<>(manager.remoteUids.keySet()));
        // This quality report is the line at index 1 between the join and offline lines.
        engine.onNetworkQuality(CAMERA, 1, 1);
        engine.onUserOffline(CAMERA, 0);

        assertEquals("user joined " + CAMERA + " camera video=true audio=true", heard.get(0));
        assertEquals("user offline " + CAMERA + " camera video=true audio=true agoraUid=true",
                heard.get(2));
        // Going offline removes the uid from both maps.
        assertTrue(manager.remoteUids.isEmpty());
        assertTrue(manager.remoteQualities.isEmpty());
    }

    @Test
    public void tenDigitUidsAreCamerasShorterOnesScreens() {
        // A screen stream joins with video only, while a camera joins with both.
        engine.onUserJoined(SCREEN, 0);
        engine.onUserJoined(1000000000, 0);
        engine.onUserOffline(SCREEN, 0);

        assertEquals(Arrays.asList(
                "user joined " + SCREEN + " screen video=true audio=false",
                "user joined 1000000000 camera video=true audio=true",
                "user offline " + SCREEN + " screen video=true audio=true agoraUid=false"), heard);
        // After the screen goes offline, only the camera uid remains in remoteUids.
        assertEquals(Collections.singletonList(1000000000),
                new ArrayList<>(manager.remoteUids.keySet()));
    }

    @Test
    public void localAndRemoteQualityAreReported() {
        // Uid 0 is the local user. The expected list has one publish line, carrying the later
        // stats' values, so this call alone reports nothing and the report comes with onRtcStats.
        // GOOD and VBAD appear there as tx=1 rx=3.
        engine.onNetworkQuality(0, IRtcEngineEventHandler.Quality.GOOD,
                IRtcEngineEventHandler.Quality.VBAD);
        IRtcEngineEventHandler.RtcStats rtc = new IRtcEngineEventHandler.RtcStats();
        rtc.lastmileDelay = 40;
        rtc.txPacketLossRate = 5;
        rtc.txAudioKBitRate = 48;
        rtc.txVideoKBitRate = 600;
        engine.onRtcStats(rtc);

        // The remote stats only feed the next report. The expected list has one play line,
        // produced by the later onNetworkQuality: rtt 80 and 32 kbps from the audio stats, loss 3
        // and 500 kbps from the video stats, with POOR and BAD as tx=2 rx=3.
        IRtcEngineEventHandler.RemoteAudioStats audio = new IRtcEngineEventHandler.RemoteAudioStats();
        audio.uid = CAMERA;
        audio.receivedBitrate = 32;
        audio.networkTransportDelay = 80;
        engine.onRemoteAudioStats(audio);
        IRtcEngineEventHandler.RemoteVideoStats video = new IRtcEngineEventHandler.RemoteVideoStats();
        video.uid = CAMERA;
        video.receivedBitrate = 500;
        video.packetLossRate = 3;
        engine.onRemoteVideoStats(video);
        engine.onNetworkQuality(CAMERA, IRtcEngineEventHandler.Quality.POOR,
                IRtcEngineEventHandler.Quality.BAD);

        assertEquals(Arrays.asList(
                "publish tx=1 rx=3 rtt=40 loss=5 akbps=48 vkbps=600",
                "play " + CAMERA + " tx=2 rx=3 rtt=80 loss=3 akbps=32 vkbps=500"), heard);
    }

    @Test
    public void aLostConnectionIsADisconnect() {
        engine.onConnectionLost();

        assertEquals(Collections.singletonList("disconnect"), heard);
    }

    private static String describe(CCStream s) {
        // Every stream the manager builds carries the uid as its stream id, user id and user info,
        // so describing it by stream id loses nothing.
        assertEquals(s.getUserid(), s.getStreamId());
        assertEquals(s.getUserid(), String.valueOf(s.getUserInfo()));
        return s.getStreamId() + (s.isScreenStream() ? " screen" : " camera")
                + " video=" + s.isHasVideo() + " audio=" + s.isHasAudio();
    }

    private static String describe(CCStreamQuality q) {
        return "tx=" + q.getTxQuality() + " rx=" + q.getRxQuality() + " rtt=" + q.getRtt()
                + " loss=" + q.getPktLostRate() + " akbps=" + q.getAkbps() + " vkbps=" + q.getVkbps();
    }

    /**
     * Inner rather than static, so it can add to the enclosing test's heard list; each callback
     * becomes one readable line.
     */
    private class Recorder implements AgoraLiveManager.LiveManagerListener {
        @Override
        public void onJoinChannelSuccess() {
            heard.add("joined channel");
        }

        @Override
        public void onJoinFailure(int code) {
            heard.add("join failure " + code);
        }

        @Override
        public void onDisconnect() {
            heard.add("disconnect");
        }

        @Override
        public void onUserJoined(CCStream stream) {
            heard.add("user joined " + describe(stream));
        }

        @Override
        public void onUserOffline(CCStream stream, boolean isAgoraUid) {
            heard.add("user offline " + describe(stream) + " agoraUid=" + isAgoraUid);
        }

        @Override
        public void onPublishQuality(CCStreamQuality quality) {
            heard.add("publish " + describe(quality));
        }

        @Override
        public void onPlayQuality(String streamId, CCStreamQuality quality) {
            heard.add("play " + streamId + " " + describe(quality));
        }
    }
}
