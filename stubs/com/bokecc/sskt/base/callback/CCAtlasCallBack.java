/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.callback.CCAtlasCallBack (outside code
 * that no registry serves): the answer to a request made to the classroom server.
 */
package com.bokecc.sskt.base.callback;

public interface CCAtlasCallBack<T> {

    void onSuccess(T result);

    void onFailure(int errorCode, String errorMsg);
}
