/*
 * Single-method listener that receives each incoming IM message as a raw string.
 */
package com.bokecc.ccimlib.socket.http;

/**
 * A message received on the IM event, as the raw string the server sent.
 */
public interface CCIMCallback {
    void onResponse(String msg);
}
