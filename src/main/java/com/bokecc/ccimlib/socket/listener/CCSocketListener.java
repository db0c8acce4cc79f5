/*
 * Listener for changes in the IM socket's life cycle, with one callback per connection state.
 */
package com.bokecc.ccimlib.socket.listener;

/**
 * Connection states of the IM socket.
 */
public interface CCSocketListener {
    void onConnect();

    void onReconnecting();

    void onReconnect();

    void onDisconnect();
}
