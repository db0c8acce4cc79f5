/*
 * Hosts one page of courseware shapes as child views and turns touches into edits. Page JSON is
 * kept and becomes shape views only once the view has a width, either right away or from onMeasure
 * through changeSize. Drawing tools intercept touches and collect stroke points, which
 * dispatchDraw paints. Other editing tools let shape views take the touch and treat a still tap as
 * a selection or a text drop point. Without authority, touches pass through. Local edits reach the
 * listener only after startLive; applyShapeSync applies remote edits without echoing them back.
 */
package com.bokecc.courseware.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.bokecc.common.utils.Tools;
import com.bokecc.courseware.util.TextMeasurer;
import com.bokecc.courseware.view.listener.TextClickListener;
import com.bokecc.courseware.view.shape.BaseShapeView;
import com.bokecc.courseware.view.shape.CircleShapeView;
import com.bokecc.courseware.view.shape.ImageShapeView;
import com.bokecc.courseware.view.shape.PathShapeView;
import com.bokecc.courseware.view.shape.ShapeListener;
import com.bokecc.courseware.view.shape.TextShapeView;
import com.bokecc.sskt.base.bean.CCCoursewareInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动课件页（房间的画板）：为一页的每个图形创建图形控件，处理选中、拖动、文本与画笔，
 * 并把改动交给同步监听器
 */
public class CCCoursewareView extends FrameLayout implements ShapeListener {

    private static final String TAG = "CCCoursewareView";

    // 与 PaintToolsDialog / DocPaintManager 的工具编号一致
    private static final int TOOL_TRIGGER = 0;
    private static final int TOOL_PEN = 1;
    private static final int TOOL_TEXT = 2;
    private static final int TOOL_FLUORESCENT_PEN = 4;
    private static final int TOOL_STRAIGHT_LINE = 7;

    // 文本字号相对的设计宽度，与 TextShapeView 一致
    private static final float DESIGN_WIDTH = 600;

    /**
     * 课件改动的同步：action 为 "add"、"move"、"update"、"delete" 或 "clear"（clear 时 shape 为 null）
     */
    public interface OnShapeSyncListener {
        void onShapeSync(String action, CCCoursewareInfo shape);
    }

    /**
     * Children in the order they were added. onTap scans from the end, so where shapes overlap the
     * most recently added one wins.
     */
    private final List<BaseShapeView> shapeViews = new ArrayList<>();

    /**
     * The last page given to setPageData, kept so buildShapes can rebuild once the canvas has a
     * size; clearScreen clears it.
     */
    private JSONArray pageShapes;

    private int canvasWidth;
    private int canvasHeight;

    /**
     * -1 matches no tool constant. Before setCurrentPaintTool is called, canEdit depends only on
     * authority and no drawing tool is active.
     */
    private int currentTool = -1;
    /**
     * strokeColor adds transparency only when this string has exactly seven characters.
     */
    private String color = "#FF000F";
    private float strokeWidth = 1;
    private int textSize = 10;
    private boolean authority;
    private boolean live;

    private long lastClickTime;
    private float downX;
    private float downY;
    /**
     * Set once a move goes beyond touchSlop from the down point. It decides whether an UP counts
     * as a tap, whether a stroke is kept and whether a shape drag is synced.
     */
    private boolean gestureMoved;
    private final int touchSlop;

    private BaseShapeView selectedView;
    // 文本工具下点中的文本图形；为 null 时新文本放在 textX/textY
    private TextShapeView editingText;
    /**
     * -1 means no drop point. sendDrawText ignores new text until a tap on empty space with the
     * text tool sets one.
     */
    private float textX = -1;
    private float textY = -1;
    /**
     * Appended to new shape ids, so two shapes made in the same millisecond still get distinct
     * ids.
     */
    private int shapeCounter;

    // 画笔工具正在画的一笔
    private final List<float[]> strokePoints = new ArrayList<>();
    private final Path strokePath = new Path();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextClickListener textClickListener;
    private OnShapeSyncListener syncListener;

    public CCCoursewareView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTextClickListener(TextClickListener textClickListener) {
        this.textClickListener = textClickListener;
    }

    public void setOnShapeSyncListener(OnShapeSyncListener syncListener) {
        this.syncListener = syncListener;
    }

    /**
     * 显示一页课件：每个元素是一个图形的 JSON（type 为 circle、path、image 或 text）。
     * 画布尚无尺寸时，在测量时创建图形控件。
     */
    public void setPageData(JSONArray shapes) {
        pageShapes = shapes;
        buildShapes();
    }

    private void buildShapes() {
        removeShapes();
        // Shapes cannot be sized without a canvas width, so building waits; changeSize calls back
        // here when the first size arrives.
        if (pageShapes == null || canvasWidth <= 0) {
            return;
        }
        for (int i = 0; i < pageShapes.length(); i++) {
            JSONObject json = pageShapes.optJSONObject(i);
            if (json != null) {
                addShapeView(new CCCoursewareInfo(json));
            }
        }
    }

