/*
 * Tests DocMenuView as the left document menu of the big class, placed over
 * BaseActivityTest.Screen with a board from MenuLeftViewTest.board. open() builds the room for a
 * role and adds the menu to the content frame. It then calls init with role 0 as its flag, links
 * the board and installs a listener that records each call in heard. Button visibility is read
 * through shown(), so tests check what each role can reach after every step.
 */
package com.bokecc.room.drag.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.DocListBean;
import com.bokecc.room.drag.view.base.BaseActivityTest;
import com.bokecc.room.drag.view.multimedia.DocPaintManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The big class's document menu, answered as the room answers it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DocMenuViewTest {

    private final List<String> heard = new ArrayList<>();
    private BaseActivityTest.Screen room;
    private DocPaintManager board;
    private DocMenuView menu;

    /**
     * Every document built here has type 3 and the given id and name.
     */
    private static DocListBean doc(String id, String name) {
        DocListBean bean = new DocListBean();
        bean.setId(id);
        bean.setName(name);
        bean.setType(3);
        return bean;
    }

    private void open(int role) {
        room = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();
        board = MenuLeftViewTest.board(room, role);
        menu = new DocMenuView(room, null);
        ((ViewGroup) room.findViewById(android.R.id.content)).addView(menu);
        // init receives true only for role 0, and the paint manager is linked before the listener
        // is set.
        menu.init(room, role == 0);
        menu.setDocPaintManager(board);
        menu.setListener(new DocMenuView.DocMenuListener() {
            public void onDocSelected(DocListBean bean) {
                heard.add("doc " + bean.getId());
                // Each selection also grants doc rights, the way the room answers a picked
                // document.
                menu.setDocAuth(true);
            }
            public void onBackToWhiteboard() { heard.add("whiteboard"); }
            public void onBackToDoc() { heard.add("back to doc"); }
            public void onMenuStateChanged(boolean active) { heard.add("list " + active); }
        });
    }

    private int shown(int id) {
        return menu.findViewById(id).getVisibility();
    }

    @Test
    public void teacherPicksAnOpenDocumentAndSwitchesBetweenWhiteboardAndDocument() {
        open(0);
        menu.addDocListItem(doc("d1", "Lesson.pdf"));
        menu.addDocListItem(doc("d2", "Maps.ppt"));
        // Adding d2 twice keeps a single entry, so the count is 2.
        menu.addDocListItem(doc("d2", "Maps.ppt"));
        assertEquals(2, menu.getDocListCount());
        assertEquals(View.VISIBLE, shown(R.id.doc_menu_doc));

        // Opening the list reports list true; picking Maps.ppt at index 1 closes the list and
        // swaps the doc button for the whiteboard button.
        menu.findViewById(R.id.doc_menu_docs).performClick();
        LinearLayout list = menu.findViewById(R.id.doc_menu_list);
        assertEquals("Maps.ppt", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, shown(R.id.doc_menu_whiteboard));
        assertEquals(View.GONE, shown(R.id.doc_menu_doc));

        menu.findViewById(R.id.doc_menu_whiteboard).performClick();
        menu.findViewById(R.id.doc_menu_doc).performClick();
        // The whiteboard and doc buttons each report once, in the order they were clicked.
        assertEquals("[list true, doc d2, whiteboard, back to doc]", heard.toString());

        menu.removeDocListItem("d2", null);
        assertNull(menu.findDoc("d2"));
        // Removing d2 leaves d1, so the doc button stays; refreshDocs then empties the list and
        // hides the button.
        assertEquals(View.VISIBLE, shown(R.id.doc_menu_doc));
        menu.refreshDocs();
        assertEquals(0, menu.getDocListCount());
        assertEquals(View.GONE, shown(R.id.doc_menu_doc));
    }

    @Test
    public void studentGetsDocumentsOnlyAsLecturerAndLosesRightsWhenClassEnds() {
        open(1);
        // After a document is added, a student's menu still shows neither the docs button nor the
        // paint button.
        menu.addDoc(doc("videokey", "lesson.mp4"));
        assertEquals(View.GONE, shown(R.id.doc_menu_docs));
        assertEquals(View.GONE, shown(R.id.doc_menu_paint));
        menu.setPPTTrigger(true);
        // The PPT trigger alone shows paint but not its style; lecturer rights then add the docs
        // button and the style button.
        assertEquals(View.VISIBLE, shown(R.id.doc_menu_paint));
        assertEquals(View.GONE, shown(R.id.doc_menu_paint_style));
        menu.setAuthTeacher(true);
        assertEquals(View.VISIBLE, shown(R.id.doc_menu_docs));
        assertEquals(View.VISIBLE, shown(R.id.doc_menu_paint_style));

        menu.resetPageState();
        menu.resetButtons();
        // Together, the three resets must hide the docs and paint buttons and empty the list.
        menu.clearDocs();
        assertEquals(View.GONE, shown(R.id.doc_menu_docs));
        assertEquals(View.GONE, shown(R.id.doc_menu_paint));
        assertEquals(0, menu.getDocListCount());
    }

    @Test
    public void resourcesToolOpensTheLibrary() {
        open(0);
        // Only onDocReady records anything, so the assertion sees just the library request.
        board.setDocManagerListener(new DocPaintManager.DocManagerListener() {
            public void onDrawAuthChanged(String userid, boolean allow) { }
            public void onPPTTriggerChanged(String userid, boolean allow) { }
            public void onSetTeacherStatus(String userid, boolean allow) { }
            public void onDocVisibilityChanged(boolean visible) { }
            public void onDocListItemAdded(DocListBean bean) { }
            public void onDocListItemRemoved(String id) { }
            public void onDocAuthChanged(boolean allow) { }
            public void onDocReady() { heard.add("library"); }
        });
        // The paint button opens the tools panel; tapping the eighth cell of paint_tools through
        // MenuLeftViewTest.tapCell must end in onDocReady.
        menu.findViewById(R.id.doc_menu_paint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MenuLeftViewTest.tapCell(R.id.paint_tools, 7);
        assertEquals("[library]", heard.toString());
    }
}
