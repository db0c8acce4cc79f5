/*
 * Rebuilds the address from the configured server plus only the path of the given url, adds the
 * params as an encoded query, and sends it through HttpGet. On HTTP 200, Gson parses the body into
 * a CommonListJson typed with the element type of listType before onSuccess. Building the URL
 * happens on the caller's thread, and only the GET and parsing are deferred.
 */
package com.bokecc.room.drag.core.request;

import android.content.Context;

import com.bokecc.room.drag.model.CommonListJson;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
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
        final StringBuilder address = new StringBuilder(serverUrl);
        try {
            address.append(new URL(url).getPath());
            // The first param gets ? and each later one &, so {page=1, size=10} gives
            // ?page=1&size=10 or the reverse, because HashMap order is not fixed.
            char separator = '?';
            for (Map.Entry<String, Object> param : params.entrySet()) {
                address.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (IOException e) {
            // A malformed url throws from the constructor before any thread starts, since
            // MalformedURLException is an IOException.
            throw new IllegalArgumentException(url, e);
        }
        HttpGet.send(address.toString(), "ListRequest", new HttpGet.Answer() {
            @Override
            public void onAnswer(int status, String body) {
                if (status != HttpURLConnection.HTTP_OK) {
                    callback.onFailure(status, body);
                    return;
                }
                CommonListJson answer;
                try {
                    // listType must be a ParameterizedType such as List<DocLibDocBean>, whose
                    // first argument becomes the element type of docs; a plain Class throws
                    // ClassCastException, which is caught below.
                    Type item = ((ParameterizedType) listType).getActualTypeArguments()[0];
                    answer = new Gson().fromJson(body, TypeToken.getParameterized(CommonListJson.class, item).getType());
                } catch (RuntimeException e) {
                    callback.onFailure(-1, e.toString());
                    return;
                }
                callback.onSuccess(answer);
            }
        });
    }
}
