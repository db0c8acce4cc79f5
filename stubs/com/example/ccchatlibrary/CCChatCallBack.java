/*
 * Stand-in for the chat SDK's com.example.ccchatlibrary.CCChatCallBack (outside code that no
 * registry serves): the answer to a chat or room request.
 */
package com.example.ccchatlibrary;

public interface CCChatCallBack<T> {

    void onSuccess(T result);

    void onFailure(String msg);
}
