/*
 * Wraps the socket-host lookup. Like every CCIMHttpRequest, the GET starts on its own thread as
 * soon as the object is constructed.
 */
package com.bokecc.ccimlib.socket.http;

/**
 * Asks the IM server for the socket hosts of this token. The answer is a JSON object with
 * "master" and "backup" (host[:port], without scheme).
 */
public class CCGetIMUrlRequest extends CCIMHttpRequest {

    public CCGetIMUrlRequest(String token, CCRequestCallback<String> callback) {
        super("/im/url", callback, "token", token);
    }
}
