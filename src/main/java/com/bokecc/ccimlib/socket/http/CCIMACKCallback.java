/*
 * Generic callback that receives one acknowledgement value for each emitted message.
 */
package com.bokecc.ccimlib.socket.http;

/**
 * The server's acknowledgement of one emitted message.
 */
public interface CCIMACKCallback<T> {
    void onResponse(T ack);
}
