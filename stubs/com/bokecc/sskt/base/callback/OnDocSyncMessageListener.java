/*
 * Stand-in for the classroom SDK's listener of document sync messages (the room's second channel
 * for draws, page turns and slide steps). Called members only.
 */
package com.bokecc.sskt.base.callback;

import org.json.JSONArray;
import org.json.JSONObject;

public interface OnDocSyncMessageListener {

    void OnDocSyncMessageReceived(JSONArray data);

    void OnDocSyncMessageReceived(JSONObject data);
}
