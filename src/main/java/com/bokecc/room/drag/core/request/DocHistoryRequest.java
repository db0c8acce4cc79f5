package com.bokecc.room.drag.core.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the classroom server for the document history of a room's live: a GET sent on its own
 * thread as soon as the request is made. The answer reaches the callback on the main thread: the
 * body on HTTP 200, else onFailure(status, body), or onFailure(-1, message) on a network error.
 */
public class DocHistoryRequest {
    /** Address of the classroom server; runs and tests point it at this machine. */
    private static String serverUrl = System.getProperty("cc.room.server", "http://127.0.0.1:8391");

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public interface DocHistoryCallback<T> {
        void onSuccess(T result);

        void onFailure(int code, String msg);
    }

    public DocHistoryRequest(String roomId, String userId, String liveId, final DocHistoryCallback<String> callback) {
        final String url = serverUrl + "/api/room/doc/history?roomid=" + encode(roomId)
                + "&userid=" + encode(userId) + "&liveid=" + encode(liveId);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    code = connection.getResponseCode();
                    body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                } catch (IOException e) {
                    code = -1;
                    body = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final int status = code;
                final String result = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status == HttpURLConnection.HTTP_OK) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(status, result);
                        }
                    }
                });
            }
        }, "DocHistoryRequest").start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
