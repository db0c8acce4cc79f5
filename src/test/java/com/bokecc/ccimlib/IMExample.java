/*
 * Runs a teacher client and a student client against a local IM server, step by step, from main.
 * Every callback and listener line is printed and queued, and each step waits in await for the
 * line it expects before going on. The teacher sends a room message, a custom command and a
 * reliable message, and the example waits for the student to receive each one. It then reads the
 * history, stops the master host, and checks that the teacher reconnects and can still send.
 */
package com.bokecc.ccimlib;

import com.bokecc.ccimlib.socket.CCIMManager;
import com.bokecc.ccimlib.socket.http.CCIMCallback;
import com.bokecc.ccimlib.socket.http.CCIMHttpRequest;
import com.bokecc.ccimlib.socket.http.CCRequestCallback;
import com.bokecc.ccimlib.socket.listener.CCSocketListener;
import com.bokecc.imserver.IMServer;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The README's IM example: a teacher and a student in one room, against the IM server stand-in. */
public class IMExample {
    /**
     * Filled from the client callback threads; await removes lines as it reads them, so each line
     * is matched once and the lines before it are dropped.
     */
    static final BlockingQueue<String> steps = new LinkedBlockingQueue<>();

    static CCRequestCallback print(final String what) {
        return new CCRequestCallback<Object>() {
            public void onSuccess(Object response) { say(what + " ok: " + response); }
            public void onFailure(int code, String msg) { say(what + " failed: " + code + " " + msg); }
        };
    }

    static void say(String line) {
        System.out.println(line);
        steps.add(line);
    }

    /**
     * Discards lines until one starts with prefix. Each poll waits up to 60 s, so it throws only
     * when no line at all arrives for a minute. Example: await("history") skips "student received:
     * ..." and returns on "history ok: ...".
     */
    static void await(String prefix) throws InterruptedException {
        for (String line; (line = steps.poll(60, TimeUnit.SECONDS)) != null; ) {
            if (line.startsWith(prefix)) return;
        }
        throw new IllegalStateException("no " + prefix);
    }

    public static void main(String[] args) throws Exception {
        // The room message text comes from the im.message system property and is "hello class" by
        // default.
        String text = System.getProperty("im.message", "hello class");
        IMServer server = new IMServer();
        server.start();
        // Points the lookup requests at the local server before any initCCIM runs.
        CCIMHttpRequest.setServerUrl(server.getHttpUrl());

        // The student is its own instance, while the teacher is the shared one from getInstance.
        CCIMManager student = new CCIMManager();
        student.setOnIMListener(new CCIMCallback() {
            public void onResponse(String msg) { say("student received: " + msg); }
        });
        student.initCCIM("room-token", "s1", "room1", "Student", "im", "CCImEvent", null, print("student init"));
        await("student init");

        CCIMManager teacher = CCIMManager.getInstance();
        teacher.setSocketListener(new CCSocketListener() {
            public void onConnect() { say("teacher connected"); }
            public void onReconnecting() { say("teacher reconnecting"); }
            public void onReconnect() { say("teacher reconnected"); }
            public void onDisconnect() { say("teacher disconnected"); }
        });
        teacher.initCCIM("room-token", "t1", "room1", "Teacher", "im", "CCImEvent", null, print("teacher init"));
        await("teacher connected");
        Thread.sleep(500);

        teacher.sendRoomMsg(text, print("sendRoomMsg"));
        await("student received");
        teacher.sendCustomCommand(Collections.singletonList("s1"), "raise hands", print("sendCustomCommand"));
        await("student received");
        teacher.sendReliableMessage(Collections.singletonList("s1"), "class over", print("sendReliableMessage"));
        await("student received");
        teacher.getHistoryMessage("", "", print("history"));
        await("history");

        say("master host stops");
        // After the master stops, the wait ends on the teacher's next onConnect, which is the
        // connection to another host; reconnecting lines are skipped.
        server.stopMaster();
        await("teacher connected");
        teacher.sendRoomMsg("still here", print("sendRoomMsg after failover"));
        await("sendRoomMsg after failover");

        teacher.release();
        student.release();
        server.stop();
        // Ends the JVM even if client threads are still running.
        System.exit(0);
    }
}
