/*
 * Stand-in for the classroom SDK's client com.bokecc.sskt.base.CCAtlasClient (outside code that
 * no registry serves; its classroom server cannot be had). It keeps the room in memory and answers
 * each call from that state through the callbacks given, on the main thread, as the server would.
 * What other participants do reaches it as a server push through the calls of its server side.
 * Called members only.
 */
package com.bokecc.sskt.base;

import android.os.Handler;
import android.os.Looper;

public class CCAtlasClient {

    private static CCAtlasClient instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized CCAtlasClient getInstance() {
        if (instance == null) {
            instance = new CCAtlasClient();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------
    // Room state: who is logged in, role, room and live state, users, settings.
    // ---------------------------------------------------------------------------------------



    // ---------------------------------------------------------------------------------------
    // Inserted media: the panel's play/pause/seek/layout operations sent to the room, and the
    // SDK's stream player.
    // ---------------------------------------------------------------------------------------



    // ---------------------------------------------------------------------------------------
    // Streams and video windows: local and remote streams, window operations sent to the room.
    // ---------------------------------------------------------------------------------------



    // ---------------------------------------------------------------------------------------
    // Server side: what another participant does, pushed to this client.
    // ---------------------------------------------------------------------------------------



}
