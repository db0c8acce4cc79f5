/*
 * Runs DocLibFragment against a local DocLibServer, with ListRequest pointed at that server's URL.
 * The room is logged in as room1, so the data given to setDocs and setVideos for room1 is what the
 * lists load. Requests finish on other threads, so await polls with real sleeps and main-looper
 * idling until a condition holds. The fragment holds two child list tabs, documents at index 0 and
 * videos at index 1, which the tests read through tab() and count(). The host activity records the
 * listener calls in events.
 */
package com.bokecc.room.drag.view.doclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.doclibserver.DocLibServer;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.core.request.ListRequest;
import com.bokecc.room.drag.model.DocLibDocBean;
import com.bokecc.room.drag.model.DocLibVideoBean;
import com.bokecc.room.drag.view.base.CCRoomActivity;
import com.bokecc.sskt.base.CCAtlasClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a fresh server, login and activity, and tearDown stops whichever server is
 * current at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class DocLibFragmentTest {

    /** Hosts the library as the teacher room does: shown in its container, hidden on close or a pick. */
    public static class Room extends CCRoomActivity implements DocLibFragment.DocLibListener {
        final List<String> events = new ArrayList<>();
        DocLibFragment docLib;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        /**
         * The first call adds the fragment to the content frame with this activity as listener;
         * later calls only show the same instance, so its tabs and loaded pages survive a hide.
         */
        void showDocLib() {
            if (docLib == null) {
                docLib = new DocLibFragment();
                docLib.setListener(this);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, docLib).commit();
            } else {
                getSupportFragmentManager().beginTransaction().show(docLib).commit();
            }
        }

        void hideDocLib() {
            // Requires showDocLib to have run first, since docLib stays null until then.
            getSupportFragmentManager().beginTransaction().hide(docLib).commit();
        }

        @Override
        public void onDocClick(DocLibDocBean doc, int position) {
            // Each pick hides the library before recording it, so tests show the library again
            // before the next pick.
            hideDocLib();
            events.add("doc " + doc.getId() + " " + doc.getName() + " " + position);
        }

        @Override
        public void onVideoClick(DocLibVideoBean video, int position) {
            hideDocLib();
            events.add("video " + video.getId() + " " + video.getMediaType() + " " + position);
        }

        @Override
        public void onClose() {
            hideDocLib();
            events.add("close");
        }
    }

    private DocLibServer server;
    private Room room;

    @Before
    public void setUp() throws Exception {
        server = new DocLibServer();
        ListRequest.setServerUrl(server.getUrl());
        CCAtlasClient.getInstance().serverLogin("room1", "t1", 0, "live1", 0, 0);
        room = Robolectric.buildActivity(Room.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds count items, each with id set to prefix plus index and the given key set to prefix, a
     * space and the index. For example, items("name", "doc", 2) gives doc0 named "doc 0" and doc1
     * named "doc 1", all with mediaType 1.
     */
    private static JSONArray items(String key, String prefix, int count) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < count; i++) {
            items.put(new JSONObject().put("id", prefix + i).put(key, prefix + " " + i).put("mediaType", 1));
        }
        return items;
    }

    /**
     * Child fragments of the library in the order the fragment adds them; tests use index 0 for
     * documents and index 1 for videos.
     */
    private CommonListFragment<?> tab(int index) {
        return (CommonListFragment<?>) room.docLib.getChildFragmentManager().getFragments().get(index);
    }

    private static int count(CommonListFragment<?> tab) {
        return tab.recyclerView.getAdapter().getItemCount();
    }

    /**
     * Sleeps 10 ms and drains the main looper on each pass, for up to 10 seconds; the final
     * assertion fails the test if the deadline passes first.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue(done.getAsBoolean());
    }

    private static String hint(CommonListFragment<?> tab) {
        View root = tab.findViewById(R.id.errorHintRoot);
        // Summarises the error area as hidden, or as its text followed by " + retry" when the
        // retry button shows, for example 网络错误 + retry.
        return root.getVisibility() != View.VISIBLE ? "hidden"
                : ((TextView) tab.findViewById(R.id.empty_hint_text)).getText()
                + (tab.findViewById(R.id.empty_retry).getVisibility() == View.VISIBLE ? " + retry" : "");
    }

    private void showVideos() {
        ((ViewGroup) room.docLib.getView().findViewById(R.id.id_slidingtab_indicator)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        room.docLib.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void teacherBrowsesBothListsLoadsMorePicksAndCloses() throws Exception {
        server.setDocs("room1", items("name", "doc", 60));
        server.setVideos("room1", items("title", "video", 2));
        room.showDocLib();
        // Sixty documents load as 50 on the first page; the latest dialog shown must no longer be
        // showing once both lists are in.
        await(() -> count(tab(0)) == 50 && count(tab(1)) == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the user scrolls the documents to their end: page 2 follows
        tab(0).recyclerView.smoothScrollToPosition(49);
        // Idling for five seconds lets the smooth scroll finish, so the end of the list is
        // reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> count(tab(0)) == 60);
        // After the second page arrives, the tab's page counter reads 2.
        assertEquals(2, tab(0).page);

        tab(0).recyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first document reports id doc0, name "doc 0" and position 0; the library is shown
        // again after each pick because the pick hid it.
        tab(0).recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        room.showDocLib();
        showVideos();
        // The video at position 1 reports id video1, mediaType 1 and position 1.
        tab(1).recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        room.showDocLib();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.bt_doc_lib_close);
        // Close hides the library and is recorded last.
        assertTrue(room.docLib.isHidden());
        assertEquals("[doc doc0 doc 0 0, video video1 1 1, close]", room.events.toString());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        server.setDocs("room1", items("name", "doc", 60));
        room.showDocLib();
        await(() -> count(tab(0)) == 50);
        // page 2 fails; once the server is back the next load-more asks for page 2 again
        server.stop();
        tab(0).recyclerView.smoothScrollToPosition(49);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With the server stopped, the page 2 request fails and a toast appears.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        // A new server has a new URL, so ListRequest must be pointed at it again.
        server = new DocLibServer();
        server.setDocs("room1", items("name", "doc", 60));
        ListRequest.setServerUrl(server.getUrl());
        tab(0).recyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        tab(0).recyclerView.smoothScrollToPosition(49);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Reaching sixty items means the remaining ten documents arrived after the failed attempt.
        await(() -> count(tab(0)) == 60);
    }

    @Test
    public void anEmptyListShowsTheEmptyHint() throws Exception {
        server.setDocs("room1", items("name", "doc", 1));
        server.setVideos("room1", new JSONArray());
        room.showDocLib();
        // The empty video list shows its empty text, while the list with one document keeps the
        // hint hidden.
        await(() -> count(tab(0)) == 1 && hint(tab(1)).startsWith("暂无"));
        assertEquals("hidden", hint(tab(0)));
        assertEquals("暂无内容", hint(tab(1)));
    }

    @Test
    public void aFailedRequestOfflineShowsTheErrorAndRetryLoads() throws Exception {
        server.stop();
        ConnectivityManager network = (ConnectivityManager) room.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the server stopped and no active network, the first request fails; the test expects
        // the network error text with retry and a toast carrying the connection error.
        shadowOf(network).setActiveNetworkInfo(null);
        room.showDocLib();
        await(() -> hint(tab(0)).startsWith("网络"));
        assertEquals("网络错误 + retry", hint(tab(0)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));

        server = new DocLibServer();
        server.setDocs("room1", items("name", "doc", 3));
        ListRequest.setServerUrl(server.getUrl());
        // Retry, after a new server is started and Wi-Fi is restored, loads three documents and
        // hides the hint again.
        shadowOf(network).setActiveNetworkInfo(network.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        tab(0).findViewById(R.id.empty_retry).performClick();
        await(() -> count(tab(0)) == 3);
        assertEquals("hidden", hint(tab(0)));
    }

    @Test
    public void refreshReloadsTheVisibleTabAndShowingAgainGoesBackToTheDocuments() throws Exception {
        server.setDocs("room1", items("name", "doc", 1));
        server.setVideos("room1", items("title", "video", 1));
        room.showDocLib();
        await(() -> count(tab(0)) == 1 && count(tab(1)) == 1);

        server.setDocs("room1", items("name", "doc", 4));
        server.setVideos("room1", items("title", "video", 2));
        // Refresh reloads only the visible tab: documents go to 4, while videos stay at 1 although
        // the server now has 2.
        click(R.id.bt_doc_lib_refresh);
        await(() -> count(tab(0)) == 4);
        assertEquals(1, count(tab(1)));

        server.setDocs("room1", items("name", "doc", 2));
        showVideos();
        // With the videos tab visible, refresh reloads the videos to 2 and leaves the documents at
        // 4, although the server now has 2 documents.
        click(R.id.bt_doc_lib_refresh);
        await(() -> count(tab(1)) == 2);
        assertEquals(4, count(tab(0)));

        room.hideDocLib();
        // Hiding and then showing the library reloads the documents, now 2, and makes the
        // documents tab the visible one.
        room.showDocLib();
        await(() -> count(tab(0)) == 2);
        assertTrue(tab(0).isUserVisible());
    }
}
