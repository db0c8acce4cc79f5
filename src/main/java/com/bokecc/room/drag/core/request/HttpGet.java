/*
 * Runs one blocking HttpURLConnection GET on a new named thread, reads the whole response as UTF-8
 * text, and posts the status and body back through a main-looper Handler. DocHistoryRequest and
 * ListRequest share it, and each supplies its own Answer to interpret the result. No state is kept
 * between calls: each send makes its own thread and connection.
 */
package com.bokecc.room.drag.core.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET sent on its own thread as soon as it is made, for the room's requests. The status and body
 * reach the answer on the main thread, or -1 and the message on a network error.
 */
final class HttpGet {

    interface Answer {
        void onAnswer(int status, String body);
    }

    static void send(final String url, String threadName, final Answer answer) {
        // Bound to the main looper, whatever thread calls send, so the answer always runs on the
        // main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Both the connect and the read give up after 10 s with an IOException, which
                    // becomes status -1.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    code = connection.getResponseCode();
                    // Statuses of 400 and above carry their body on the error stream, because
                    // getInputStream throws for them.
                    body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                } catch (IOException e) {
                    code = -1;
                    body = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Copied into final locals so the posted Runnable can capture them.
                final int status = code;
                final String result = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(status, result);
                    }
                });
            }
        }, threadName).start();
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no error body, and that reads as an empty
        // string.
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
}
