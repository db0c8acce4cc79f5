/*
 * Stand-in for the mic-queue library's manager (outside code that no registry serves): a student's
 * hand-up and mic-queue requests, sent to the room through the classroom SDK's client stand-in,
 * which keeps this client's mic status. Called members only.
 */
package com.example.ccbarleylibrary;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;

public class CCBarLeyManager {

    private static CCBarLeyManager instance;

    public static synchronized CCBarLeyManager getInstance() {
        if (instance == null) {
            instance = new CCBarLeyManager();
        }
        return instance;
    }

    /** Raises the hand: this client joins the mic queue (status 1). */
    public void handsup(CCBarLeyCallBack<Void> callBack) {
        CCAtlasClient.getInstance().sendLianmaiStatus(1, answer(callBack));
    }

    /** Leaves the mic or the queue (status 0). */
    public void handsDown(CCBarLeyCallBack<Void> callBack) {
        CCAtlasClient.getInstance().sendLianmaiStatus(0, answer(callBack));
    }

    /** Withdraws a raised hand (status 0). */
    public void handsUpCancel(CCBarLeyCallBack<Void> callBack) {
        CCAtlasClient.getInstance().sendLianmaiStatus(0, answer(callBack));
    }

    /** In the auto-mic mode, shows (true) or takes down (false) this student's raised hand. */
    public void Studenthandup(boolean up, CCBarLeyCallBack<Void> callBack) {
        CCAtlasClient.getInstance().sendHandUp(up, answer(callBack));
    }

    private static CCAtlasCallBack<Void> answer(final CCBarLeyCallBack<Void> callBack) {
        return new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void result) {
                callBack.onSuccess(null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callBack.onFailure(errorMsg);
            }
        };
    }
}
