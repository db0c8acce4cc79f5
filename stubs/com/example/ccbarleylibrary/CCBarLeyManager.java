/*
 * Stand-in for the mic-queue SDK's manager in com.example.ccbarleylibrary (outside code that no
 * registry serves): this student's place in the room's mic queue, kept by the room stand-in
 * CCAtlasClient. Called members only.
 */
package com.example.ccbarleylibrary;

import com.bokecc.sskt.base.CCAtlasClient;

public class CCBarLeyManager {

    private static CCBarLeyManager instance;

    public static synchronized CCBarLeyManager getInstance() {
        if (instance == null) {
            instance = new CCBarLeyManager();
        }
        return instance;
    }

    /** Joins the mic queue (lianmai status 1). */
    public void handsup(CCBarLeyCallBack<Void> callBack) {
        CCAtlasClient.getInstance().setLianmai(1, callBack);
    }

    /** Leaves the mic (status 0). */
    public void handsDown(CCBarLeyCallBack<Void> callBack) {
        CCAtlasClient.getInstance().setLianmai(0, callBack);
    }

    /** Leaves the queue before being taken on the mic (status 0). */
    public void handsUpCancel(CCBarLeyCallBack<Void> callBack) {
        CCAtlasClient.getInstance().setLianmai(0, callBack);
    }

    /** In the room's auto-mic mode, raises (true) or lowers this student's hand to speak. */
    public void Studenthandup(boolean handUp, CCBarLeyCallBack<Void> callBack) {
        CCAtlasClient.getInstance().setHandUp(handUp, callBack);
    }
}
