/* Stand-in for the IM server, which cannot be had: see the class comment below. */
package com.bokecc.imserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IM server, which cannot be had: runs on this machine (loopback) for runs and
 * tests.
 * <ul>
 * <li>HTTP {@code GET /im/url?token=} answers {"master":"localhost:P1","backup":"localhost:P2"};
 * {@code GET /im/history?token=&startId=&endId=} answers {"success":true,"data":[messages]} of
 * the token's room whose msgId lies between the two ids (an empty id leaves that end open).
 * A missing token is refused with 401.</li>
 * <li>Two socket.io hosts (master and backup) over TLS, with the certificate of {@link RunCertificate}.
 * A socket joins the room of the token in its query. A "default" message (a JSON string with
 * eventName and data) gets a msgId, the sender's userId, is kept for the history and handed to the
 * other sockets of the room (only those in toUserIdList when the message has one) under its
 * eventName; the ack is {"success":true}. A message that is no JSON or lacks eventName or data is
 * acked {"success":false} and dropped.</li>
 * </ul>
 */
public class IMServer {
    private HttpServer http;
    private SocketIOServer master;
    private SocketIOServer backup;
    private int masterPort;
    private int backupPort;
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<String> rooms = new ArrayList<>();

    public void start() throws Exception {
        masterPort = freePort();
        backupPort = freePort();
        master = socketHost(masterPort);
        backup = socketHost(backupPort);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/im/url", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                if (isEmpty(query.get("token"))) {
                    answer(exchange, 401, "{\"success\":false,\"msg\":\"token required\"}");
                    return;
                }
                answer(exchange, 200, "{\"master\":\"localhost:" + masterPort + "\",\"backup\":\"localhost:" + backupPort + "\"}");
            }
        });
        http.createContext("/im/history", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                String token = query.get("token");
                if (isEmpty(token)) {
                    answer(exchange, 401, "{\"success\":false,\"msg\":\"token required\"}");
                    return;
                }
                answer(exchange, 200, history(token, query.get("startId"), query.get("endId")));
            }
        });
        http.start();
    }

    /** Base address of the HTTP side, for CCIMHttpRequest.setServerUrl. */
    public String getHttpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The master host goes away; clients have to fail over to the backup. */
    public void stopMaster() {
        master.stop();
    }

    /** Stops the HTTP side and both hosts (the two hosts shut down side by side). */
    public void stop() throws InterruptedException {
        http.stop(0);
        Thread masterStop = new Thread(new Runnable() {
            @Override
            public void run() {
                master.stop();
            }
        });
        masterStop.start();
        backup.stop();
        masterStop.join();
    }

    private SocketIOServer socketHost(int port) throws Exception {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setSSLProtocol("TLSv1.2");
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(new ByteArrayInputStream(RunCertificate.keyStore()));
        config.setKeyStorePassword(RunCertificate.PASSWORD);
        SocketIOServer server = new SocketIOServer(config);
        server.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                client.joinRoom(client.getHandshakeData().getSingleUrlParam("token"));
            }
        });
        server.addEventListener("default", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ack) {
                boolean kept = receive(client, data);
                if (ack.isAckRequested()) {
                    ack.sendAckData("{\"success\":" + kept + "}");
                }
            }
        });
        server.start();
        return server;
    }

    private boolean receive(SocketIOClient sender, String data) {
        JSONObject message;
        try {
            message = new JSONObject(data);
            if (!message.has("eventName") || !message.has("data")) {
                return false;
            }
            String room = sender.getHandshakeData().getSingleUrlParam("token");
            synchronized (messages) {
                message.put("msgId", String.valueOf(messages.size() + 1));
                message.put("userId", sender.getHandshakeData().getSingleUrlParam("userId"));
                messages.add(message);
                rooms.add(room);
            }
            JSONArray to = message.optJSONArray("toUserIdList");
            String text = message.toString();
            for (SocketIOServer host : new SocketIOServer[]{master, backup}) {
                for (SocketIOClient client : host.getRoomOperations(room).getClients()) {
                    String userId = client.getHandshakeData().getSingleUrlParam("userId");
                    if (client != sender && (to == null || contains(to, userId))) {
                        client.sendEvent(message.getString("eventName"), text);
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private String history(String room, String startId, String endId) {
        long from = isEmpty(startId) ? Long.MIN_VALUE : Long.parseLong(startId);
        long to = isEmpty(endId) ? Long.MAX_VALUE : Long.parseLong(endId);
        JSONArray data = new JSONArray();
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                long id = i + 1;
                if (room.equals(rooms.get(i)) && id >= from && id <= to) {
                    data.put(messages.get(i));
                }
            }
        }
        return "{\"success\":true,\"data\":" + data + "}";
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }
}
