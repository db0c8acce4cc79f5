/*
 * Stand-in for the classroom SDK's document socket (outside code that no registry serves; its
 * server cannot be had): keeps the listener that the room's pushes (page turns, slide steps,
 * draws; see CCAtlasClient's server side) reach, and sends this client's page turns to the room
 * through CCAtlasClient. Called members only.
 */
package com.bokecc.sskt.base.socket;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.socket.listener.CCDocSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CCSocketManager {

    private static CCSocketManager instance;

    private CCDocSocketListener docSocketListener;

    public static synchronized CCSocketManager getInstance() {
        if (instance == null) {
            instance = new CCSocketManager();
        }
        return instance;
    }

    public void setDocSocketListener(CCDocSocketListener listener) {
        this.docSocketListener = listener;
    }

    /** The listener the room's pushes reach (the server side of the stand-in). */
    public CCDocSocketListener getDocSocketListener() {
        return docSocketListener;
    }

    /** Tells the room which page of a document this client shows. */
    public void socketdocPageChange(String docId, String fileName, int totalPage, String url, boolean useSDK,
                                    int page, int mode, int width, int height, String liveTime) {
        try {
            JSONObject value = new JSONObject().put("docid", docId).put("fileName", fileName)
                    .put("totalPage", totalPage).put("url", url).put("useSDK", useSDK).put("page", page)
                    .put("mode", mode).put("width", width).put("height", height).put("time", liveTime);
            CCAtlasClient.getInstance().sendDocMessage(
                    new JSONObject().put("action", "page_change").put("value", value).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
