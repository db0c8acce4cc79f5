/*
 * Keeps one Socket.IO connection for instant messaging. initCCIM fetches a master address and an
 * optional backup, builds a connection URL from the stored user and token, and initSocket opens a
 * fresh socket on that URL. bindBaseEvent sends the client's lifecycle events to overridable hooks
 * and counts failures. When the client gives up reconnecting, the code switches between the two
 * addresses and at last reports onDisconnect. Subclasses add their own listeners in
 * bindInteractEvent and send through emit. The counters, the URL list and the current socket are
 * shared state, changed from inside socket event callbacks.
 */
package com.bokecc.ccimlib.socket;

import android.net.Uri;
import android.util.Log;

import com.bokecc.ccimlib.socket.http.CCGetIMUrlRequest;
import com.bokecc.ccimlib.socket.http.CCIMACKCallback;
import com.bokecc.ccimlib.socket.http.CCRequestCallback;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CCIMBaseSocket {
    protected Socket mSocket;
    /**
     * Counts connect_error events on the current socket. It is reset when a new socket is built
     * and on the first connect.
     */
    private int mErrorCount = 0;
    /**
     * Counts reconnecting events. release resets it as well.
     */
    private int mReconnectCount = 0;
    /**
     * Given to the client as its retry limit, and used again as the threshold in the
     * reconnect_failed check.
     */
    private final int reconnectionAttempts = 5;
    private String classId = "";
    private String token = "";
    private String userId = "";
    private String userName = "";
    protected String eventName = "CCImEvent";
    protected String functionCode = null;
    protected JSONArray actionList = null;

    /**
     * Holds at most two https addresses: index 0 is the first one received, index 1 the backup
     * when both were sent. urlType is the index in use.
     */
    private List<String> urlList = new ArrayList<>();
    private int urlType = 0;
    /**
     * Counts address switches since the last first-connect. At 4, retrying stops.
     */
    private int connectNumber = 0;


    /**
     * 初始化
     *
     * @param code         token
     * @param classId      房间ID
     * @param userId       用户Id
     * @param userName     用户名
     * @param functionCode 业务ID
     */
    public void initCCIM(final String code, final String userId, final String classId, final String userName, final String functionCode, String eventName, JSONArray actionList, final CCRequestCallback ccRequestCallback) {
        // A null token or user id makes the call do nothing: no request is built and
        // ccRequestCallback is never called.
        if (code == null || userId == null) {
            return;
        }
        this.classId = classId;
        this.token = code;
        this.userId = userId;
        this.userName = userName;
        this.functionCode = functionCode;
        this.eventName = eventName;
        this.actionList = actionList;
        CCGetIMUrlRequest ccGetIMUrlRequest = new CCGetIMUrlRequest(token, new CCRequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Clearing first means a repeated initCCIM replaces the addresses instead of
                    // adding to them.
                    urlList.clear();
                    if (jsonObject.has("master")) {
                        String masterUrl = "https://" + jsonObject.getString("master");
                        urlList.add(masterUrl);
                    }
                    if (jsonObject.has("backup")) {
                        String backupUrl = "https://" + jsonObject.getString("backup");
                        urlList.add(backupUrl);
                    }
                    // Each successful fetch starts again at index 0. That is the master, or the
                    // backup when the master was absent, since the backup then sits at index 0.
                    urlType = 0;
                    String localUrl = getUrl(urlList.get(urlType), userId, code, userName);
                    initSocket(localUrl);
                    // initSocket leaves mSocket null when the URL is invalid.
                    if (mSocket == null) {
                        ccRequestCallback.onFailure(-1, "invalid url: " + localUrl);
                        return;
                    }
                    ccRequestCallback.onSuccess(true);
                } catch (Exception e) {
                    // JSON errors, and an answer with neither address, reach the caller as a failure.
                    ccRequestCallback.onFailure(-1, e.toString());
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                ccRequestCallback.onFailure(code, msg);
            }
        });
    }

    protected void initSocket(String url) {
        try {
            // Disconnecting and unbinding the previous socket stops its listeners from changing
            // the shared counters. It also leaves mSocket null, which is what remains if IO.socket
            // throws.
            release();
            IO.Options options = new IO.Options();
            // forceNew stops the client from reusing a cached manager for the same host, so each
            // rebuild really opens a new connection.
            options.forceNew = true;
            options.reconnection = true;
            options.reconnectionAttempts = reconnectionAttempts;
            // Retry delays start at 1 s and grow to at most 10 s. After 5 failed attempts the
            // client fires reconnect_failed.
            options.reconnectionDelay = 1000;
            options.reconnectionDelayMax = 10000;
            mSocket = IO.socket(url, options);
            mSocket.connect();
            bindBaseEvent();
            bindInteractEvent();
            // Counters start again for the new socket, so the reconnect_failed check counts only
            // this socket's attempts.
            mErrorCount = 0;
            mReconnectCount = 0;
            // Runs after every socket is built, including rebuilds after reconnect_failed, so
            // listeners added here reach each new socket.
            if (onInitSuccess != null) {
                onInitSuccess.onSuccess();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    protected abstract void bindInteractEvent();

    private void bindBaseEvent() {
        //连接
        mSocket.once("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mReconnectCount = 0;
                mErrorCount = 0;
                connectNumber = 0;
                onConnect();
            }
        });
        //断开连接
        mSocket.on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        //连接超时
        mSocket.on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                onConnectTimeout();
            }
        });

        //连接失败
        mSocket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                onConnectError();
                mErrorCount++;
            }
        });
        //尝试重连
        mSocket.on("reconnecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                onReconnecting();
                mReconnectCount++;
            }
        });
        //重连成功
        mSocket.on("reconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                onReconnect();
            }
        });
        //重连错误
        mSocket.on("reconnect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                onReconnectError();
            }
        });

        //重连失败
        mSocket.on("reconnect_failed", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Fires once the client has used up its own 5 retries. That is when the URL is
                // switched 0↔1 and a fresh socket is built. If only one URL was received, that one
                // is dialled again.
                if (mReconnectCount >= reconnectionAttempts || mErrorCount >= reconnectionAttempts) {
                    mReconnectCount = 0;
                    connectNumber++;
                    if (urlType == 0 && urlList.size() > 1) {
                        urlType = 1;
                    } else if (urlType == 1) {
                        urlType = 0;
                    }
                    initSocket(getUrl(urlList.get(urlType), userId, token, userName));
                }
                // After 4 switches with no connect between them (master, backup, master, backup) it
                // stops retrying. It releases the socket and reports onDisconnect, then starts the
                // count again from zero.
                if (connectNumber >= 4) {
                    // On the fourth switch, the socket just built above is released at once, and
                    // nothing here builds another.
                    release();
                    onDisconnect();
                    connectNumber = 0;
                }
            }
        });
    }

    protected void onConnectError() {
    }

    protected void onReconnectError() {
    }

    protected void onConnectTimeout() {
    }

    /**
     * Sends only while the current socket is connected. Otherwise the message is logged and
     * dropped, and ccimackCallback is never called. The ack is read as a JSON string in its first
     * argument. A success field gives the result, a missing one gives false, and unparseable JSON
     * calls nothing.
     */
    protected void emit(String eventName, final CCIMACKCallback ccimackCallback, Object... args) {
        if (this.mSocket != null && this.mSocket.connected()) {
            this.mSocket.emit(eventName, args, new Ack() {
                public void call(Object... args) {
                    if (ccimackCallback != null) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) args[0]);
                            if (jsonObject.has("success")) {
                                boolean success = jsonObject.getBoolean("success");
                                ccimackCallback.onResponse(success);
                            } else {
                                ccimackCallback.onResponse(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Log.d("--socket--", "pusher offline please wait...");
        }

    }

    /**
     * socket连接成功的回调
     */
    protected abstract void onConnect();

    /**
     * 断开连接的回调
     */
    protected abstract void onDisconnect();

    /**
     * socket正在重连中的回调
     */
    protected abstract void onReconnecting();

    /**
     * socket重连成功的回调
     */
    protected abstract void onReconnect();

    public void setClassId(String roomId) {
        this.classId = roomId;
    }

    public String getClassId() {
        return classId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Called by initSocket after each socket is built. Only one can be held, and a later
     * setOnInitSuccess replaces it.
     */
    public interface OnInitSuccess {
        public void onSuccess();
    }

    private OnInitSuccess onInitSuccess;

    public void setOnInitSuccess(OnInitSuccess onInitSuccess) {
        this.onInitSuccess = onInitSuccess;
    }

    enum ClientType {
        ANDROID("ANDROID"),
        IOS("IOS"),
        WEB("WEB");

        public final String value;

        ClientType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * The values are percent-encoded. The enum prints its name, so clientType=ANDROID.
     */
    private String getUrl(String serverUrl, String userId, String token, String userName) {
        // Example: a userId of "a b" appears in the query as userId=a%20b.
        return serverUrl + "/?userId=" + Uri.encode(userId) + "&token=" + Uri.encode(token) + "&userName=" + Uri.encode(userName) + "&clientVersion=0.1.4" + "&clientType=" + ClientType.ANDROID;
    }

    /**
     * Also works when there is no socket. off() removes every listener, including those added by
     * subclasses and setOnIMListener. Only mReconnectCount is reset; mErrorCount and connectNumber
     * keep their values.
     */
    public void release() {
        if (mSocket != null) {
            mSocket.disconnect();
        }
        if (mSocket != null) {
            mSocket.off();
        }
        mSocket = null;
        mReconnectCount = 0;
    }

}
