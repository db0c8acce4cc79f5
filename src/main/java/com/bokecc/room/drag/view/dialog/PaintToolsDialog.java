/*
 * A grid picker for whiteboard tools. The constructor builds one master entry per drawable, maps
 * each drawable to a tool code, and marks the trigger tool as selected. updateVisibleTools refills
 * visibleTools with a role-based subset; the adapter holds that same list object, so the grid
 * shows whatever it contains at its next refresh. Any tap closes the dialog. Apart from a repeat
 * tap on the current tool, which only closes it, the tap moves the selected flag (except for the
 * resources tool) and reports the tool code to the listener. setSelectedTool followed by
 * refreshSelection lets outside code sync the highlight.
 */
package com.bokecc.room.drag.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.listener.OnItemClickListener;
import com.bokecc.room.drag.listener.RecyclerItemClickListener;
import com.bokecc.room.drag.model.ColorStatus;
import com.bokecc.room.drag.view.multimedia.doc.ToolAdapter;

import java.util.ArrayList;

public class PaintToolsDialog extends BaseDialog {

    public static final int Tool_TRIGGER = 0;

    public static final int Tool_PEN = 1;

    public static final int Tool_TEXT = 2;

    public static final int Tool_DELETE = 3;

    public static final int TOOL_FLUORESCENT_PEN = 4;

    public static final int Tool_ALBUM = 5;

    public static final int Tool_UNDO = 6;

    public static final int TOOL_STRAIGHT_LINE = 7;

    public static final int Tool_MOVE = 8;

    /**
     * A separate code that the tap handler reports without moving the selection highlight.
     */
    public static final int TOOL_RESOURCES = 0x1000;


    /**
     * Holds a tool code, not a position in the grid.
     */
    private int selectedTool;

    private PaintToolListener listener;

    private ToolAdapter toolAdapter;

    private RecyclerView toolRecyclerView;


    /**
     * This exact list object is given to the adapter. It is cleared and refilled in place, so
     * reassigning it would detach the grid.
     */
    private ArrayList<ColorStatus> visibleTools = new ArrayList<>();

    private ArrayList<ColorStatus> allToolStatuses = new ArrayList<>();

    private void initToolStatuses(){


        // The order of this array sets the order of tools in the grid.
        int[] resIds = {R.drawable.doc_tools_pen_selector, R.drawable.doc_tools_text_selector,
                R.drawable.doc_tools_delete_selector, R.drawable.doc_tools_luorescent_pen,
                R.drawable.doc_tools_straight_line_selector, R.drawable.doc_tools_trigger_selector,
                R.drawable.doc_tools_move_selector, R.drawable.doc_tools_resources_selector};

        selectedTool = Tool_TRIGGER;

        for(int resId : resIds){


            ColorStatus status = new ColorStatus();

            // A drawable that matches no branch falls back to the trigger code.
            int tool = Tool_TRIGGER;

            if(resId == R.drawable.doc_tools_pen_selector){

                tool = Tool_PEN;

            } else if(resId == R.drawable.doc_tools_text_selector){

                tool = Tool_TEXT;

            } else if(resId == R.drawable.doc_tools_delete_selector){

                tool = Tool_DELETE;

            } else if(resId == R.drawable.doc_tools_luorescent_pen){

                tool = TOOL_FLUORESCENT_PEN;

            } else if(resId == R.drawable.doc_tools_album_selector){

                tool = Tool_ALBUM;

            } else if(resId == R.drawable.doc_tools_undo_selector){

                tool = Tool_UNDO;

            } else if(resId == R.drawable.doc_tools_straight_line_selector){

                tool = TOOL_STRAIGHT_LINE;

            } else if(resId == R.drawable.doc_tools_trigger_selector){

                tool = Tool_TRIGGER;

            } else if(resId == R.drawable.doc_tools_move_selector){

                tool = Tool_MOVE;

            } else if(resId == R.drawable.doc_tools_resources_selector){

                tool = TOOL_RESOURCES;

            }

            status.setType(tool);
            // selectedTool was set to Tool_TRIGGER just above, so only the trigger entry starts
            // selected.
            status.setSelected(selectedTool == tool);
            status.setResId(resId);


            allToolStatuses.add(status);

        }

    }

    public PaintToolsDialog(Context context, PaintToolListener listener) {
        super(context, R.style.paintDialogStyle);

        this.listener = listener;

        // The master list is built here rather than in onCreate, so updateVisibleTools can run
        // before the dialog is shown.
        initToolStatuses();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_dialog_paint_tools_layout);
        initToolList();
        Window window = this.getWindow();
        WindowManager.LayoutParams localLayoutParams = window
                .getAttributes();

        // Same lower-left placement as the other paint dialog: 44dp from the left and 15dp from
        // the bottom.
        localLayoutParams.x = Tools.dipToPixel(44);
        localLayoutParams.y = Tools.dipToPixel(15);
        localLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(localLayoutParams);

