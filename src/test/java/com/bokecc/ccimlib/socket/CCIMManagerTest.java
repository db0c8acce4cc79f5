/*
 * Tests the IM client end to end against a local IM server, under Robolectric so that the Android
 * classes it uses run on the JVM. setUp starts a fresh server, points lookups at it, and puts a
 * listener on the shared instance that turns connection events into words in events. Tests read
 * those words and the callback results from blocking queues with timeouts, so a missing event
 * shows up as null rather than a hang. tearDown releases the shared instance and stops the server,
 * so the next test starts cold.
 */
package com.bokecc.ccimlib.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bokecc.ccimlib.socket.http.CCIMCallback;
import com.bokecc.ccimlib.socket.http.CCIMHttpRequest;
import com.bokecc.ccimlib.socket.http.CCRequestCallback;
import com.bokecc.ccimlib.socket.listener.CCSocketListener;
import com.bokecc.imserver.IMServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.socket.client.Socket;
import io.socket.thread.EventThread;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IM client against the IM server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CCIMManagerTest {
    private IMServer server;
    /**
     * Listener words in arrival order: connect, reconnecting, reconnect or disconnect.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private CCIMManager teacher;

    @Before
    public void setUp() throws Exception {
        server = new IMServer();
        server.start();
        CCIMHttpRequest.setServerUrl(server.getHttpUrl());
        // Every test reuses this shared instance; its listener is replaced here, and tearDown
        // releases it.
        teacher = CCIMManager.getInstance();
        teacher.setSocketListener(new CCSocketListener() {
            public void onConnect() { events.add("connect"); }
            public void onReconnecting() { events.add("reconnecting"); }
            public void onReconnect() { events.add("reconnect"); }
            public void onDisconnect() { events.add("disconnect"); }
        });
    }

    @After
    public void tearDown() throws Exception {
        teacher.release();
        server.stop();
    }

    /** Records each callback as "ok:value" or "fail:code". */
    private static CCRequestCallback record(final BlockingQueue<String> into) {
        return new CCRequestCallback<Object>() {
            // The response's string form follows "ok:", so tests strip it with substring(3) before
            // parsing the JSON.
            public void onSuccess(Object response) { into.add("ok:" + response); }
            public void onFailure(int code, String msg) { into.add("fail:" + code); }
        };
    }

    private static String next(BlockingQueue<String> queue, int seconds) throws InterruptedException {
        // Returns null when nothing arrives in time, and the asserts then report that.
        return queue.poll(seconds, TimeUnit.SECONDS);
    }

    /**
     * Waits only for the init callback; the socket's onConnect lands in events separately, and
     * callers check it there.
     */
    private void connect(CCIMManager manager, String token, String userId, String eventName) throws Exception {
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        manager.initCCIM(token, userId, "room1", "name-" + userId, "im", eventName, null, record(result));
        assertEquals("ok:true", next(result, 10));
    }

    @Test
    public void initCCIMLooksUpHostsConnectsAndReportsIt() throws Exception {
        connect(teacher, "t1", "u1", "CCImEvent");
        assertEquals("connect", next(events, 10));
        // a second init (another server, other hosts) connects to the new hosts
        IMServer other = new IMServer();
        other.start();
        try {
            CCIMHttpRequest.setServerUrl(other.getHttpUrl());
            connect(teacher, "t1", "u1", "CCImEvent");
            assertEquals("connect", next(events, 10));
        } finally {
            other.stop();
        }
    }

    @Test
    public void lookupFailureReachesTheCallback() throws Exception {
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        // An empty token is refused by the lookup, and the server's 401 reaches onFailure as the
        // code.
        teacher.initCCIM("", "u1", "room1", "n", "im", "CCImEvent", null, record(result));
        assertEquals("fail:401", next(result, 10));
    }

    @Test
    public void oddAnswersFailAndASingleHostIsDialledAgain() throws Exception {
        // A one-slot array, so the handler, an inner class, reads whatever answer the loop set
        // last.
        final String[] answer = new String[1];
        // Port 0 takes any free port; the lookup URL is built from the port actually bound.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/im/url", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = answer[0].getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        http.start();
        try {
            CCIMHttpRequest.setServerUrl("http://127.0.0.1:" + http.getAddress().getPort());
            BlockingQueue<String> result = new LinkedBlockingQueue<>();
            // Text that is not JSON, JSON without master, and a master that is not host:port all
            // end in code -1. The bad answer is the assert message, so a failure names it.
            for (String bad : new String[]{"no json", "{}", "{\"master\":\"bad host\"}"}) {
                answer[0] = bad;
                teacher.initCCIM("t9", "u1", "room1", "n", "im", "CCImEvent", null, record(result));
                assertEquals(bad, "fail:-1", next(result, 10));
            }
            // A master pointing at this HTTP server is enough for the lookup; only the init
            // callback is checked here, not a connect event.
            answer[0] = "{\"master\":\"127.0.0.1:" + http.getAddress().getPort() + "\"}";
            connect(teacher, "t9", "u1", "CCImEvent");
            // Kept to tell whether reconnect_failed produced a new socket.
            final Socket first = teacher.mSocket;
            final BlockingQueue<Boolean> redialled = new LinkedBlockingQueue<>();
            // Runs on the socket client's event thread, where its events are handled: five
            // reconnecting events, then reconnect_failed. With a single host the manager must dial
            // it again, which leaves a different, non-null mSocket.
            EventThread.exec(new Runnable() {
                public void run() {
                    for (int i = 0; i < 5; i++) {
                        teacher.mSocket.emit("reconnecting");
                    }
                    teacher.mSocket.emit("reconnect_failed");
                    redialled.add(teacher.mSocket != null && teacher.mSocket != first);
                }
            });
            assertEquals(Boolean.TRUE, redialled.poll(10, TimeUnit.SECONDS));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void spacesAndDelimitersInValuesReachTheServerAsGiven() throws Exception {
        // The token and the user id hold a space, &, = and ü; the history entry's userId shows
        // they reached the server neither altered nor split.
        connect(teacher, "t 8&x=\u00fc", "u 1&\u00fc", "CCImEvent");
        assertEquals("connect", next(events, 10));
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        teacher.sendRoomMsg("hi", record(result));
        assertEquals("ok:true", next(result, 10));
        teacher.getHistoryMessage("", "", record(result));
        // Strips "ok:" and reads the first kept message.
        JSONObject msg = new JSONObject(next(result, 10).substring(3)).getJSONArray("data").getJSONObject(0);
        assertEquals("u 1&\u00fc", msg.getString("userId"));
    }

    @Test
    public void eachSendIsAcked() throws Exception {
        connect(teacher, "t2", "u1", "CCImEvent");
        assertEquals("connect", next(events, 10));
        // All three acks go to one queue, and each must be true, whatever order they arrive in.
        BlockingQueue<String> acks = new LinkedBlockingQueue<>();
        teacher.sendRoomMsg("hello", record(acks));
        teacher.sendCustomCommand(Arrays.asList("u2"), "cmd", record(acks));
        teacher.sendReliableMessage(Arrays.asList("u2"), "sure", record(acks));
        for (int i = 0; i < 3; i++) {
            assertEquals("ok:true", next(acks, 10));
        }
    }

    @Test
    public void refusedSendsReportTheirOwnErrorCode() throws Exception {
        connect(teacher, "t3", "u1", "CCImEvent");
        assertEquals("connect", next(events, 10));
        BlockingQueue<String> acks = new LinkedBlockingQueue<>();
        // no data: the server acks {"success":false}
        teacher.sendRoomMsg(null, record(acks));
        // Each send method has its own code: 40001 for the room message, 40002 for the custom
        // command, 40003 for the reliable message.
        assertEquals("fail:40001", next(acks, 10));
        teacher.sendCustomCommand(Arrays.asList("u2"), null, record(acks));
        assertEquals("fail:40002", next(acks, 10));
        teacher.sendReliableMessage(Arrays.asList("u2"), null, record(acks));
        assertEquals("fail:40003", next(acks, 10));
    }

    @Test
    public void anotherClientsMessageArrivesRaw() throws Exception {
        CCIMManager student = new CCIMManager();
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        student.setOnIMListener(new CCIMCallback() {
            public void onResponse(String msg) { received.add(msg); }
        });
        student.setSocketListener(new CCSocketListener() {
            public void onConnect() { events.add("student"); }
            public void onReconnecting() { }
            public void onReconnect() { }
            public void onDisconnect() { }
        });
        try {
            // Both clients join with the event name "chat". The student connects first, so it is
            // in the room when the teacher sends.
            connect(student, "t4", "u2", "chat");
            assertEquals("student", next(events, 10));
            connect(teacher, "t4", "u1", "chat");
            assertEquals("connect", next(events, 10));
            // Sent to u3 only, and sent before the room message: if it reached u2 it would arrive
            // first and fail the "hi all" check. Null callbacks are allowed.
            teacher.sendCustomCommand(Arrays.asList("u3"), "not for u2", null);
            teacher.sendRoomMsg("hi all", null);
            // The student gets the message as raw JSON, with the text in data and the sender's
            // userId and liveId.
            JSONObject msg = new JSONObject(next(received, 10));
            assertEquals("hi all", msg.getString("data"));
            assertEquals("u1", msg.getString("userId"));
            assertEquals("room1", msg.getString("liveId"));
            // Nothing else arrives within 1 s, so the command for u3 never reached u2.
            assertNull(next(received, 1));
        } finally {
            student.release();
        }
    }

    @Test
    public void historyReturnsTheKeptMessages() throws Exception {
        connect(teacher, "t5", "u1", "CCImEvent");
        assertEquals("connect", next(events, 10));
        BlockingQueue<String> acks = new LinkedBlockingQueue<>();
        teacher.sendRoomMsg("first", record(acks));
        teacher.sendRoomMsg("second", record(acks));
        teacher.sendRoomMsg("third", record(acks));
        for (int i = 0; i < 3; i++) {
            assertEquals("ok:true", next(acks, 10));
        }
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        // With "2" the answer holds the last two of the three messages, oldest first.
        teacher.getHistoryMessage("2", "", record(result));
        JSONArray data = new JSONObject(next(result, 10).substring(3)).getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("second", data.getJSONObject(0).getString("data"));
        assertEquals("third", data.getJSONObject(1).getString("data"));
    }

    @Test
    public void masterGoneMovesToBackup() throws Exception {
        connect(teacher, "t6", "u1", "CCImEvent");
        assertEquals("connect", next(events, 10));
        server.stopMaster();
        String event;
        // Skips any number of reconnecting events, waiting up to 60 s for each; the next event
        // must then be the connect to the backup host.
        do {
            event = next(events, 60);
        } while ("reconnecting".equals(event));
        assertEquals("connect", event);
        BlockingQueue<String> acks = new LinkedBlockingQueue<>();
        teacher.sendRoomMsg("via backup", record(acks));
        assertEquals("ok:true", next(acks, 10));
    }

    @Test
    public void givesUpAfterFourSwitches() throws Exception {
        connect(teacher, "t7", "u1", "CCImEvent");
        assertEquals("connect", next(events, 10));
        // With the whole server stopped there is no host left to reach, so every switch fails.
        server.stop();
        // plays the socket.io client's part: its 5 retries, then reconnect_failed, four times
        EventThread.exec(new Runnable() {
            public void run() {
                // Each round is one host switch, made after reconnect_failed; the manager gives up
                // after the fourth.
                for (int round = 0; round < 4; round++) {
                    for (int i = 0; i < 5; i++) {
                        teacher.mSocket.emit("reconnecting");
                    }
                    teacher.mSocket.emit("reconnect_failed");
                }
            }
        });
        String event;
        // Only reconnecting may come before disconnect; a connect or reconnect fails the assert.
        do {
            event = next(events, 10);
        } while ("reconnecting".equals(event));
        assertEquals("disconnect", event);
        // Giving up also drops the socket.
        assertNull(teacher.mSocket);
    }
}