    /**
     * Returns null for an unknown type, so callers that use the result must only pass known types.
     */
    private BaseShapeView addShapeView(CCCoursewareInfo info) {
        BaseShapeView view;
        String type = info.getType();
        if ("circle".equals(type)) {
            view = new CircleShapeView(getContext(), info, canvasWidth, canvasHeight, this);
        } else if ("path".equals(type)) {
            view = new PathShapeView(getContext(), info, canvasWidth, canvasHeight, this);
        } else if ("image".equals(type)) {
            view = new ImageShapeView(getContext(), info, canvasWidth, canvasHeight, this);
        } else if ("text".equals(type)) {
            view = new TextShapeView(getContext(), info, canvasWidth, canvasHeight, this);
        } else {
            Tools.loge(TAG, "unknown shape type:" + type);
            return null;
        }
        addView(view);
        shapeViews.add(view);
        return view;
    }

    private void removeShapes() {
        for (BaseShapeView view : shapeViews) {
            removeView(view);
        }
        shapeViews.clear();
        selectedView = null;
        editingText = null;
    }

    /**
     * 画布取本控件的尺寸；在测量时应用，这样新建或缩放的图形控件在同一次布局中得到尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Only a real, changed size is applied; zero sizes from early measure passes are ignored.
        if (w > 0 && h > 0 && (w != canvasWidth || h != canvasHeight)) {
            changeSize(w, h);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 画布尺寸改变：图形随画布缩放并移到新位置
     */
    public void changeSize(int width, int height) {
        // For example, going from 0 to 1080 wide builds every shape at the new size, while going
        // from 1080 to 720 rescales the existing views instead of rebuilding them.
        boolean firstSize = canvasWidth <= 0;
        canvasWidth = width;
        canvasHeight = height;
        if (firstSize) {
            buildShapes();
            return;
        }
        for (BaseShapeView view : shapeViews) {
            view.changeSize(width, height);
        }
    }

    public void setCurrentPaintTool(int tool) {
        currentTool = tool;
        // Leaving the text tool ends any text edit, so sendDrawText no longer replaces that
        // shape's content.
        if (tool != TOOL_TEXT) {
            editingText = null;
        }
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 是否有画笔权限：无权限时图形不能选中、拖动或编辑
     */
    public void authority(boolean authority) {
        this.authority = authority;
        if (!authority) {
            select(null);
            editingText = null;
        }
    }

    /**
     * 开始上课后，改动才同步给房间
     */
    public void startLive() {
        live = true;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    private boolean canEdit() {
        // With the trigger tool, shapes are not selectable, even with authority.
        return authority && currentTool != TOOL_TRIGGER;
    }

    private boolean isDrawTool() {
        return currentTool == TOOL_PEN || currentTool == TOOL_FLUORESCENT_PEN || currentTool == TOOL_STRAIGHT_LINE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastClickTime = System.currentTimeMillis();
                downX = ev.getX();
                downY = ev.getY();
                gestureMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement beyond touchSlop on either axis counts. For example, with a slop of 8,
                // a 10 px horizontal drift marks the gesture as moved.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    gestureMoved = true;
                }
                break;
        }
        // The tap is handled after the normal dispatch, using the UP coordinates, and only with an
        // editing tool that is not a drawing tool.
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !gestureMoved && canEdit() && !isDrawTool()) {
            onTap(ev.getX(), ev.getY());
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 无权编辑时图形控件收不到触摸，也就不能拖动；画笔工具在图形上也是画线
        return !canEdit() || isDrawTool();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 可编辑时接住空白处的点击（文本工具落点、取消选中）和画笔；否则让触摸穿过
        if (!canEdit()) {
            return false;
        }
        if (isDrawTool()) {
            onStrokeTouch(event);
        }
        return true;
    }