        window.setGravity(Gravity.START | Gravity.BOTTOM);
    }

    private void initToolList() {

        if(allToolStatuses == null){

            allToolStatuses = new ArrayList<>();
        }

        toolRecyclerView = (RecyclerView) findViewById(R.id.paint_tools);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        toolRecyclerView.setLayoutManager(layoutManager);
        toolAdapter = new ToolAdapter(getContext());
        // The adapter shares visibleTools, so the list should be filled before the dialog is
        // shown.
        toolAdapter.setDatas(visibleTools);
        toolRecyclerView.setAdapter(toolAdapter);
        toolRecyclerView
                .addOnItemTouchListener(new RecyclerItemClickListener(toolRecyclerView, new OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh) {

                        int itemPosition = toolRecyclerView.getChildAdapterPosition(vh.itemView);

                        // The tapped entry is read before dismissing.
                        ColorStatus tappedTool = visibleTools.get(itemPosition);

                        // Every tap closes the dialog, including a repeat tap on the current tool.
                        dismiss();

                        int toolType = tappedTool.getType();

                        // Re-tapping the current tool reports nothing, except for delete. For
                        // example, with pen (1) selected, tapping pen returns here. With delete
                        // (3) selected, tapping delete falls through and is reported again.
                        if (PaintToolsDialog.this.selectedTool != PaintToolsDialog.Tool_DELETE
                                && PaintToolsDialog.this.selectedTool == toolType) {
                            return;
                        }

                        if(toolType != PaintToolsDialog.TOOL_RESOURCES) {

                            // Clears the first visible entry carrying the old code. If that tool
                            // is not visible, nothing is cleared.
                            for (ColorStatus tool : visibleTools) {

                                if (tool.getType() == PaintToolsDialog.this.selectedTool) {

                                    tool.setSelected(false);

                                    break;
                                }
                            }

                            tappedTool.setSelected(true);
                            toolAdapter.notifyDataSetChanged();

                            PaintToolsDialog.this.selectedTool = toolType;
                        }

                        if (listener != null) {

                            listener.onToolSelected(toolType);
                        }
                    }
                }));
    }

    /**
     * 过滤显示的工具
     */
    private ArrayList<ColorStatus> filterTools(ToolFilter filterRule){

        // Returns a new list holding the same ColorStatus objects, so selected flags are shared
        // with allToolStatuses.
        ArrayList<ColorStatus> filteredTools = new ArrayList<>();

        for (ColorStatus tool : allToolStatuses) {

            int type = tool.getType();

            // ONLY_TRIGGER stops at the first trigger entry. NO_TRIGGER drops trigger and
            // resources, ALL_DRAW drops only resources, and ALL_TEACHER keeps everything.
            if(filterRule == ToolFilter.ONLY_TRIGGER){

                if(type == Tool_TRIGGER){

                    filteredTools.add(tool);
                    break;
                }

            } else if(filterRule == ToolFilter.NO_TRIGGER){

                if(type != Tool_TRIGGER && type != TOOL_RESOURCES) {

                    filteredTools.add(tool);
                }
            } else if(filterRule == ToolFilter.ALL_DRAW){

                if(type != TOOL_RESOURCES){

                    filteredTools.add(tool);
                }
            } else if(filterRule == ToolFilter.ALL_TEACHER){

                filteredTools.add(tool);
            }
        }

        return filteredTools;
    }

    /**
     * Recomputes the flags of the visible entries from selectedTool.
     */
    public void refreshSelection() {

        for (ColorStatus tool : visibleTools) {

            tool.setSelected(tool.getType() == PaintToolsDialog.this.selectedTool);
        }

        // The adapter exists only after onCreate. Before that, only the flags change.
        if (toolAdapter != null) {
            toolAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the code; call refreshSelection to update the flags and redraw.
     */
    public void setSelectedTool(int selectedTool) {

        this.selectedTool = selectedTool;
    }

    /**
     * 更新工具可见性
     */
    public void updateVisibleTools(boolean isStudent, boolean isTeacher, boolean hasInteractive){

        // Teacher takes precedence. A student with interactive gets every tool except resources, a
        // student alone gets the drawing tools without trigger or resources, interactive alone
        // gets only trigger, and anything else leaves the grid empty. The adapter is not notified
        // here.
        visibleTools.clear();

        if(isTeacher){

            visibleTools.addAll(filterTools(ToolFilter.ALL_TEACHER));

        } else if(isStudent && hasInteractive){

            visibleTools.addAll(filterTools(ToolFilter.ALL_DRAW));

        } else if(isStudent){

            visibleTools.addAll(filterTools(ToolFilter.NO_TRIGGER));

        } else if(hasInteractive){

            visibleTools.addAll(filterTools(ToolFilter.ONLY_TRIGGER));
        }
    }

    /**
     * 工具选择监听器
     */
    public interface PaintToolListener {

        // 选择工具
        void onToolSelected(int selectedTool);
    }

    /**
     * The selection rules applied by filterTools, one per role combination.
     */
    private enum ToolFilter{

        ONLY_TRIGGER, NO_TRIGGER, ALL_DRAW, ALL_TEACHER
    }
}
