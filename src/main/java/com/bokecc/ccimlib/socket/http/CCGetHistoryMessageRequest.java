/*
 * Wraps the history query for one room token; constructing it sends the request at once.
 */
package com.bokecc.ccimlib.socket.http;

/**
 * Asks the IM server for the messages of the token's room from startId to endId (an empty id
 * leaves that end open). The answer is passed on as it came.
 */
public class CCGetHistoryMessageRequest extends CCIMHttpRequest {

    public CCGetHistoryMessageRequest(String token, String startId, String endId, CCRequestCallback<String> callback) {
        // A null startId or endId goes out as an empty value, because the base class encodes null
        // as an empty string.
        super("/im/history", callback, "token", token, "startId", startId, "endId", endId);
    }
}
