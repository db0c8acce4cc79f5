/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.callback.CCAtlasCallBack (outside code
 * that no registry serves): the answer of the classroom server to one call.
 */
package com.bokecc.sskt.base.callback;

public interface CCAtlasCallBack<T> {

    void onSuccess(T t);

    void onFailure(int errCode, String errMsg);
}
