/*
 * A picker for whiteboard pen color, text size and stroke width, shown as grids of choices.
 * onCreate builds each list with its first entry selected, then pins the window near the
 * lower-left corner. A tap goes through a select method that moves the selected flag from the old
 * index to the new one and redraws both rows. It then stores the new index and reports the new
 * value to the listener. The dialog closes only when the choice actually changed. switchPanel
 * toggles between the text-size grid and the width grid, and resetSelection returns all three
 * lists to their first entries.
 */
package com.bokecc.room.drag.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.listener.OnItemClickListener;
import com.bokecc.room.drag.listener.RecyclerItemClickListener;
import com.bokecc.room.drag.model.PaintColor;
import com.bokecc.room.drag.model.PaintWidthEntity;
import com.bokecc.room.drag.view.multimedia.doc.ColorAdapter;
import com.bokecc.room.drag.view.multimedia.doc.TextSizeAdapter;
import com.bokecc.room.drag.view.multimedia.doc.WidthAdapter;

import java.util.ArrayList;

/**
 * 绘图色彩、字号、画笔粗细选择对话框
 */
public class PaintSelectDialog extends BaseDialog {

    /**
     * Mode codes accepted by switchPanel.
     */
    public static final int MODE_TEXT_SIZE = 1;
    public static final int MODE_PAINT_WIDTH = 2;

    /**
     * Same value as the first entry of the color list, which starts selected.
     */
    public static final String DEFAULT_COLOR = "#FF000F";
    /**
     * Same value as the first text-size entry, which starts selected.
     */
    public static final int DEFAULT_TEXT_SIZE = 10;

    /**
     * SIZE_SMALL and SIZE_LARGE equal the smallest and largest stroke widths built in
     * initWidthList.
     */
    public static final int SIZE_SMALL = 6;

    public static final int SIZE_LARGE = 14;

    private View rootView;

    private RecyclerView textSizeRecyclerView;

    private RecyclerView widthRecyclerView;

    private RecyclerView colorRecyclerView;

    /**
     * The three indices point into their entity lists. Each starts at 0 and must match the single
     * entry whose selected flag is true.
     */
    private int selectedColorIndex;

    private int selectedWidthIndex;

    private int selectedTextSizeIndex;

    /**
     * May be null; every select method checks it before reporting.
     */
    private PaintSelectListener listener;

    private TextSizeAdapter textSizeAdapter;

    private ColorAdapter colorAdapter;

    private WidthAdapter widthAdapter;

    private ArrayList<PaintColor> colorEntities;

    private ArrayList<PaintWidthEntity> textSizeEntities;

    private ArrayList<PaintWidthEntity> widthEntities;

    /**
     * Only the listener is stored here. The lists and views are built in onCreate, so switchPanel,
     * selectTextSize and resetSelection need the dialog to have been created first.
     */
    public PaintSelectDialog(Context context, PaintSelectListener listener) {
        super(context, R.style.paintDialogStyle);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_dialog_paint_select_layout);
        // Kept so that switchPanel can make the panel visible.
        rootView = findViewById(R.id.paint_root);
        initWidthList();
        initColorList();
        initTextSizeList();

