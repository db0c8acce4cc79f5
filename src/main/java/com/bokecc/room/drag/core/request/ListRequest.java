package com.bokecc.room.drag.core.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bokecc.room.drag.model.CommonListJson;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the library server for one page of a list: a GET of the url's path with the params, sent on
 * its own thread as soon as the request is made. The answer reaches the callback on the main
 * thread: on HTTP 200 a CommonListJson whose docs are read as listType, else onFailure(status,
 * body), or onFailure(-1, message) on a network error or an answer that cannot be read.
 */
public class ListRequest {
    /** Address of the library server, which takes the place of the url's own; runs and tests point it at this machine. */
    private static String serverUrl = System.getProperty("cc.doclib.server", "http://127.0.0.1:8392");

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public ListRequest(Context context, int page, String url, HashMap<String, Object> params, final Type listType,
                       final CCRequestCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final StringBuilder address = new StringBuilder(serverUrl);
        try {
            address.append(new URL(url).getPath());
            char separator = '?';
            for (Map.Entry<String, Object> param : params.entrySet()) {
                address.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(url, e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                CommonListJson json = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address.toString()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    code = connection.getResponseCode();
                    body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    if (code == HttpURLConnection.HTTP_OK) {
                        Type item = ((ParameterizedType) listType).getActualTypeArguments()[0];
                        json = new Gson().fromJson(body, TypeToken.getParameterized(CommonListJson.class, item).getType());
                    }
                } catch (IOException | RuntimeException e) {
                    code = -1;
                    body = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final int status = code;
                final String result = body;
                final CommonListJson answer = json;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status == HttpURLConnection.HTTP_OK) {
                            callback.onSuccess(answer);
                        } else {
                            callback.onFailure(status, result);
                        }
                    }
                });
            }
        }, "ListRequest").start();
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
}
