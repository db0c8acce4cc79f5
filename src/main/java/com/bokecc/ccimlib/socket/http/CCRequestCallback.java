/*
 * CCIMHttpRequest calls exactly one of these methods, once per request, from its worker thread.
 */
package com.bokecc.ccimlib.socket.http;

/**
 * Result of an IM request: the answer on success, or a code and message on failure.
 */
public interface CCRequestCallback<T> {
    void onSuccess(T response);

    void onFailure(int code, String msg);
}