        Window window = this.getWindow();
        WindowManager.LayoutParams localLayoutParams = window
                .getAttributes();
        // With START|BOTTOM gravity these offsets are measured from the left and bottom edges:
        // 44dp in from the left and 15dp up from the bottom.
        localLayoutParams.x = Tools.dipToPixel(44);
        localLayoutParams.y =  Tools.dipToPixel(15);
        localLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(localLayoutParams);
        window.setGravity(Gravity.START | Gravity.BOTTOM);
    }

    private void initTextSizeList() {
        textSizeRecyclerView = (RecyclerView) findViewById(R.id.id_draw_text_size);
        // Three columns, so the five sizes lay out as a row of three and a row of two.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        textSizeRecyclerView.setLayoutManager(layoutManager);
        textSizeAdapter = new TextSizeAdapter(getContext());
        textSizeEntities = new ArrayList<PaintWidthEntity>();
        int[] array = { 10, 14, 18, 22, 26 };
        for (int i = 0; i < array.length; i ++) {
            // Only index 0 (size 10) starts selected, matching selectedTextSizeIndex = 0 below.
            PaintWidthEntity paintWidth = new PaintWidthEntity(i == 0,array[i]);
            textSizeEntities.add(paintWidth);
        }
        selectedTextSizeIndex = 0;
        textSizeAdapter.setDatas(textSizeEntities);
        textSizeRecyclerView.setAdapter(textSizeAdapter);
        textSizeRecyclerView
                .addOnItemTouchListener(new RecyclerItemClickListener(textSizeRecyclerView, new OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh) {
                        int itemPosition = textSizeRecyclerView.getChildAdapterPosition(vh.itemView);
                        // True means the already-selected size was tapped again. The dialog then
                        // stays open; any real change closes it.
                        boolean isSelected = selectTextSize(itemPosition);
                        if (isSelected) {
                            return;
                        }
                        dismiss();
                    }
                }));
    }

    /**
     * 选择的是否和之前的位置一样，如果一样则终止操作
     *
     * @param itemPosition 当前选中的位置
     * @return true 未切换字号，false 切换成功
     */
    public boolean selectTextSize(int itemPosition) {
        if (this.selectedTextSizeIndex == itemPosition) {
            return true;
        }
        // Example: with size 10 selected (index 0), tapping position 2 clears entry 0 and marks
        // entry 2. The index becomes 2 and the listener receives 18.
        PaintWidthEntity oldSize = textSizeEntities.get(this.selectedTextSizeIndex);
        oldSize.setSelected(false);
        // Both the old row and the new row are redrawn, so exactly one item appears selected.
        textSizeAdapter.updateItem(this.selectedTextSizeIndex, oldSize);

        PaintWidthEntity newSize = textSizeEntities.get(itemPosition);
        newSize.setSelected(true);
        textSizeAdapter.updateItem(itemPosition, newSize);
        // The index is stored only after both flags are updated, so the next call finds the
        // correct old entry to clear.
        this.selectedTextSizeIndex = itemPosition;
        if (listener != null) {
            // In this list the entity's width field carries the text size.
            listener.onTextSizeSelected(newSize.getWidth());
        }
        return false;
    }

    private void initWidthList() {
        widthRecyclerView = (RecyclerView) findViewById(R.id.id_draw_paint_width);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        widthRecyclerView.setLayoutManager(layoutManager);
        widthAdapter = new WidthAdapter(getContext());
        widthEntities = new ArrayList<PaintWidthEntity>();
        int[] array = { 6, 10, 14 };
        // The loop bound of 3 matches the three widths in the array; index 0 (width 6) starts
        // selected.
        for (int i = 0; i < 3; i++) {
            PaintWidthEntity paintWidth = new PaintWidthEntity(i == 0,array[i]);
            widthEntities.add(paintWidth);
        }
        selectedWidthIndex = 0;
        widthAdapter.setDatas(widthEntities);
        widthRecyclerView.setAdapter(widthAdapter);
        widthRecyclerView
                .addOnItemTouchListener(new RecyclerItemClickListener(widthRecyclerView, new OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh) {
                        int itemPosition = widthRecyclerView.getChildAdapterPosition(vh.itemView);
                        boolean isSelected = selectWidth(itemPosition);
                        if (isSelected) {
                            return;
                        }
                        dismiss();
                    }
                }));
    }

    /**
     * Follows the same pattern as selectTextSize. It returns true when the tapped index is already
     * selected; otherwise it moves the flag, stores the index and reports the width.
     */
    private boolean selectWidth(int itemPosition) {
        if (this.selectedWidthIndex == itemPosition) {
            return true;
        }
        PaintWidthEntity oldWidth = widthEntities.get(this.selectedWidthIndex);
        oldWidth.setSelected(false);
        widthAdapter.updateItem(this.selectedWidthIndex, oldWidth);

        PaintWidthEntity newWidth = widthEntities.get(itemPosition);
        newWidth.setSelected(true);
        widthAdapter.updateItem(itemPosition, newWidth);
        this.selectedWidthIndex = itemPosition;
        if (listener != null) {
            listener.onWidthSelected(newWidth.getWidth());
        }
        return false;
    }

    private void initColorList() {
        colorRecyclerView = (RecyclerView) findViewById(R.id.id_draw_bubble_colors);
        // Four columns, so the sixteen colors form a 4×4 grid.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        colorRecyclerView.setLayoutManager(layoutManager);
        colorAdapter = new ColorAdapter(getContext());
        colorEntities = new ArrayList<PaintColor>();
        String[] array = { "#FF000F", "#E91E63", "#BA39FC", "#3D5AFE", "#09ADEF", "#00BCD4", "#08DC27", "#8BC34A",
                "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548", "#000000", "#9E9E9E", "#FFFFFF" };
        for (int i = 0; i < array.length; i++) {
            PaintColor paintColor = new PaintColor();
            paintColor.setColor(array[i]);
            // Only the first color, equal to DEFAULT_COLOR, starts selected.
            paintColor.setSelected(i == 0);
            colorEntities.add(paintColor);
        }
        selectedColorIndex = 0;
        colorAdapter.setDatas(colorEntities);
        colorRecyclerView.setAdapter(colorAdapter);
        colorRecyclerView
                .addOnItemTouchListener(new RecyclerItemClickListener(colorRecyclerView, new OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh) {
                        int itemPosition = colorRecyclerView.getChildAdapterPosition(vh.itemView);
                        boolean isSelected = selectColor(itemPosition);
                        if (isSelected) {
                            return;
                        }
                        dismiss();
                    }
                }));
    }

    /**
     * 选择的是否和之前的位置一样，如果一样则终止操作
     *
     * @return true 换色失败，false 换色成功
     */
    private boolean selectColor(int itemPosition) {
        if (this.selectedColorIndex == itemPosition) {
            return true;
        }
        // Example: with index 0 selected, tapping position 13 clears entry 0, marks entry 13 and
        // reports "#000000".
        PaintColor oldColor = colorEntities.get(this.selectedColorIndex);
        oldColor.setSelected(false);
        colorAdapter.updateItem(this.selectedColorIndex, oldColor);

        PaintColor newColor = colorEntities.get(itemPosition);
        newColor.setSelected(true);
        colorAdapter.updateItem(itemPosition, newColor);
        this.selectedColorIndex = itemPosition;
        if (listener != null) {
            listener.onColorSelected(newColor.getColor());
        }
        return false;
    }

    /**
     * 切换面板
     *
     * @param mode 1 字号，2 画笔宽度
     */
    public void switchPanel(int mode) {
        // Any value other than the two mode codes leaves visibility unchanged. The color grid is
        // never hidden by this method.
        if (mode == MODE_TEXT_SIZE) {
            rootView.setVisibility(View.VISIBLE);
            textSizeRecyclerView.setVisibility(View.VISIBLE);
            widthRecyclerView.setVisibility(View.GONE);
        } else if (mode == MODE_PAINT_WIDTH) {
            rootView.setVisibility(View.VISIBLE);
            textSizeRecyclerView.setVisibility(View.GONE);
            widthRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置
     */
    public void resetSelection() {
        // Each call does nothing when its index is already 0, so the listener hears only about
        // lists that actually changed. The calls run in the order color, text size, width, and the
        // dialog is not dismissed.
        selectColor(0);
        selectTextSize(0);
        selectWidth(0);
    }

    /**
     * 样式选择监听器
     */
    public interface PaintSelectListener {
        // 选择了画笔粗细
        void onWidthSelected(int width);

        // 选择了字号
        void onTextSizeSelected(int textSize);

        // 选择了颜色
        void onColorSelected(String color);
    }
}
