/*
 * Owns one tools dialog and one style dialog and listens to both, forwarding every pick to the
 * DocPaintManager given through setDocPaintManager. It remembers the last drawing tool picked, so
 * the style dialog opens on text sizes for the text tool and on pen widths otherwise. The manager
 * must be set before the user picks anything, since each callback uses it directly.
 */
package com.bokecc.room.drag.view.menu;

import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.room.drag.view.dialog.PaintSelectDialog;
import com.bokecc.room.drag.view.dialog.PaintToolsDialog;
import com.bokecc.room.drag.view.multimedia.DocPaintManager;

/**
 * The paint buttons of the menus at the left of the board: the panel of tools and the panel of
 * pen width, text size and colour, which hand what is picked to the document zone.
 */
class PaintToolsHelper implements PaintToolsDialog.PaintToolListener, PaintSelectDialog.PaintSelectListener {

    private final PaintToolsDialog toolsDialog;
    private final PaintSelectDialog selectDialog;
    private DocPaintManager docPaintManager;
    /**
     * Starts as the pen, so styles open on pen widths before any pick; the resources entry never
     * lands here.
     */
    private int paintTool = PaintToolsDialog.Tool_PEN;

    PaintToolsHelper(BaseActivity activity) {
        toolsDialog = new PaintToolsDialog(activity, this);
        selectDialog = new PaintSelectDialog(activity, this);
    }

    void setDocPaintManager(DocPaintManager docPaintManager) {
        this.docPaintManager = docPaintManager;
    }

    void showTools(boolean authDraw, boolean isTeacher, boolean pptTrigger) {
        // The visible tools are worked out again on each opening from the caller's current rights,
        // so a right given while the panel was closed shows on the next open.
        toolsDialog.updateVisibleTools(authDraw, isTeacher, pptTrigger);
        toolsDialog.refreshSelection();
        toolsDialog.show();
    }

    /** Text sizes for the text tool, pen widths for the others. */
    void showStyles() {
        selectDialog.show();
        // Example: after picking the text tool the panel opens on text sizes; after any other
        // drawing tool, on widths.
        selectDialog.switchPanel(paintTool == PaintToolsDialog.Tool_TEXT
                ? PaintSelectDialog.MODE_TEXT_SIZE : PaintSelectDialog.MODE_PAINT_WIDTH);
    }

    void dismiss() {
        toolsDialog.dismiss();
        selectDialog.dismiss();
    }

    @Override
    public void onToolSelected(int selectedTool) {
        // The resources entry opens the library and leaves paintTool and the board's tool on the
        // last drawing tool.
        if (selectedTool == PaintToolsDialog.TOOL_RESOURCES) {
            docPaintManager.openResourceLib();
        } else {
            paintTool = selectedTool;
            docPaintManager.setPaintTool(selectedTool);
        }
    }

    @Override
    public void onWidthSelected(int width) {
        docPaintManager.setStrokeWidth(width);
    }

    @Override
    public void onTextSizeSelected(int textSize) {
        docPaintManager.setTextSize(textSize);
    }

    @Override
    public void onColorSelected(String color) {
        docPaintManager.setColor(color);
    }
}
