/*
 * Stand-in for the classroom SDK's answer to an HTTP request (outside code that no registry
 * serves). Called members only.
 */
package com.bokecc.sskt.base.common.network;

public interface CCRequestCallback {

    void onSuccess(Object result);

    void onFailure(int errorCode, String msg);
}
