/*
 * Builds the history URL from the configured server address and three encoded ids, hands it to
 * HttpGet, and maps the returned status onto the two-method callback. The request starts in the
 * constructor, so creating the object is the whole call.
 */
package com.bokecc.room.drag.core.request;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Asks the classroom server for the document history of a room's live: a GET sent on its own
 * thread as soon as the request is made. The answer reaches the callback on the main thread: the
 * body on HTTP 200, else onFailure(status, body), or onFailure(-1, message) on a network error.
 */
public class DocHistoryRequest {
    /** Address of the classroom server; runs and tests point it at this machine. */
    private static String serverUrl = System.getProperty("cc.room.server", "http://127.0.0.1:8391");

    /**
     * Affects only requests built afterwards, since each constructor fixes its URL at once.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public interface DocHistoryCallback<T> {
        void onSuccess(T result);

        void onFailure(int code, String msg);
    }

    public DocHistoryRequest(String roomId, String userId, String liveId, final DocHistoryCallback<String> callback) {
        // Each id is URL-encoded, and a null id becomes an empty value; for example a null liveId
        // ends the URL with liveid=.
        final String url = serverUrl + "/api/room/doc/history?roomid=" + encode(roomId)
                + "&userid=" + encode(userId) + "&liveid=" + encode(liveId);
        HttpGet.send(url, "DocHistoryRequest", new HttpGet.Answer() {
            @Override
            public void onAnswer(int status, String body) {
                if (status == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(body);
                } else {
                    // Statuses other than 200, such as 404, come here with the error body; network
                    // errors arrive as status -1.
                    callback.onFailure(status, body);
                }
            }
        });
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
