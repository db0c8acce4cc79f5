/*
 * Exposes one shared IM client that turns the base socket's hooks into CCSocketListener calls and
 * sends three kinds of messages. Each send wraps the caller's text in a JSON envelope built by
 * createInfo. It emits that envelope under the fixed event "default" and maps a false ack to its
 * own error code. Incoming messages go through setOnIMListener, which attaches a handler to each
 * newly built socket for the eventName given to initCCIM. History is requested over HTTP with the
 * stored token.
 */
package com.bokecc.ccimlib.socket;

import com.bokecc.ccimlib.socket.http.CCGetHistoryMessageRequest;
import com.bokecc.ccimlib.socket.http.CCIMACKCallback;
import com.bokecc.ccimlib.socket.http.CCIMCallback;
import com.bokecc.ccimlib.socket.http.CCRequestCallback;
import com.bokecc.ccimlib.socket.listener.CCSocketListener;
import io.socket.emitter.Emitter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCIMManager extends CCIMBaseSocket {

    private CCSocketListener socketListener;
    /**
     * All outgoing sends use this socket event. The eventName set by initCCIM travels inside the
     * payload instead, and it is also the event listened on for incoming messages.
     */
    private String EVENT_NAME = "default";

    /**
     * The holder class loads on the first call, so the single instance is created lazily and only
     * once.
     */
    public static CCIMManager getInstance() {
        return Instance.instance;
    }

    public void setSocketListener(CCSocketListener socketListener) {
        this.socketListener = socketListener;
    }

    @Override
    protected void bindInteractEvent() {

    }


    @Override
    protected void onConnect() {
        if (socketListener != null) {
            socketListener.onConnect();
        }
    }

    @Override
    protected void onReconnecting() {
        if (socketListener != null) {
            socketListener.onReconnecting();
        }
    }

    @Override
    protected void onReconnect() {
        if (socketListener != null) {
            socketListener.onReconnect();
        }
    }

    @Override
    protected void onDisconnect() {
        if (socketListener != null) {
            socketListener.onDisconnect();
        }
    }

    /**
     * Sends to the room with msgType 0 and no recipient list. A false ack fails with 40001. When
     * the socket is offline, neither callback runs.
     */
    public void sendRoomMsg(String data, final CCRequestCallback ccRequestCallback) {
        String msgId = "";
        int msgType = 0;
        String message = createInfo(msgId, msgType, getClassId(), null, eventName, data);
        emit(EVENT_NAME, new CCIMACKCallback<Boolean>() {
            @Override
            public void onResponse(Boolean ack) {
                if (ccRequestCallback != null) {
                    if (ack) {
                        ccRequestCallback.onSuccess(ack);
                    } else {
                        ccRequestCallback.onFailure(40001, "发送失败");
                    }
                }
            }
        }, message);
    }

    /**
     * Same envelope as sendRoomMsg, but addressed to userIdList. A false ack fails with 40002.
     */
    public void sendCustomCommand(List userIdList, String data, final CCRequestCallback ccRequestCallback) {
        String msgId = "";
        int msgType = 0;
        String message = createInfo(msgId, msgType, getClassId(), userIdList, eventName, data);
        emit(EVENT_NAME, new CCIMACKCallback<Boolean>() {
            @Override
            public void onResponse(Boolean ack) {
                if (ccRequestCallback != null) {
                    if (ack) {
                        ccRequestCallback.onSuccess(ack);
                    } else {
                        ccRequestCallback.onFailure(40002, "发送失败");
                    }
                }
            }
        }, message);
    }

    /**
     * Differs from sendCustomCommand only in msgType 1 and failure code 40003.
     */
    public void sendReliableMessage(List userIdList, String data, final CCRequestCallback ccRequestCallback) {
        String msgId = "";
        int msgType = 1;
        String message = createInfo(msgId, msgType, getClassId(), userIdList, eventName, data);
        emit(EVENT_NAME, new CCIMACKCallback<Boolean>() {
            @Override
            public void onResponse(Boolean ack) {
                if (ccRequestCallback != null) {
                    if (ack) {
                        ccRequestCallback.onSuccess(ack);
                    } else {
                        ccRequestCallback.onFailure(40003, "发送失败");
                    }
                }
            }
        }, message);
    }

    /**
     * liveId carries the room id. localTime is the current time in UTC to the millisecond, in the
     * pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. With org.json, put with a null value removes the key.
     * So a null recipient list, functionCode or actionList leaves that field out entirely.
     */
    private String createInfo(String msgId, int msgType, String classId, List toUserIdList, String eventName, String data) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(tz);
        Date date = new Date();
        try {

            jsonObject.put("msgId", msgId);
            jsonObject.put("functionCode", functionCode);

            jsonObject.put("actionList", actionList);
            jsonObject.put("liveId", classId);
            jsonObject.put("localTime", df.format(date));
            if (toUserIdList != null) {
                JSONArray userIds = new JSONArray();
                // Recipients are copied one by one, in list order, into a JSONArray.
                for (int i = 0; i < toUserIdList.size(); i++) {
                    userIds.put(toUserIdList.get(i));
                }
                jsonObject.put("toUserIdList", userIds);
            } else {
                jsonObject.put("toUserIdList", null);
            }
            jsonObject.put("eventName", eventName);
            jsonObject.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private static class Instance {
        private static CCIMManager instance = new CCIMManager();
    }

    /**
     * Must be called before initCCIM for the first socket to get the handler; after that it is
     * registered again on every rebuilt socket. Calling it again replaces the earlier
     * OnInitSuccess. The first argument of each incoming event is cast to String.
     */
    public void setOnIMListener(final CCIMCallback ccimCallback) {
        setOnInitSuccess(new OnInitSuccess() {
            @Override
            public void onSuccess() {
                mSocket.on(eventName, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        if (ccimCallback != null) {
                            ccimCallback.onResponse((String) args[0]);
                        }
                    }
                });
            }
        });
    }

    public void getHistoryMessage(final String startId, String endId, final CCRequestCallback ccRequestCallback) {
        // Uses the token stored by initCCIM or setToken. ccRequestCallback must not be null.
        CCGetHistoryMessageRequest historyRequest = new CCGetHistoryMessageRequest(getToken(), startId, endId, new CCRequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                ccRequestCallback.onSuccess(response);
            }

            @Override
            public void onFailure(int code, String msg) {
                ccRequestCallback.onFailure(code, msg);
            }
        });

    }

}
