/*
 * Feeds a teacher's document messages into CCAtlasClient's server side, points DocHistoryRequest
 * at the history that server serves, and checks the answer for the current live and for an unknown
 * one. request() collects the callback's answer, either the success body or "code message",
 * polling the main looper up to 250 times at 20 ms because the answer arrives asynchronously.
 * dom() builds docDone messages carrying a window id, an operation, a z-index and a receive time.
 */
package com.bokecc.room.drag.core.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bokecc.room.drag.model.CCViewComparator;
import com.bokecc.room.drag.model.DomVideoBean;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The room's document history as the room reads it on entering a live class. */
@RunWith(RobolectricTestRunner.class)
public class DocHistoryRequestTest {

    /**
     * Cleared on each request; answers.get(0) throws if nothing arrived in about five seconds.
     */
    private final List<String> answers = new ArrayList<>();

    private String request(String liveId) throws InterruptedException {
        answers.clear();
        // Constructing the request is enough to send it; there is no separate start call.
        new DocHistoryRequest("r1", "u1", liveId, new DocHistoryRequest.DocHistoryCallback<String>() {
            @Override public void onSuccess(String result) { answers.add(result); }
            @Override public void onFailure(int code, String msg) { answers.add(code + " " + msg); }
        });
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(0);
    }

    private static String dom(String rid, String operation, int zIndex, long time) {
        return "{\"message_from\":\"t1\",\"value\":{\"type\":\"docDone\",\"rid\":\"" + rid + "\",\"operation\":\""
                + operation + "\",\"receiveTime\":" + time + ",\"data\":{\"position\":{\"zIndex\":" + zIndex + "}}}}";
    }

    @Test
    public void theHistoryHoldsTheLatestOfEachWindowInReplayOrderForTheCurrentLiveOnly() throws Exception {
        CCAtlasClient client = CCAtlasClient.getInstance();
        client.login("r1", "u1", "Ann", 1, new CCAtlasCallBack<CCAtlasClient.Room>() {
            @Override public void onSuccess(CCAtlasClient.Room room) { }
            @Override public void onFailure(int code, String msg) { }
        });
        // The class is started before the messages, so they belong to this live.
        client.serverStartClass();
        // d1 is added and later dragged at 400, d2 is added at 200, and d3 is added and then
        // deleted, so two windows remain: d2 and d1 in its latest state.
        client.serverDom(dom("d1", "add", 3, 100));
        client.serverDom(dom("d2", "add", 1, 200));
        client.serverDom(dom("d3", "add", 2, 300));
        client.serverDom(dom("d1", "drag", 3, 400));
        client.serverDom(dom("d3", "delete", 2, 500));
        // This whiteboard operation has no rid and comes back under last_operations rather than
        // docs.
        client.serverDom("{\"message_from\":\"t1\",\"value\":{\"operation\":\"backToWhiteBoard\"}}");
        // The URL must be set before request() runs.
        DocHistoryRequest.setServerUrl(client.serveDocHistory());

        JSONObject data = new JSONObject(request(client.getInteractBean().getLiveId())).getJSONObject("data");
        List<DomVideoBean> docs = new Gson().fromJson(data.getString("docs"), new TypeToken<List<DomVideoBean>>() {
        }.getType());
        // After sorting, d2 (zIndex 1, time 200) comes before d1 (zIndex 3, time 400).
        Collections.sort(docs, new CCViewComparator());
        assertEquals(2, docs.size());
        assertEquals(200, docs.get(0).getValue().getReceiveTime());
        assertEquals(400, docs.get(1).getValue().getReceiveTime());
        assertEquals("backToWhiteBoard", data.getJSONArray("last_operations").getJSONObject(0)
                .getJSONObject("value").getString("operation"));

        // Another live id gets code 404 with the server's failure body.
        assertEquals("404 {\"result\":\"FAIL\",\"errorMsg\":\"no such live\"}", request("an-old-live"));
    }
}