    private void onStrokeTouch(MotionEvent event) {
        float[] point = { event.getX(), event.getY() };
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokePoints.clear();
                strokePoints.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                // The straight-line tool keeps only the start point and the latest point: the
                // first move adds the second point, and later moves replace it.
                if (currentTool == TOOL_STRAIGHT_LINE && strokePoints.size() > 1) {
                    strokePoints.set(1, point);
                } else {
                    strokePoints.add(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A stroke is kept only if the finger moved beyond touchSlop, so a plain tap with
                // a pen adds nothing.
                if (gestureMoved) {
                    addStroke();
                }
                strokePoints.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                strokePoints.clear();
                break;
        }
        // Redraws on every event, so dispatchDraw shows the stroke in progress or removes it after
        // UP.
        invalidate();
    }

    /**
     * 荧光笔用半透明的当前颜色
     */
    private String strokeColor() {
        // For example, #FF000F becomes #80FF000F, the same color with alpha 0x80. Shorter or
        // longer strings are used unchanged.
        if (currentTool == TOOL_FLUORESCENT_PEN && color.length() == 7) {
            return "#80" + color.substring(1);
        }
        return color;
    }

    /**
     * 画完的一笔成为一个路径图形（画布坐标即图形坐标）并同步
     */
    private void addStroke() {
        // Bounds start at opposite extremes so the first point sets all four. For example, points
        // (10,20) and (30,60) give center (20,40), width 20 and height 40.
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        JSONArray path = new JSONArray();
        try {
            for (float[] p : strokePoints) {
                l = Math.min(l, p[0]);
                t = Math.min(t, p[1]);
                r = Math.max(r, p[0]);
                b = Math.max(b, p[1]);
                // The first point is tagged M and each later one L; for example, ["M",10,20] then
                // ["L",30,60].
                path.put(new JSONArray().put(path.length() == 0 ? "M" : "L").put(p[0]).put(p[1]));
            }
            JSONObject json = newShapeJson("path", (l + r) / 2, (t + b) / 2, r - l, b - t);
            json.put("path", path);
            json.put("stroke", strokeColor());
            json.put("strokeWidth", strokeWidth);
            json.put("strokeLineJoin", "round");
            json.put("strokeLineCap", "round");
            sync("add", addShapeView(new CCCoursewareInfo(json)).getCoursewareInfo());
        } catch (JSONException e) {
            Tools.handleException(TAG, e);
        }
    }

    private JSONObject newShapeJson(String type, float centerX, float centerY, float width, float height)
            throws JSONException {
        // Ids join the type, the current milliseconds and the counter, as in path_<ms>_3. canvasW
        // and canvasH record the canvas size at creation.
        return new JSONObject().put("id", type + "_" + System.currentTimeMillis() + "_" + (shapeCounter++))
                .put("type", type).put("canvasW", canvasWidth).put("canvasH", canvasHeight)
                .put("centerX", centerX).put("centerY", centerY).put("width", width).put("height", height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A single point is not drawn. The live stroke is painted over the children with the
        // current width and color.
        if (strokePoints.size() > 1) {
            strokePath.reset();
            strokePath.moveTo(strokePoints.get(0)[0], strokePoints.get(0)[1]);
            for (int i = 1; i < strokePoints.size(); i++) {
                strokePath.lineTo(strokePoints.get(i)[0], strokePoints.get(i)[1]);
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(Color.parseColor(strokeColor()));
            canvas.drawPath(strokePath, strokePaint);
        }
    }

    private void onTap(float x, float y) {
        BaseShapeView hit = null;
        // The hit test walks backwards, so the last added shape is found first. The hit box is the
        // view's position plus its layout width and height, with the right and bottom edges
        // excluded.
        for (int i = shapeViews.size() - 1; i >= 0 && hit == null; i--) {
            BaseShapeView view = shapeViews.get(i);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            if (x >= view.getX() && x < view.getX() + params.width && y >= view.getY()
                    && y < view.getY() + params.height) {
                hit = view;
            }
        }
        if (hit != null) {
            onShapeClick(hit.getCoursewareInfo());
        } else {
            // A tap on empty space clears the selection. With the text tool it also records where
            // new text will go and asks for input.
            select(null);
            editingText = null;
            if (currentTool == TOOL_TEXT) {
                textX = x;
                textY = y;
                if (textClickListener != null) {
                    textClickListener.onClick();
                }
            }
        }
    }

    private BaseShapeView findView(CCCoursewareInfo shape) {
        for (BaseShapeView view : shapeViews) {
            // Identity comparison: only the exact info object a view holds matches, not an equal
            // copy.
            if (view.getCoursewareInfo() == shape) {
                return view;
            }
        }
        return null;
    }

    private void select(BaseShapeView view) {
        if (selectedView != null && selectedView != view) {
            selectedView.setDrawStroke(false);
        }
        selectedView = view;
        if (view != null) {
            view.setDrawStroke(true);
        }
    }

    /**
     * 点中图形：选中它；文本工具下点中文本图形时回调 TextClickListener，之后发送的文本替换它的内容
     */
    @Override
    public void onShapeClick(CCCoursewareInfo shape) {
        BaseShapeView view = findView(shape);
        select(view);
        if (currentTool == TOOL_TEXT && view instanceof TextShapeView) {
            editingText = (TextShapeView) view;
            if (textClickListener != null) {
                textClickListener.onClick();
            }
        }
    }

    /**
     * 拖动结束：只有真正移动过（超过 touch slop）才同步
     */
    @Override
    public void onShapeMoved(CCCoursewareInfo shape) {
        // gestureMoved is the flag dispatchTouchEvent keeps for the current gesture, so a drag
        // within touchSlop is not synced.
        if (gestureMoved) {
            sync("move", shape);
        }
    }

    public boolean haveSelectView() {
        return selectedView != null;
    }

    public void deleteSelectShape() {
        if (selectedView == null) {
            return;
        }
        BaseShapeView view = selectedView;
        removeShapeView(view);
        sync("delete", view.getCoursewareInfo());
    }

    private void removeShapeView(BaseShapeView view) {
        removeView(view);
        shapeViews.remove(view);
        if (selectedView == view) {
            selectedView = null;
        }
        if (editingText == view) {
            editingText = null;
        }
    }

    /**
     * 发送文本：编辑中的文本图形换成新内容；否则以当前颜色和字号在文本工具的落点新建文本
     */
    public void sendDrawText(String text) {
        // Empty text or missing authority sends nothing and keeps the pending drop point.
        if (text == null || text.length() == 0 || !authority) {
            return;
        }
        if (editingText != null) {
            // 文本框按新内容重新量出尺寸，避免新文本被缩小到旧文本框里
            CCCoursewareInfo info = editingText.getCoursewareInfo();
            float[] size = measureText(text, info.getTextSize());
            // Converts current-canvas pixels to the shape's own canvas scale; for example, a shape
            // made at width 1200 and shown at 600 doubles the measured size.
            float toInfo = info.getCanvasW() / canvasWidth;
            info.setWidth(size[0] * toInfo);
            info.setHeight(size[1] * toInfo);
            info.setTextContent(text);
            editingText.updateText(info);
            sync("update", info);
            return;
        }
        // New text needs a drop point, set by a tap on empty space, and a canvas that has a size.
        if (textX < 0 || canvasWidth <= 0) {
            return;
        }
        float[] size = measureText(text, textSize);
        try {
            // textX and textY are the top-left of the text box, but the shape stores its center,
            // so half the measured size is added.
            JSONObject json = newShapeJson("text", textX + size[0] / 2, textY + size[1] / 2, size[0], size[1]);
            json.put("fill", color);
            json.put("textSize", textSize);
            json.put("textContent", text);
            sync("add", addShapeView(new CCCoursewareInfo(json)).getCoursewareInfo());
        } catch (JSONException e) {
            Tools.handleException(TAG, e);
        }
        textX = -1;
        textY = -1;
    }

    private float[] measureText(String text, float designTextSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size scales with canvas width; for example, size 10 on a 1200 px canvas is measured
        // at 20 px. Results are rounded up to whole pixels.
        paint.setTextSize(designTextSize * canvasWidth / DESIGN_WIDTH);
        float[] size = TextMeasurer.measure(text, paint);
        return new float[] { (float) Math.ceil(size[0]), (float) Math.ceil(size[1]) };
    }

    /**
     * 清屏；send 为 true 且已上课时同步给房间
     */
    public void clearScreen(boolean send) {
        // Dropping pageShapes stops a later first-size build from restoring the cleared page.
        pageShapes = null;
        removeShapes();
        if (send) {
            // clear is synced with a null shape, and it reaches the listener only after startLive.
            sync("clear", null);
        }
    }

    /**
     * 房间里他人的改动（shape 为图形的 JSON，clear 时为 null）：add 显示图形，move、update 把该 id 的图形
     * 放成给出的位置和样子，delete 移除它，clear 清空画板；这些改动不再同步回房间
     */
    public void applyShapeSync(String action, JSONObject shape) {
        if ("clear".equals(action)) {
            clearScreen(false);
            return;
        }
        CCCoursewareInfo info = new CCCoursewareInfo(shape);
        if ("add".equals(action)) {
            addShapeView(info);
            return;
        }
        // If no view has the id, move, update and delete do nothing.
        for (BaseShapeView view : shapeViews) {
            // Matched by id rather than identity; only the first view with that id is changed.
            if (TextUtils.equals(view.getCoursewareInfo().getId(), info.getId())) {
                if ("delete".equals(action)) {
                    removeShapeView(view);
                } else if (view instanceof TextShapeView) {
                    ((TextShapeView) view).updateText(info);
                } else {
                    view.applyInfo(info, false);
                }
                return;
            }
        }
    }

    public void release() {
        // Clears without syncing and drops both listeners; live is reset, so nothing is sent until
        // startLive is called again.
        clearScreen(false);
        textClickListener = null;
        syncListener = null;
        live = false;
    }

    private void sync(String action, CCCoursewareInfo shape) {
        // Both conditions matter: edits made before startLive, or with no listener set, are
        // applied locally only.
        if (live && syncListener != null) {
            syncListener.onShapeSync(action, shape);
        }
    }
}
