/*
 * Stand-in for the document library's server (the list addresses of DocLibDocFragment and
 * DocLibVideoFragment; that server cannot be had). It serves the two lists on this machine
 * (127.0.0.1, a free port), one page at a time, from the items it is given per room: a GET of
 * the list's path with room_id, page (from 1) and lines (items a page) answers
 * {"docs":[...],"current":page,"pages":n}; no room_id answers 400.
 */
package com.bokecc.doclibserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DocLibServer {
    public static final String DOCS_PATH = "/api/v1/serve/doc/auth/list";
    public static final String VIDEOS_PATH = "/api/v1/serve/video/onrelated";

    private final HttpServer server;
    /** Items of each list by room: path + " " + room id. */
    private final Map<String, JSONArray> lists = new ConcurrentHashMap<>();

    public DocLibServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        };
        server.createContext(DOCS_PATH, handler);
        server.createContext(VIDEOS_PATH, handler);
        server.start();
    }

    /** The address to point the library's requests at. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The room's documents, in the order they are served. */
    public void setDocs(String roomId, JSONArray docs) {
        lists.put(DOCS_PATH + " " + roomId, docs);
    }

    /** The room's videos and audios, in the order they are served. */
    public void setVideos(String roomId, JSONArray videos) {
        lists.put(VIDEOS_PATH + " " + roomId, videos);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        String roomId = query.get("room_id");
        if (roomId == null || roomId.isEmpty()) {
            status = 400;
            body = "room_id missing";
        } else {
            JSONArray items = lists.get(exchange.getHttpContext().getPath() + " " + roomId);
            body = page(items == null ? new JSONArray() : items, number(query.get("page"), 1),
                    number(query.get("lines"), 50));
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String page(JSONArray items, int page, int lines) {
        try {
            JSONArray docs = new JSONArray();
            for (int i = (page - 1) * lines; i >= 0 && i < items.length() && i < page * lines; i++) {
                docs.put(items.get(i));
            }
            return new JSONObject().put("docs", docs).put("current", page)
                    .put("pages", (items.length() + lines - 1) / lines).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(String value, int defaultValue) {
        try {
            return value == null ? defaultValue : Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
