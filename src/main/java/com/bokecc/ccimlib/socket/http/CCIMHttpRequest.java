/*
 * Builds a query URL from the server address, a path and name/value pairs, then fetches it on a
 * new thread named after the subclass. That worker opens the connection with ten-second timeouts
 * and reads the body as UTF-8 before it reports. The callback therefore always runs on the worker
 * thread, never on the caller's. serverUrl is static state read at construction, so setServerUrl
 * only affects requests built afterwards.
 */
package com.bokecc.ccimlib.socket.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A GET request to the IM server, sent on its own thread as soon as it is made. HTTP 200 hands the
 * body to onSuccess; another status gives onFailure(status, body), a network error
 * onFailure(-1, message).
 */
public abstract class CCIMHttpRequest {
    /** Address of the IM server's HTTP side; runs and tests point it at this machine. */
    private static String serverUrl = System.getProperty("ccim.server", "http://127.0.0.1:8090");

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    protected CCIMHttpRequest(String path, final CCRequestCallback<String> callback, String... params) {
        StringBuilder url = new StringBuilder(serverUrl).append(path);
        // Params are read as name/value pairs, and a trailing unpaired name is dropped; for
        // example, three params give one pair. Only values are URL-encoded; names are appended as
        // given.
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        final String requestUrl = url.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(requestUrl, callback);
            }
        }, getClass().getSimpleName()).start();
    }

    private static void execute(String url, CCRequestCallback<String> callback) {
        HttpURLConnection connection = null;
        int code;
        String body;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            code = connection.getResponseCode();
            // Status 400 and above reads the error stream, which may be null; read then returns an
            // empty body.
            body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException e) {
            callback.onFailure(-1, e.toString());
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This runs after the finally block has disconnected. Any status other than exactly 200,
        // including other 2xx or 3xx codes, goes to onFailure with its body.
        if (code == HttpURLConnection.HTTP_OK) {
            callback.onSuccess(body);
        } else {
            callback.onFailure(code, body);
        }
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
