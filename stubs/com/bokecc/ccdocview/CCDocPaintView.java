/*
 * Stand-in for the document library's page renderer com.bokecc.ccdocview.CCDocPaintView (outside
 * code that no registry serves; a renderer is not rebuilt): a plain view that keeps the page,
 * strokes and tool state it is given, draws the strokes (on a plain light page when it holds a
 * document's page), sends this user's own strokes, texts and slide steps to the room through
 * CCAtlasClient, and calls its listeners as the room code expects.
 * A document message is {"action", "value": {"msgid", "docid", "page", "step", "data"}}; a draw's
 * data is {"type": "line" | "text" | "clear" | "undo", "color", "width", "points": [x, y, ...],
 * "text", "textSize"}, points as rates of the page. Called members only.
 */
package com.bokecc.ccdocview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bokecc.ccdocview.model.DocOperatorBean;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCDocPaintView extends View {

    public enum StudentPermissonType { TIGGER, DRWA, NONE }

    public enum DpLoadType { CCDocDrawComplete }

    public interface OnDpListener {
        void onDpLoad(String docId, DpLoadType type, int width, int height);
    }

    public interface OnDocPageChangeListener {
        void onDocPageChange(String rid, int pageNo);
    }

    public interface TextClickListener {
        void onClick();
    }

    private static final int TOOL_TEXT = 2;

    private static final int PAGE = 0xFFF5F5F5;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String docId;
    private int page;
    private int step;
    private int frameWidth;
    private int frameHeight;
    private int zoomMode = 1;
    private boolean noInterceptor;
    private StudentPermissonType permission = StudentPermissonType.NONE;
    private String color = "#ff0000";
    private float strokeWidth = 1;
    private int textSize = 10;
    private int tool = -1;
    private long lastClickTime;
    private double tapX;
    private double tapY;
    private String mediaData;
    private JSONArray line;
    /** Strokes by page. */
    private Map<Integer, List<JSONObject>> strokes = new HashMap<>();
    private OnDpListener dpListener;
    private OnDocPageChangeListener pageChangeListener;
    private TextClickListener textClickListener;

    public CCDocPaintView(Context context) {
        super(context);
    }

    /** A page_change record: the document and the page it opens on. */
    public void setDocHistory(int type, String json) {
        try {
            JSONObject value = new JSONObject(json).getJSONObject("value");
            docId = value.optString("docid");
            page = value.optInt("page");
            pageLoaded();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getDocId() {
        return docId;
    }

    public int getCurrentPage() {
        return page;
    }

    public int getStep() {
        return step;
    }

    /** 1: the page fits the frame, 2: the page keeps its size and can scroll. */
    public void setDocFrame(int width, int height, int mode) {
        frameWidth = width;
        frameHeight = height;
        zoomMode = mode;
    }

    public int getCurrentDocZoomMode() {
        return zoomMode;
    }

    public void setNeedPageChange(boolean needPageChange) {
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

    public void setCurrentPaintTool(int tool) {
        this.tool = tool;
    }

    public void setCanScroll(boolean canScroll) {
    }

    /** true: this user's touches draw. */
    public void setNoInterceptor(boolean noInterceptor) {
        this.noInterceptor = noInterceptor;
    }

    /** TIGGER: a tap plays the slide's next step. */
    public void setStudentPermisson(StudentPermissonType permission) {
        this.permission = permission;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    public void setDpListener(OnDpListener listener) {
        dpListener = listener;
    }

    public void setDocPageChangeListener(OnDocPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setTextClickListener(TextClickListener listener) {
        textClickListener = listener;
    }

    public void scrollDocByRate(double x, double y) {
        scrollTo((int) (x * frameWidth), (int) (y * frameHeight));
    }

    public void handleMediaData(String data) {
        mediaData = data;
    }

    public String getMediaData() {
        return mediaData;
    }

    public void handlePPTTriggerData(String data) {
        try {
            step = new JSONObject(data).optInt("step", step);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void receivePageChangeEvent(String data) {
        showPage(value(data));
    }

    public void receivePPTAnimationEvent(String data) {
        step = value(data).optInt("step");
    }

    public void receiveDrawEvent(String data) {
        draw(value(data));
    }

    /** The same messages through the room's sync channel. */
    public void onDocSyncMessageReceived(JSONObject message) {
        JSONObject value = message.optJSONObject("value");
        String action = message.optString("action");
        if ("draw".equals(action)) {
            draw(value);
        } else if ("page_change".equals(action)) {
            showPage(value);
        } else if ("animation_change".equals(action)) {
            step = value.optInt("step");
        }
    }

    /** Draw messages of the room's history. */
    public void loadHistoryDrawData(JSONArray messages) {
        for (int i = 0; i < messages.length(); i++) {
            draw(messages.optJSONObject(i).optJSONObject("value"));
        }
    }

    /** Strokes kept by getCurrentData. */
    public void loadHistoryDrawData(Map data) {
        strokes.putAll(data);
        invalidate();
    }

    public Map getCurrentData() {
        return strokes;
    }

    public void sendDrawText(String text) {
        try {
            send(new JSONObject().put("type", "text").put("text", text).put("color", color)
                    .put("textSize", textSize).put("points", new JSONArray().put(tapX).put(tapY)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void clearPaintData() {
        sendType("clear");
    }

    public void undo() {
        sendType("undo");
    }

    public void release() {
        dpListener = null;
        pageChangeListener = null;
        textClickListener = null;
    }

    /** The room's record of every page's draws, by document id. */
    public static void getDrawHistory(final CCRequestCallback callback) {
        final HashMap<String, JSONArray> history = CCAtlasClient.getInstance().getDrawHistory();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(history);
            }
        });
    }

    /** A document window's operation to everybody in the room. */
    public static void sendPusherEvent(DocOperatorBean bean) {
        try {
            CCAtlasClient.getInstance().sendDocOperator(new JSONObject().put("action", "dom_operate_message")
                    .put("value", new JSONObject(new Gson().toJson(bean))).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastClickTime = System.currentTimeMillis();
        }
        if (permission == StudentPermissonType.TIGGER) {
            if (action == MotionEvent.ACTION_UP) {
                step++;
                sendMessage("animation_change", null);
            }
            return true;
        }
        if (!noInterceptor) {
            return false;
        }
        double x = event.getX() / Math.max(1, getWidth());
        double y = event.getY() / Math.max(1, getHeight());
        if (tool == TOOL_TEXT) {
            if (action == MotionEvent.ACTION_UP) {
                tapX = x;
                tapY = y;
                if (textClickListener != null) {
                    textClickListener.onClick();
                }
            }
            return true;
        }
        try {
            if (action == MotionEvent.ACTION_DOWN) {
                line = new JSONArray();
            }
            line.put(x).put(y);
            if (action == MotionEvent.ACTION_UP) {
                send(new JSONObject().put("type", "line").put("color", color).put("width", strokeWidth)
                        .put("points", line));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (docId != null) { // a document's page: plain and light; the whiteboard keeps its background
            canvas.drawColor(PAGE);
        }
        List<JSONObject> pageStrokes = strokes.get(page);
        if (pageStrokes == null) {
            return;
        }
        for (JSONObject stroke : pageStrokes) {
            JSONArray points = stroke.optJSONArray("points");
            paint.setColor(Color.parseColor(stroke.optString("color", "#ff0000")));
            if ("text".equals(stroke.optString("type"))) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(stroke.optInt("textSize"));
                canvas.drawText(stroke.optString("text"), (float) points.optDouble(0) * getWidth(),
                        (float) points.optDouble(1) * getHeight(), paint);
                continue;
            }
            Path path = new Path();
            path.moveTo((float) points.optDouble(0) * getWidth(), (float) points.optDouble(1) * getHeight());
            for (int i = 2; i + 1 < points.length(); i += 2) {
                path.lineTo((float) points.optDouble(i) * getWidth(), (float) points.optDouble(i + 1) * getHeight());
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((float) stroke.optDouble("width", 1));
            canvas.drawPath(path, paint);
        }
    }

    private JSONObject value(String data) {
        try {
            return new JSONObject(data).getJSONObject("value");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void showPage(JSONObject value) {
        page = value.optInt("page");
        step = 0;
        if (pageChangeListener != null) {
            pageChangeListener.onDocPageChange(docId, page);
        }
        pageLoaded();
        invalidate();
    }

    /** The page is drawn once the frame is laid out. */
    private void pageLoaded() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (dpListener != null) {
                    dpListener.onDpLoad(docId, DpLoadType.CCDocDrawComplete, frameWidth, frameHeight);
                }
            }
        });
    }

    private void draw(JSONObject value) {
        int strokePage = value.optInt("page");
        JSONObject data = value.optJSONObject("data");
        List<JSONObject> pageStrokes = strokes.get(strokePage);
        if (pageStrokes == null) {
            pageStrokes = new ArrayList<>();
            strokes.put(strokePage, pageStrokes);
        }
        String type = data.optString("type");
        if ("clear".equals(type)) {
            pageStrokes.clear();
        } else if ("undo".equals(type)) {
            if (!pageStrokes.isEmpty()) {
                pageStrokes.remove(pageStrokes.size() - 1);
            }
        } else {
            pageStrokes.add(data);
        }
        invalidate();
    }

    private void sendType(String type) {
        try {
            send(new JSONObject().put("type", type));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Draws on this view and sends the draw to the room. */
    private void send(JSONObject data) {
        JSONObject value = sendMessage("draw", data);
        draw(value);
    }

    private JSONObject sendMessage(String action, JSONObject data) {
        try {
            JSONObject value = new JSONObject().put("docid", docId).put("page", page).put("step", step);
            if (data != null) {
                value.put("data", data);
            }
            CCAtlasClient.getInstance().sendDocMessage(
                    new JSONObject().put("action", action).put("value", value).toString());
            return value;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
