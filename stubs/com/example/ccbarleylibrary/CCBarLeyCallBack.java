/*
 * Stand-in for the mic-queue library's com.example.ccbarleylibrary.CCBarLeyCallBack (outside code
 * that no registry serves): the answer to a mic-queue request.
 */
package com.example.ccbarleylibrary;

public interface CCBarLeyCallBack<T> {

    void onSuccess(T result);

    void onFailure(String errorMsg);
}
