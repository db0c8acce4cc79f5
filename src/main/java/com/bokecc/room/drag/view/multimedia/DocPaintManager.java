/*
 * Runs the document area of a classroom screen. It builds one board, either a courseware view or a
 * whiteboard paint view, and keeps one floating window per open document in docViews, keyed by doc
 * id. Each window is laid out from position rates multiplied by the current zone size. Remote
 * messages come in through the socket, sync and operation listeners registered in initListeners;
 * they are filtered by msgid and routed by doc id to the matching CCDocPaintView. Local window
 * actions go through ControlSizeListener and updateDocViewState into sendDocOperation, which
 * broadcasts rates and a rising zIndexCounter. Permission flags are shared fields reapplied to
 * open windows and to windows added later, and a second section manages inserted media views above
 * the documents.
 */
package com.bokecc.room.drag.view.multimedia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bokecc.ccdocview.CCDocPaintView;
import com.bokecc.ccdocview.SPUtil;
import com.bokecc.ccdocview.model.DocOperatorBean;
import com.bokecc.common.utils.DensityUtil;
import com.bokecc.common.utils.Tools;
import com.bokecc.courseware.view.CCCoursewareView;
import com.bokecc.courseware.view.listener.TextClickListener;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastUtil;
import com.bokecc.room.drag.model.DocAddPage;
import com.bokecc.room.drag.model.DocLibDocBean;
import com.bokecc.room.drag.model.DocListBean;
import com.bokecc.room.drag.model.DocMediaBean;
import com.bokecc.room.drag.model.DocPageInfo;
import com.bokecc.room.drag.model.DocScrollData;
import com.bokecc.room.drag.model.DomVideoBean;
import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.room.drag.view.multimedia.doc.DocView;
import com.bokecc.room.drag.view.multimedia.doc.SendTextView;
import com.bokecc.room.drag.view.video.widget.AtlasPlayerView;
import com.bokecc.room.drag.view.video.widget.BaseVideoWidget;
import com.bokecc.room.drag.view.video.widget.InterCutVideoView;
import com.bokecc.room.drag.view.video.widget.StreamVideoView;
import com.bokecc.room.drag.view.video.widget.SuspensionVideoView;
import com.bokecc.room.drag.view.widget.DragResizeLayout;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCCoursewareInfo;
import com.bokecc.sskt.base.callback.OnDocSyncMessageListener;
import com.bokecc.sskt.base.callback.OnOperationDocListener;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.util.LogUtil;
import com.bokecc.sskt.base.socket.CCSocketManager;
import com.bokecc.sskt.base.socket.listener.CCDocSocketListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns the views under the inflated doc layout. Callers are expected to set the
 * listeners through the setters before events arrive, because most notifications are skipped when
 * docManagerListener is null.
 */
public class DocPaintManager {
    private OnSuccessListener onSuccessListener;
    public interface OnSuccessListener {
        void onSuccess();
    }
    private static final String TAG = "DocPaintManager";
    private static final String TAG_DOC_MEDIA = "DocPaintManager_docMedia";
    private static final String TAG_DOC_PPT_TRIGGER = "DocPaintManager_doc_ppt_trigger";
    /**
     * Action codes passed to sendDocOperation, which maps each one to an operation name and a
     * display state. ACTION_RESTORE and ACTION_RESTORE_PPT both send "restore" and differ only in
     * display state and pptDisplay.
     */
    private static final int ACTION_DRAG = 0;
    private static final int ACTION_ENLARGE = 1;
    private static final int ACTION_ZOOM_IN = 2;
    private static final int ACTION_MINIMIZE = 4;
    private static final int ACTION_RESTORE = 5;
    private static final int ACTION_RESTORE_PPT = 6;
    private static final int ACTION_BACK_TO_WHITEBOARD = 7;
    private static final int ACTION_BACK_TO_DOC = 8;
    // frame modes of CCDocPaintView
    private static final int DOC_MODE_FIT = 1;
    /**
     * toPptMode maps a received pptDisplay of 0 to DOC_MODE_FIT and every other value to
     * DOC_MODE_DEFAULT; only DEFAULT frames allow scrolling in handleDocViewScroll and
     * setAllDocPaintTool.
     */
    private static final int DOC_MODE_DEFAULT = 2;
    // paint tool types
    private static final int HAND_MODE_BRUSH = 1;
    /**
     * GRAB lets a teacher move windows and scroll DEFAULT frames. ERASURE and PREVIOUS also act at
     * once on the active view in setAllDocPaintTool, besides being stored as the current tool.
     */
    private static final int HAND_MODE_ERASURE = 3;
    private static final int HAND_MODE_PREVIOUS = 6;
    private static final int HAND_MODE_GRAB = 8;
    // display states of a document view
    private static final int DISPLAY_DRAG_ZOOMIN = 1;
    private static final int DISPLAY_MINIMIZE = 2;
    private static final int DISPLAY_MAXIMIZE = 3;
    private BaseActivity container;
    private FrameLayout studentDocContainer;
    private FrameLayout docZone;
    private FrameLayout docParent;
    private FullScreenListener fullScreenListener;
    /**
     * Current zone size in pixels. toggleFullScreen changes it, and every rate-to-pixel conversion
     * in this class multiplies by these two values, so they must be updated before windows are
     * re-laid out.
     */
    private int docZoneWidth;
    private int docZoneHeight;

    private ImageView zoomButton;
    private boolean isFloatLayout; // 是否浮动模式
    private boolean isFullScreen;
    /**
     * originalDocWidth is captured once in initZoomButton; baseDocWidth holds the full-screen
     * width so scaleInterCutView can scale the media view back by the inverse ratio.
     */
    private int originalDocWidth;
    private int baseDocWidth;
    /**
     * Constructor sizes that toggleFullScreen restores when leaving full screen; the size computed
     * for full screen is discarded on the way back.
     */
    private int originalWidth;
    private int originalHeight;
    private int rightPadding;
    private double aspectRatio;

    /**
     * Open document windows keyed by the DocView id given in bindDocView. A ConcurrentHashMap lets
     * removeAllDocViews iterate while releaseDocView removes entries from the same map.
     */
    private ConcurrentHashMap<String, StreamVideoView> docViews = new ConcurrentHashMap<>();
    /**
     * Incremented on every added window and every sent operation, and sent as zIndex so receivers
     * can order windows; the inserted-media close listener advances it by two.
     */
    private int zIndexCounter;
    /**
     * Windows that are minimized. They stay children of docParent with visibility GONE, so
     * reShowDocView can show them again without rebuilding, and onDocWindowGone compares this list
     * against docViews.
     */
    private ArrayList<DragResizeLayout> hiddenDocViews = new ArrayList<>();

    // 该模块大画笔工具
    private int paintTool = -1;
    private String paintColor = "#FF000F";
    private float strokeWidth = 1;
    private int textSize = 10;

    /**
     * Draw data saved from windows closed by hand, keyed by paint view doc id. addDocView reloads
     * it when the same rid is opened again; stopClass and removeAllDocViews clear it.
     */
    private Map<String,Map> historyData = new HashMap();

    /**
     * hasAuth treats a teacher as able to draw even without hasDrawAuth, so revoking draw
     * authority from a teacher leaves drawing enabled.
     */
    private boolean isTeacher;
    private boolean hasPptAuth;
    private boolean hasDrawAuth;
    private boolean canScroll = false; // 是否允许学生自由滚动
    /**
     * Picks which board initViews creates. Only one of coursewareView and whiteBoardView is built,
     * and every later branch on this flag chooses the one that exists.
     */
    private boolean isCoursewareMode = true;
    private CCCoursewareView coursewareView;
    private CCDocPaintView whiteBoardView;

    private ArrayList<DocListBean> docList = new ArrayList<>();
    /**
     * msgids already applied, shared by the socket and sync paths so a message arriving through
     * both is applied once. It only grows until clearAllViewSource clears it.
     */
    private ArrayList<String> handledMsgIds = new ArrayList<>();
    private DocManagerListener docManagerListener;
    private SendTextView sendTextView;
    private DpLoadListener dpLoadListener;
    private DocTextClickListener textClickListener;
    /**
     * Media state waiting for a document to finish drawing, keyed by doc id. DpLoadListener takes
     * each entry at most once, removing it when that document first completes.
     */
    private HashMap<String, DocMediaBean> mediaMap;

    public DocPaintManager(BaseActivity container, boolean isPlayback,
                           boolean isFloatLayout, int docZoneWidth,
                           int docZoneHeight,int rightPadding,double aspectRatio) {
        // The stub must be inflated before initViews, because every findViewById there resolves
        // views that exist only in the inflated layout.
        ViewStub docViewStub = container.findViewById(R.id.view_video_doc_layout);
        docViewStub.inflate();
        this.container = container;
        this.isFloatLayout = isFloatLayout;
        this.isPlaybackMode = isPlayback;
        this.docZoneWidth = docZoneWidth;
        this.docZoneHeight = docZoneHeight;
        originalWidth = docZoneWidth;
        originalHeight = docZoneHeight;
        this.rightPadding = rightPadding;
        this.aspectRatio = aspectRatio;
        // Sizes and flags are stored first because initViews reads them. initListeners must follow
        // initViews, since it calls init on the sendTextView that initViews looks up.
        initViews();
        initListeners();
        // A manager created while the room is already live starts the courseware at once;
        // otherwise startClass starts it later.
        if (isCoursewareMode && CCAtlasClient.getInstance().isRoomLive()) {
            coursewareView.startLive();
        }
    }

    // 初始化布局
    private void initViews() {
        // Finds the containers, sizes the doc zone and creates the board. Each call adds a new
        // board view to the paint holder, so it runs once, from the constructor.
        studentDocContainer = container.findViewById(R.id.student_doc_container);
        docZone = container.findViewById(R.id.levelContentZone);
        docParent = container.findViewById(R.id.doc_parent);
        sendTextView = container.findViewById(R.id.doc_send_text);

        FrameLayout.LayoutParams docZoneParams = new FrameLayout.LayoutParams(docZoneWidth, docZoneHeight);
        // Outside float layout the zone is centered horizontally in the visible window frame.
        // Example: a 1920 px frame and a 1600 px zone give 160 px margins on both sides, with a
        // fixed 47 dp top margin.
        if (!isFloatLayout) {
            Rect outRect = new Rect();
            container.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            Tools.log(TAG, "outRect.right-outRect.left:" + (outRect.right-outRect.left)+
                    ", docZoneWidth:" + docZoneWidth + "，docZoneHeight：" + docZoneHeight);
            int leftMargin = (Math.abs(outRect.right-outRect.left)- docZoneWidth)/2;
            int topMargin = DensityUtil.dp2px(container, 47);
            docZoneParams.leftMargin = leftMargin;
            docZoneParams.rightMargin = leftMargin;
            docZoneParams.topMargin = topMargin;
        } else {
            docZoneParams.gravity = Gravity.CENTER_VERTICAL;
            initZoomButton();
        }
        docZone.setLayoutParams(docZoneParams);

        FrameLayout paintHolder = container.findViewById(R.id.cc_paint_board_holder);
        textClickListener = new DocTextClickListener();
        // The courseware view fills the holder and starts with the same red as the paintColor
        // default; its text clicks open the shared send-text panel.
        if (isCoursewareMode) {
            coursewareView = new CCCoursewareView(
                   container);
            FrameLayout.LayoutParams paintBoardViewParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            coursewareView.setLayoutParams(paintBoardViewParams);
            paintHolder.addView(coursewareView);
            coursewareView.setVisibility(View.VISIBLE);
            coursewareView.setColor("#FF000F");
            coursewareView.setTextClickListener(new CoursewareTextClickListener());
            coursewareView.setOnShapeSyncListener(new CCCoursewareView.OnShapeSyncListener() {
                // Each local board change goes to the room as a doc message of the form {action:
                // "courseware", value: {operation, shape}}; a null shape is sent as null. Other
                // clients apply it through the JSONObject variant of OnDocSyncMessageReceived.
                @Override
                public void onShapeSync(String action, CCCoursewareInfo shape) {
                    // 画板的每个改动一条消息发给房间，如 CCDocPaintView 发送画笔
                    try {
                        CCAtlasClient.getInstance().sendDocMessage(new JSONObject().put("action", "courseware")
                                .put("value", new JSONObject().put("operation", action)
                                        .put("shape", shape == null ? null : shape.toJson())).toString());
                    } catch (JSONException e) {
                        Tools.handleException(TAG, e);
                    }
                }
            });
        } else {
            // The whiteboard is framed to the whole zone in DEFAULT mode, with page changing off
            // and a transparent background so the zone background shows through.
            whiteBoardView = new CCDocPaintView(
                    container);
            FrameLayout.LayoutParams paintBoardViewParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            whiteBoardView.setLayoutParams(paintBoardViewParams);
            paintHolder.addView(whiteBoardView);
            Tools.logw(TAG, "非互动课件"+" mode :");
            whiteBoardView.setDocFrame(docZoneWidth,docZoneHeight,DOC_MODE_DEFAULT);
            whiteBoardView.setNeedPageChange(false);
            whiteBoardView.setBackgroundColor(Color.TRANSPARENT);
            whiteBoardView.setColor("#ff0000");
            whiteBoardView.setTextClickListener(textClickListener);
        }

    }

    private void initZoomButton() {
        // The width seen here is kept as the reference for scaling the inserted media view in
        // scaleInterCutView.
        originalDocWidth = docZoneWidth;
        zoomButton = container.findViewById(R.id.zoomButton);
        ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) zoomButton.getLayoutParams();
        // Places the button 40 dp left of the zone's right edge, counting the container's left
        // padding. Example: zone 1200, padding 100 and 40 dp of 120 px give a left margin of 1180.
        buttonParams.leftMargin = docZoneWidth+rightPadding-DensityUtil.dp2px(container, 40);
        zoomButton.setLayoutParams(buttonParams);
        docZone.setBackground(Tools.getGradientDrawable(0x4c000000, 5));
        setDocContainerSize(docZoneWidth, docZoneHeight, false);

        zoomButton.setVisibility(View.VISIBLE);
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
    }

    private void toggleFullScreen() {
        // The flag flips first; every size below depends on the new value.
        isFullScreen = !isFullScreen;
        Tools.log(TAG, "changSizeClick isFullScreen:" + isFullScreen);
        zoomButton.setImageResource(isFullScreen ? R.mipmap.saas_zoom_out : R.mipmap.saas_zoom_in);

        // The zone fills the real screen height, is scaled by aspectRatio, then clamped to the
        // width available. Example: height 1080 with ratio 16/9 gives 1920; if only 1800 px are
        // free, width becomes 1800 and height 1012.
        int fullHeight = DensityUtil.getRealHeight(container).y;
        int topMargin = 0;
        Tools.log(TAG, "screenHeight:" + fullHeight + ", topMargin:" + topMargin);
        int currentDocHeight = fullHeight + topMargin;
        int currentDocWidth = (int) (currentDocHeight * aspectRatio);
        // In full screen the whole screen width is available; otherwise 170 dp are kept free
        // beside the zone.
        int documentWidth = DensityUtil.getWidth(container) - DensityUtil.dp2px(container, isFullScreen ? 0 : 170);
        if (currentDocWidth > documentWidth) {
            currentDocWidth = documentWidth;
            currentDocHeight = (int) (currentDocWidth / aspectRatio);
        }
        ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) zoomButton.getLayoutParams();
        // In full screen the container takes the full width and height, and the button is shifted
        // by half the unused width so it stays on the right edge of the centered zone.
        if (isFullScreen) {
            docZoneWidth = currentDocWidth;
            docZoneHeight = currentDocHeight;
            setDocContainerSize(documentWidth, fullHeight, true);
            buttonParams.leftMargin = docZoneWidth - DensityUtil.dp2px(container, 40)+(documentWidth-currentDocWidth)/2;
        } else {
            // Leaving full screen ignores the computed size and restores the constructor size and
            // the padded button position.
            docZoneWidth = originalWidth;
            docZoneHeight = originalHeight;
            setDocContainerSize(docZoneWidth, docZoneHeight, false);
            buttonParams.leftMargin = docZoneWidth + rightPadding - DensityUtil.dp2px(container, 40);
        }
        zoomButton.setLayoutParams(buttonParams);

        FrameLayout.LayoutParams docZoneParams = new FrameLayout.LayoutParams(docZoneWidth, docZoneHeight);
        docZoneParams.gravity = Gravity.CENTER;
        // The zone is re-centered at its new size before the windows inside it are re-laid out.
        docZone.setLayoutParams(docZoneParams);

        // The whiteboard frame follows the zone only outside courseware mode; the courseware view
        // is resized at the end of this method.
        if (!isCoursewareMode) {
            whiteBoardView.setDocFrame(docZoneWidth, docZoneHeight, DOC_MODE_DEFAULT);
        }

        // Every document window is rebuilt from its stored rates so it keeps its relative place.
        // Example: widthRate 0.5 in a zone going from 1000 to 1600 px gives an 800 px window.
        for (int i = docParent.getChildCount() - 1; i >= 0; i--) {
            View childView = docParent.getChildAt(i);
            if (childView instanceof StreamVideoView) {
                StreamVideoView streamVideoView = (StreamVideoView) childView;
                streamVideoView.setOriginalSize(docZoneWidth, docZoneHeight);
                int childWidth = (int) (streamVideoView.getWidthRate() * docZoneWidth);
                int childHeight = (int) (streamVideoView.getHeightRate() * docZoneHeight);
                int leftMargin = (int) (streamVideoView.getLeftRate() * docZoneWidth);
                int topMarginChild = (int) (streamVideoView.getTopRate() * docZoneHeight);

                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(childWidth, childHeight);
                childParams.leftMargin = leftMargin;
                childParams.topMargin = topMarginChild;
                streamVideoView.setLayoutParams(childParams);

                DocView docView = streamVideoView.getUiDocView();
                // Maximized windows (isOut) frame the whole zone in their own ppt mode and may
                // regain scrolling. Windowed ones fit their page to the window's own size.
                if (streamVideoView.isOut()) {
                    docView .getCCDocPaintView().setDocFrame(docZoneWidth,docZoneHeight,toPptMode(streamVideoView.getDocMode()));
                    applyCanScroll(docView.getCCDocPaintView());
                }else{
                    docView .getCCDocPaintView().setDocFrame(childWidth,childHeight,DOC_MODE_FIT);

                }
                Tools.log(TAG, "the child index is " + i + ", getTitle:" + streamVideoView.getUiDocView().getTitle());
            }
        }
        // Must run after docZoneWidth is updated, because the scale is derived from the new width.
        scaleInterCutView(isFullScreen);

        // The listener learns the new state only after all views have been resized.
        if (fullScreenListener != null) {
            fullScreenListener.onFullScreenChanged(isFullScreen);
        }

        if (isCoursewareMode && coursewareView != null) {
            coursewareView.changeSize(docZoneWidth,docZoneHeight);
        }

    }

    private void scaleInterCutView(boolean isFullScreen) {
        // Going full screen scales by new width over original width and stores the new width.
        // Coming back scales by original over that stored width. Example: 1000 to 1600 gives 1.6;
        // back gives 0.625. baseDocWidth is updated even when no media view exists, so the return
        // ratio stays matched.
        double scale = 1;
        if (isFullScreen) {
            scale = (double) docZoneWidth / (double) originalDocWidth;
            baseDocWidth = docZoneWidth;
        } else {
            scale = (double) originalDocWidth / (double) baseDocWidth;
        }
        if (interCutView == null) {
            return;
        }

        // Position and size are scaled by the same factor, so the media view keeps its place
        // relative to the zone.
        int top = (int) (scale * interCutView.getTop());
        int left = (int) (scale * interCutView.getLeft());


        int width = (int) (interCutView.getWidth() * scale);
        int height = (int) (interCutView.getHeight() * scale);
        interCutView.layoutInDoc(top, left, width, height, docZoneWidth, docZoneHeight);

    }

    private int toPptMode(int pptMode) {
        return pptMode == 0 ? DOC_MODE_FIT : DOC_MODE_DEFAULT;
    }

    private void applyCanScroll(CCDocPaintView ccDocPaintView) {
        // Only ever turns scrolling on; with neither flag set the view keeps its current setting.
        if (canScroll || isTeacher) {
            ccDocPaintView.setCanScroll(true);
        }
    }

    public void setDocBackground(int color){
        studentDocContainer.setBackgroundColor(color);
    }

    private void setDocContainerSize(int width, int height, boolean isFullScreen) {
        // Outside full screen the container keeps rightPadding as its left margin, which matches
        // the padding counted into the zoom button position.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) studentDocContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.leftMargin = isFullScreen ? 0 : rightPadding;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        studentDocContainer.setLayoutParams(layoutParams);
    }

    private void initListeners() {
        // The listeners are built here and registered with singleton clients, so each new manager
        // replaces the previous manager's handlers. dpLoadListener must exist before addDocView
        // hands it to each paint view.
        dpLoadListener = new DpLoadListener();
        CCAtlasClient ccAtlasClient = CCAtlasClient.getInstance();
        ccAtlasClient.setDocSyncMessageListener(docSyncListener);
        CCSocketManager.getInstance().setDocSocketListener(socketListener);
        ccAtlasClient.setOnOperationDocListener(operationListener);
        sendTextView.init(container, new SendTextView.OnSendTextListener() {
            @Override
            public void onSend(String text) {
                // Typed text goes to whichever board or window was clicked last, as chosen by
                // getActiveDocView; nothing is sent when neither kind of view matches.
                Object activeDocView = getActiveDocView();
                if (activeDocView instanceof CCCoursewareView) {
                    ((CCCoursewareView) activeDocView).sendDrawText(text);
                }else if (activeDocView instanceof CCDocPaintView){

                    ((CCDocPaintView) activeDocView).sendDrawText(text);
                }

            }

            @Override
            public void onTextChanged(String s) {

            }

            @Override
            public void onEditVisibleChanged(boolean noEditVisible) {
                // Lets the host react when the text editor appears or disappears.
                if (docManagerListener != null) {
                    docManagerListener.onDocAuthChanged(noEditVisible);
                }
            }
        });
    }

    public void setStrokeWidth(float strokeWidth) {
        // The value is stored so windows added later and later grants of authority pick it up,
        // then pushed to every open window and to the board.
        this.strokeWidth = strokeWidth;
        for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
            entry.getValue().getUiDocView().getCCDocPaintView().setStrokeWidth(strokeWidth);
        }
        if (isCoursewareMode) {
            coursewareView.setStrokeWidth(strokeWidth);
        }else {
            whiteBoardView.setStrokeWidth(strokeWidth);
        }
    }

    public void setTextSize(int size) {
        // Same pattern as setStrokeWidth: stored for later windows and authority changes, then
        // applied to all open views.
        this.textSize = size;
        Tools.log(TAG,"size:"+size);
        for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
            entry.getValue().getUiDocView().getCCDocPaintView().setTextSize(size);
        }
        if (isCoursewareMode) {

            coursewareView.setTextSize(size);
        }else {
            whiteBoardView.setTextSize(size);
        }
    }

    public void setColor(String color) {
        // Stored and applied to every window and the board; applyAuthToPaintView and applyDocAuth
        // reapply it when authority changes.
        this.paintColor = color;
        for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
            entry.getValue().getUiDocView().getCCDocPaintView().setColor(color);
        }
        if (isCoursewareMode) {
            coursewareView.setColor(color);
        }else {
            whiteBoardView.setColor(color);
        }
    }

    public void setPaintTool(int paintTool) {
        // The stored tool is what applyAuthToPaintView and applyAuthToDocView read, so it must be
        // set before the views are updated.
        this.paintTool = paintTool;
        setAllDocPaintTool(paintTool);
    }

    private CCDocSocketListener socketListener = new CCDocSocketListener() {
        // Page changes from the pusher are filtered by msgid with isPusher true. The id
        // "WhiteBorad" goes to the whiteboard; any other id is routed to its window and ignored
        // when no window is open. Parse failures and missing fields are caught and only printed.
        @Override
        public void PageChangeListener(String data) {
            try {
                Log.d(TAG, "receive PageChangeListener:" + data);
                JSONObject value = new JSONObject(data).optJSONObject("value");
                if (checkDuplicateMsg(value, true))
                    return;
                String docId = value.optString("docid");
                if (TextUtils.equals(docId,"WhiteBorad")){
                    whiteBoardView.receivePageChangeEvent(data);
                }else{
                    StreamVideoView streamVideoView = findDocView(docId);
                    if (streamVideoView != null){
                        CCDocPaintView ccDocPaintView = streamVideoView.getUiDocView().getCCDocPaintView();
                        if (ccDocPaintView != null){
                            ccDocPaintView.receivePageChangeEvent(data);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Animation steps are routed by the doc id found in the JSON; with no matching window they
        // are dropped.
        @Override
        public void PPtAnimationListener(String data) {
            log("PPtAnimationListener");
            CCDocPaintView ccDocPaintView = findDocViewFromJson(data);
            if (ccDocPaintView != null) {
                ccDocPaintView.receivePPTAnimationEvent(data);
            }
        }

        // Strokes go to the window whose id matches. Without a match they go to the whiteboard
        // outside courseware mode; in courseware mode they are dropped.
        @Override
        public void drawlistenerlistener(String data) {
            log("drawlistenerlistener");
            CCDocPaintView ccDocPaintView = findDocViewFromJson(data);
            if (ccDocPaintView != null) {

                ccDocPaintView.receiveDrawEvent(data);
            }else {
                if (!isCoursewareMode) {
                    whiteBoardView.receiveDrawEvent(data);
                }
            }
        }

        // Reconnection is only logged; state rebuild is not handled by this listener.
        @Override
        public void onReconnect() {
            Log.d(TAG, "onReconnect");
        }
    };


    private OnDocSyncMessageListener docSyncListener = new OnDocSyncMessageListener() {
        // A batch of sync messages is handled one element at a time. Each is checked with isPusher
        // false, so a message already applied from the socket path is skipped, and elements
        // without an open window are skipped rather than stopping the loop.
        @Override
        public void OnDocSyncMessageReceived(JSONArray data) {
            if (data == null || data.length() == 0) {
                Tools.log(TAG, "OnDocSyncMessageReceived: JSONArray data ");
                return;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.optJSONObject(i);
                if (checkDuplicateMsg(jsonObject.optJSONObject("value"), false))
                    continue;
                CCDocPaintView ccDocPaintView = findDocViewFromJson(jsonObject.toString());
                if (ccDocPaintView == null) {
                    Tools.log(TAG, "OnDocSyncMessageReceived: ccDocPaintView == null");
                    continue;
                }
                ccDocPaintView.onDocSyncMessageReceived(jsonObject);
            }
        }

        // Shape changes from other users are applied to the courseware board; a message without a
        // value object is ignored.
        @Override
        public void OnDocSyncMessageReceived(JSONObject jsonObject) {
            // 他人在画板上的改动
            JSONObject value = jsonObject.optJSONObject("value");
            if (coursewareView != null && value != null) {
                coursewareView.applyShapeSync(value.optString("operation"), value.optJSONObject("shape"));
            }
        }
    };

    /**
     * Returns true only when the msgid was seen before. Messages without a msgid, or with an empty
     * one, always pass and are not recorded. Example: the first "m1" is stored and returns false;
     * a second "m1" from either path returns true. Synchronized so both paths update the list one
     * at a time.
     */
    private synchronized boolean checkDuplicateMsg(JSONObject json,boolean isPusher) {
        if (json.has("msgid")) {
            String msgid = json.optString("msgid");
            if (TextUtils.isEmpty(msgid)) {
                return false;
            }
            if (handledMsgIds.contains(msgid)) {
                Tools.logi(TAG,"from "+ (isPusher?"pusher ":"mqtt ")+" checkSame same msgid: " + msgid);
                return true;
            }
            handledMsgIds.add(msgid);
        }
        return false;
    }

    private OnOperationDocListener operationListener = new OnOperationDocListener() {
        // Runs on the UI thread. The host listener is told about every user's change, but the
        // toast and local authority update apply only when the id is this client's pusher id.
        @Override
        public void onAuth(final String userid, final boolean authMark) {
            container.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        log("userid :" + userid + " , authDraw:" + authMark);
                        if (docManagerListener != null) {
                            docManagerListener.onDrawAuthChanged(userid, authMark);

                        }

                        if (!TextUtils.equals(userid,  CCAtlasClient.getInstance().getUserIdInPusher())) {
                            return;
                        }
                        Tools.log(TAG, authMark ? "你可以使用画笔工具了！" : "你现在无权使用画笔工具了！");
                        // Toasts appear only during a live class and for roles other than 0.
                        if (CCAtlasClient.getInstance().isRoomLive()&& CCAtlasClient.getInstance().getRole() != 0) {
                            ToastUtil.showToast(authMark ? "你可以使用画笔工具了！" : "你现在无权使用画笔工具了！");
                        }
                        handleOnAuthMark(authMark);
                    } catch (Exception e) {
                        Tools.handleException(TAG, e);
                    }

                }
            });
        }

        // The user check happens before posting, so changes for other users never reach the UI
        // thread or the host listener from here.
        @Override
        public void onSetTeacherStatus(final String userid, final boolean authMark) {
            if (!TextUtils.equals(userid,  CCAtlasClient.getInstance().getUserIdInPusher())) {
                return;
            }
            container.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The toast is shown only while the room is live; the authority update
                        // below runs either way.
                        if( CCAtlasClient.getInstance().isRoomLive()){
                            ToastUtil.showToast(authMark ? "您被老师设为讲师" : "您被老师取消设为讲师");
                        }

                        log(authMark ? "您被老师设为讲师" : "您被老师取消设为讲师");
                        log("userid :" + userid + " , authTeacher:" + authMark);
                        handleOnSetupTeacher(authMark);
                    } catch (Exception e) {
                        Tools.handleException(TAG, e);
                    }


                }
            });
        }

        // Same shape as onAuth: the host hears about every user, and only this client's own id
        // changes local permissions through handleOnTrigger.
        @Override
        public void onPPTTigger(final String userid, final boolean authMark) {
            container.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (docManagerListener != null) {
                            docManagerListener.onPPTTriggerChanged(userid, authMark);
                        }

                        log("userid :" + userid + " , authMark:" + authMark);
                        if (!TextUtils.equals(userid,  CCAtlasClient.getInstance().getUserIdInPusher())) {
                            return;
                        }
                        Tools.log(TAG, authMark ? "你可以操作PPT了！" : "你现在无权操作PPT了！");
                        if ( CCAtlasClient.getInstance().isRoomLive()&& CCAtlasClient.getInstance().getRole() != 0) {
                            ToastUtil.showToast(authMark ? "你可以操作PPT了！" : "你现在无权操作PPT了！");
                        }
                        handleOnTrigger(authMark);
                    } catch (Exception e) {
                        Tools.handleException(TAG, e);
                    }


                }
            });
        }
    };

    private boolean hasAuth() {
        return hasDrawAuth || isTeacher;
    }

    /**
     * Cases: a non-teacher gaining authority gets default tool settings and full paint authority.
     * Losing it without teacher status hides the text panel and removes authority. A teacher
     * gaining or losing draw authority keeps the current settings, because hasAuth stays true.
     */
    private void handleOnAuthMark(boolean authMark) {
        Tools.log(TAG, "handleOnAuthMark  authMark:" + authMark);
        hasDrawAuth = authMark;

        if (!isTeacher && authMark) {
            paintTool = HAND_MODE_BRUSH;

            paintColor = "#FF000F";

            strokeWidth = 1;

            textSize = 10;


            setAllDocPaintTool(paintTool);

            applyDocAuth(true);

        } else if (!hasAuth()) {

            if (sendTextView.isShowing() ) {
                sendTextView.hide();
            }
            applyDocAuth(false);
        }
    }


    /**
     * Paint authority is applied to every open window and to the board; the courseware view also
     * receives the stored color, stroke and text size.
     */
    private void applyDocAuth(boolean authorized) {
        log("docOnAuth");
        for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
            applyAuthToPaintView(authorized, entry.getValue().getUiDocView().getCCDocPaintView());
        }


        if (isCoursewareMode) {
            coursewareView.authority(authorized);
            coursewareView.setColor(paintColor);
            coursewareView.setStrokeWidth(strokeWidth);
            coursewareView.setTextSize(textSize);
        }else {
            applyAuthToPaintView(authorized, whiteBoardView);
        }

    }

    public void handleOnSetupTeacher(boolean setupTeacher) {
        // The listener is told first. isTeacher is then set before window controls are applied,
        // because applyAuthToDocView and later calls read it.
        Tools.log(TAG, "handleOnSetupTeacher  setupTeacher:" + setupTeacher);
        if (docManagerListener != null) {
            docManagerListener.onSetTeacherStatus(CCAtlasClient.getInstance().getUserIdInPusher(), setupTeacher);
        }


        isTeacher = setupTeacher;
        // Window controls (move, maximize, page and top bar) follow teacher status only, not draw
        // authority.
        for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
            applyAuthToDocView(setupTeacher, entry.getValue());
        }

        // Becoming teacher without draw authority resets to default tools and grants paint
        // authority. Losing teacher status without draw authority removes it. Teachers who already
        // had draw authority keep their settings.
        if (isTeacher && !hasDrawAuth) {
            paintTool = HAND_MODE_BRUSH;

            paintColor = "#FF000F";

            strokeWidth = 1;

            textSize = 10;


            setAllDocPaintTool(paintTool);

            applyDocAuth(true);

        } else if (!hasAuth()) {

            if (sendTextView.isShowing()) {
                sendTextView.hide();
            }
            applyDocAuth(false);
        }

    }

    public void handleOnTrigger(boolean allowTrigger) {
        // Mapping: granted gives TIGGER. Revoked gives DRWA plus the brush tool when drawing is
        // still allowed, and NONE otherwise. Example: a student with draw authority losing PPT
        // control goes back to drawing with the brush.
        Tools.log(TAG, "handleOnTrigger  allowTrigger:" + allowTrigger);
        this.hasPptAuth = allowTrigger;
        if (this.hasPptAuth) {
            setAllStudentPermission(CCDocPaintView.StudentPermissonType.TIGGER);
        } else {
            if (hasAuth()) {
                setAllStudentPermission(CCDocPaintView.StudentPermissonType.DRWA);
                setAllDocPaintTool(HAND_MODE_BRUSH);
            } else {
                setAllStudentPermission(CCDocPaintView.StudentPermissonType.NONE);
            }
        }
    }

    /**
     * Same permission mapping as handleOnTrigger, except the paint tool is not reset on revoke.
     */
    public void handlePptAuthUser(String userid, boolean authMark) {
        // userid is only logged; the change applies to this client whatever id is passed.
        this.hasPptAuth = authMark;
        log("userid :" + userid + " , authMark:" + authMark);
        if (this.hasPptAuth) {
            setAllStudentPermission(CCDocPaintView.StudentPermissonType.TIGGER);
        } else {
            if (hasAuth()) {
                setAllStudentPermission(CCDocPaintView.StudentPermissonType.DRWA);
            } else {
                setAllStudentPermission(CCDocPaintView.StudentPermissonType.NONE);
            }
        }
    }

    public void loadDrawHistory() {
        // History is fetched only in a live class; the callback result is expected to be a map
        // from doc id to a JSON array of draw data.
        if (CCAtlasClient.getInstance().isRoomLive()) {
            CCDocPaintView.getDrawHistory(new CCRequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    loadHistory((HashMap<String, JSONArray>)o);

                }

                // History is keyed by doc id. Ids with no open window, other than "WhiteBorad"
                // outside courseware mode, are dropped.
                public void loadHistory(HashMap<String, JSONArray> result) {
                    try {
                        // Any exception stops the remaining entries and is only printed.
                        for (Map.Entry<String, JSONArray> entry : result.entrySet()) {
                            String docId = entry.getKey();

                            StreamVideoView streamVideoView = docViews.get(docId );
                            if (streamVideoView != null){
                                CCDocPaintView ccDocPaintView = streamVideoView.getUiDocView().getCCDocPaintView();
                                ccDocPaintView.loadHistoryDrawData(entry.getValue());
                            }else {
                                if (!isCoursewareMode && TextUtils.equals("WhiteBorad",docId)){
                                    whiteBoardView.loadHistoryDrawData(entry.getValue());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    String failErrorMsg = "get history onFailure errorCode:"+errorCode+",errorMsg:"+msg;
                    LogUtil.e(TAG, failErrorMsg);
                    log("getDrawingBoardHistory "+failErrorMsg);
                }
            });
        }
    }

    private Object getActiveDocView() {
        // Picks the window with the latest click time, then compares it with the board. The board
        // wins ties and wins when no window was clicked, since time stays 0. Example: window
        // clicked at 500 and board at 300 returns the window; board at 500 returns the board.
        CCDocPaintView outPaintView = null;
        long time = 0;
        for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
            StreamVideoView streamVideoView = entry.getValue();
            long clickTime = streamVideoView.getLastClickTime();
            if (time < clickTime) {
                time = clickTime;
                outPaintView = streamVideoView.getUiDocView().getCCDocPaintView();
            }

        }
        if (isCoursewareMode) {
            if (time <= coursewareView.getLastClickTime()) {
                return coursewareView;
            }
        }else {
            if (time <= whiteBoardView.getLastClickTime()) {
                return whiteBoardView;
            }
        }

        return outPaintView;

    }

    private void setAllDocPaintTool(int type) {
        Tools.log(TAG, "setAllDocPaintTool  toolType:" + type);
        // For each window: only a teacher with the grab tool may move it. Scrolling is turned on
        // only for a teacher with grab on a DEFAULT frame and is turned off in every other case.
        for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
            DocView docView = entry.getValue().getUiDocView();
            docView.setCanMove(isTeacher && type == HAND_MODE_GRAB);
            CCDocPaintView ccDocPaintView = docView.getCCDocPaintView();
            ccDocPaintView.setCurrentPaintTool(type);
            if (isTeacher && type == HAND_MODE_GRAB && ccDocPaintView.getCurrentDocZoomMode() == DOC_MODE_DEFAULT) {
                ccDocPaintView.setCanScroll(true);
            }else{
                ccDocPaintView.setCanScroll(false);
            }
        }
        // The eraser acts at once. On the courseware board it deletes only the selected shape, if
        // any; on a paint view it clears all of that view's paint data.
        if (type == HAND_MODE_ERASURE) {
            Object activeDocView = getActiveDocView();
            if (activeDocView instanceof CCCoursewareView) {
                if (coursewareView.haveSelectView()) {
                    coursewareView.deleteSelectShape();
                }
           }else  if (activeDocView instanceof CCDocPaintView) {
                ((CCDocPaintView) activeDocView).clearPaintData();
            }
        } else if (type == HAND_MODE_PREVIOUS) {
            Object activeDocView = getActiveDocView();
            if (activeDocView instanceof CCCoursewareView) {

            } else if (activeDocView instanceof CCDocPaintView) {
                CCDocPaintView ccDocPaintView = (CCDocPaintView) activeDocView;
                ccDocPaintView.undo();
            }
        }

        // The board also receives the tool type last, including the eraser and undo codes.
        if (isCoursewareMode) {

            coursewareView.setCurrentPaintTool(type);
        }else {
            whiteBoardView.setCurrentPaintTool(type);
        }
    }

    private void setAllStudentPermission(CCDocPaintView.StudentPermissonType type) {
        Tools.log(TAG, "setAllDocPPTTiggerTool  toolType:" + type);
        for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
            // Every window gets the permission type. The courseware board is only switched to tool
            // 0 when PPT control is granted; DRWA and NONE leave it unchanged, while the
            // whiteboard receives every type.
            entry.getValue().getUiDocView().getCCDocPaintView().setStudentPermisson(type);
        }
        if (isCoursewareMode) {

            if (type == CCDocPaintView.StudentPermissonType.TIGGER){

                coursewareView.setCurrentPaintTool(0);
            }
        }else {
            whiteBoardView.setStudentPermisson(type);
        }
    }

    public void setVisibility(int visible) {
        // Only the zone's visibility changes; windows and media inside keep their own visibility.
        docZone.setVisibility(visible);
    }

    /**
     * Reads the doc id from value.docid, falling back to value.data.docid, or from top-level docid
     * when there is no value object. Returns null when nothing matches or parsing fails. Example:
     * {"value":{"data":{"docid":"d1"}}} resolves to the paint view of window "d1".
     */
    private synchronized CCDocPaintView findDocViewFromJson(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONObject value = json.optJSONObject("value");
            String docId = "";
            if (value != null) {
                docId = value.optString("docid");
                if (TextUtils.isEmpty(docId)) {
                    docId = value.optJSONObject("data").optString("docid");
                }
            } else {
                docId = json.optString("docid");
            }
            for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
                if (TextUtils.equals(entry.getKey(), docId)) {
                    StreamVideoView streamVideoView = entry.getValue();
                    CCDocPaintView ccDocPaintView = null;
                    if (streamVideoView != null) {
                        ccDocPaintView = streamVideoView.getUiDocView().getCCDocPaintView();
                    }
                    return ccDocPaintView;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private StreamVideoView findDocView(String docId) {
        // A scan with TextUtils.equals rather than a map lookup, so a null id simply finds
        // nothing; ConcurrentHashMap.get throws on a null key.
        for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
            if (TextUtils.equals(entry.getKey(), docId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private void applyAuthToDocView(boolean authorized, StreamVideoView streamVideoView) {
        if (streamVideoView == null) {
            return;
        }
        // Unauthorized windows only respond to clicks. Maximized windows hide the top bar, and
        // only maximized windows can show the maximize control.
        streamVideoView.setOnlyClickable(!authorized);
        DocView docView = streamVideoView.getUiDocView();
        if (streamVideoView.isOut()) {
            docView.setTopLayoutShow(false);
        } else {
            docView.setTopLayoutShow(true);
        }
        // An authorized window can move only while the grab tool is selected; removing authority
        // also resets the window controls.
        if (authorized) {
            streamVideoView.getUiDocView().setCanMove(paintTool == HAND_MODE_GRAB);
        } else {
            streamVideoView.getUiDocView().setCanMove(false);
            docView.resetControls();
        }
        docView.setTopControlShow(authorized);
        docView.setPageChangeControl(authorized);
        docView.setBottomControl(authorized);
        docView.setMaxControl(authorized && streamVideoView.isOut());
        CCDocPaintView ccDocPaintView = docView.getCCDocPaintView();
        // Scrolling is turned on for grab plus DEFAULT frame but never turned off here;
        // setAllDocPaintTool turns it off for other tools.
        if (paintTool == HAND_MODE_GRAB && ccDocPaintView.getCurrentDocZoomMode() == DOC_MODE_DEFAULT) {
            ccDocPaintView.setCanScroll(true);
        }
    }

    private void applyAuthToPaintView(boolean authorized, CCDocPaintView paintView) {
        if (paintView == null) {
            return;
        }
        // Granting pushes the stored color, stroke, text size and tool to the view; revoking only
        // flips setNoInterceptor, leaving the other settings as they were.
        if (authorized) {
            paintView.setColor(paintColor);
            paintView.setStrokeWidth(strokeWidth);
            paintView.setTextSize(textSize);
            paintView.setNoInterceptor(true);
            paintView.setCurrentPaintTool(paintTool);
        } else {
            paintView.setNoInterceptor(false);
        }
    }

    public void clearActiveDocView(String docId) {
        // Releases the first window with this id, keeping its draw data in historyData as a manual
        // close does.
        for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
            if (TextUtils.equals(entry.getKey(), docId)) {
                releaseDocView(entry.getValue(), false);
                break;
            }
        }
    }

    public void addDocView(DomVideoBean.ValueBean valueBean, DocPageInfo docPageInfo, boolean isHistory) {
        Tools.log(TAG, "addDocView docPageInfo:" + docPageInfo);
        // A null page info means no window is created.
        if (docPageInfo == null) {
            return;
        }
        StreamVideoView streamVideoView = new StreamVideoView(container);
        streamVideoView.setBottomVisible(false);
        streamVideoView.setOriginalSize(docZoneWidth, docZoneHeight);
        DocView docView = new DocView(container);
        if (isPlaybackMode) {
            docView.setRestoreEnable(false);
            docView.setSelectPageEnable(false);
        }
        // The page info is wrapped as a "page_change" action with time 0 and given to the paint
        // view as its starting history, so the first page loads from it.
        DocAddPage docAddPage = new DocAddPage();
        docAddPage.setAction("page_change");
        docAddPage.setTime(0);
        docAddPage.setValue(docPageInfo);
        String historyJsonStr = new Gson().toJson(docAddPage);
        CCDocPaintView ccDocPaintView = docView.getCCDocPaintView();
        ccDocPaintView.setDpListener(dpLoadListener);
        ccDocPaintView.setDocHistory(2,historyJsonStr);

        // The rid becomes the DocView id, which is also the docViews key set in bindDocView and
        // the id used for every later lookup.
        docView.setDocID(valueBean.getRid());
        docView.setDocTitle(docPageInfo.getPageTitle());
        // 添加文档容器
        FrameLayout.LayoutParams docLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        docLayoutParams.gravity = Gravity.CENTER;
        docView.setLayoutParams(docLayoutParams);
        int mode  = valueBean.getData().getPptDisplay();
        Tools.logw(TAG,"mode :" + mode);
        streamVideoView.setDocMode(mode);
        streamVideoView.addUiDocView(docView);
        // 大小和位置
        DomVideoBean.ValueBean.DataBean data = valueBean.getData();
        final int display = data.getDisplay();
        DomVideoBean.ValueBean.DataBean.PositionBean position = data.getPosition();
        // Rates become pixels against the current zone. Example: left 0.25 and width 0.5 in a 1000
        // px zone give a 250 px margin and a 500 px width.
        int mLeft = (int) (position.getLeft() * docZoneWidth);
        int mTop = (int) (position.getTop() * docZoneHeight);
        int mWidth = (int) (position.getWidth() * docZoneWidth);
        int mHeight = (int) (position.getHeight() * docZoneHeight);
        streamVideoView.setRates(position.getLeft(), position.getTop(), position.getWidth(), position.getHeight());


        // Precedence makes this three alternatives: a live drag/zoom-in add while the top visible
        // window is maximized, any MAXIMIZE add, or rates that already fill the zone. Any of them
        // adds the window maximized.
        if (!isHistory && display == DISPLAY_DRAG_ZOOMIN && isTopMaximized() ||
              display == DISPLAY_MAXIMIZE ||
                mWidth == docZoneWidth && mHeight == docZoneHeight) {
            streamVideoView.setOut(false);
            // A maximized or full-size minimized add has no usable windowed size, so fixed
            // fractions of the zone are used for the restore size. Example: a 1000x600 zone gives
            // 337x360.
            if (display ==DISPLAY_MAXIMIZE ||
                    display == DISPLAY_MINIMIZE &&  (mWidth == docZoneWidth && mHeight == docZoneHeight)) {
                mWidth = (int) (docZoneWidth * 0.33788018433179723);
                mHeight = (int) (docZoneHeight * 0.60);
            }
            streamVideoView.setInWidth(mWidth);
            streamVideoView.setInHeight(mHeight);
            streamVideoView.setTop(0);
            streamVideoView.setLeft(0);
            streamVideoView.setInTop(mTop);
            streamVideoView.setInLeft(mLeft);
            docView.setMaxControl(isTeacher);
            docView.setTopLayoutShow(false);
            Tools.logw(TAG,"mode :" + mode);
            // A maximized window frames the whole zone in its ppt mode, and the laid-out size
            // becomes the full zone after the restore size is stored.
            ccDocPaintView.setDocFrame(docZoneWidth, docZoneHeight, toPptMode(mode));
            applyCanScroll(ccDocPaintView);
            // Only history adds carry a saved scroll position; handleDocViewScroll applies it once
            // drawing completes.
            if (isHistory) {
                docView.setScrollData(data.getScrollTo());
            }
            mWidth = docZoneWidth;
            mHeight = docZoneHeight;
        } else {
            if (isPlaybackMode) {
                Tools.logw(TAG,"出现异常 老师端非全屏add mode :" + mode);
            }
            // A windowed add fits the page to the window's own pixel size.
            ccDocPaintView.setDocFrame(mWidth, mHeight, DOC_MODE_FIT);
        }

        zIndexCounter++;
        // Windows with display MINIMIZE are added hidden. Draw data saved when this rid was closed
        // by hand is reloaded after binding.
        bindDocView(streamVideoView, mTop, mLeft, mWidth, mHeight, display == DISPLAY_MINIMIZE);
        if (historyData.containsKey(valueBean.getRid())) {
            ccDocPaintView.loadHistoryDrawData(historyData.get(valueBean.getRid()));
        }
        // A new window gets the permissions already in force: teacher window controls, paint
        // authority for drawers or teachers, and PPT control.
        if (isTeacher) {
            applyAuthToDocView(true, streamVideoView);
        }
        if (hasDrawAuth || isTeacher) {
            applyAuthToPaintView(true, ccDocPaintView);
        }
        if (hasPptAuth) {
            ccDocPaintView.setStudentPermisson(CCDocPaintView.StudentPermissonType.TIGGER);
        }
    }

    public void dragDocView(DomVideoBean.ValueBean valueBean) {
        Tools.log(TAG, "dragDocView valueBean:" + valueBean);
        String rid = valueBean.getRid();
        DomVideoBean.ValueBean.DataBean.PositionBean position = valueBean.getData().getPosition();
        // Only the position is converted; the window keeps its current size.
        int mLeft = (int) (position.getLeft() * docZoneWidth);
        int mTop = (int) (position.getTop() * docZoneHeight);
        StreamVideoView docWindow = findDocView(rid);
        if (docWindow == null) {
            Tools.loge(TAG, "dragDocView error docPaintSuperView==null");
            return;
        }
        // The window is raised even when maximized, though only a windowed one moves. Its rates
        // are updated before the animation so later re-layouts use the new place.
        bringViewToFront(docWindow);
        if (!docWindow.isOut()) {
            docWindow.setRates(position.getLeft(), position.getTop(), position.getWidth(), position.getHeight());
            docWindow.animateToPosition(mLeft, mTop);
        } else {
            Tools.logw(TAG, "docview is maximize cannot drag");
        }
    }

    public void maximizeDocView(final String rid, int docMode) {
        Tools.log(TAG, "maximizeDocView rid:" + rid+", PptDisplayMode"+docMode);
        final StreamVideoView docWindow = findDocView(rid);
        if (docWindow != null){
            // The new ppt mode is stored first, so either branch frames with it.
            docWindow.setDocMode(docMode);
            if (!docWindow.isOut()) {
                docWindow.getUiDocView().maximize(false);
            }else {
                int mode = toPptMode(docMode);
                docWindow.getUiDocView().getCCDocPaintView().setDocFrame(docZoneWidth, docZoneHeight, mode);
                docWindow.post(new Runnable() {
                    @Override
                    public void run() {

                        handleDocViewScroll(rid);

                    }
                });
                bringViewToFront(docWindow);
            }
        }
    }

    // 文档还原
    public void restoreDocView(DomVideoBean.ValueBean valueBean) {
        // The host is told documents are visible before the restore geometry is applied and the
        // window leaves its maximized state.
        Tools.log(TAG, "restoreDocView value:" + valueBean);
        String rid = valueBean.getRid();
        StreamVideoView docWindow = findDocView(rid);
        if (docWindow == null) {
            return;
        }
        if ( docManagerListener != null){
            docManagerListener.onDocVisibilityChanged(true);
        }
        applyPosition(valueBean, docWindow);
        docWindow.getUiDocView().restore(false);
    }

    private void applyPosition(DomVideoBean.ValueBean valueBean, StreamVideoView docWindow) {
        // Rates become the window's restore geometry against the current zone; a null position
        // leaves the stored geometry unchanged.
        DomVideoBean.ValueBean.DataBean.PositionBean positionBean = valueBean.getData().getPosition();
        if (positionBean != null) {
            docWindow.setInLeft((int) (positionBean.getLeft() * docZoneWidth));
            docWindow.setInTop((int) (positionBean.getTop() * docZoneHeight));
            docWindow.setInWidth((int) (positionBean.getWidth() * docZoneWidth));
            docWindow.setInHeight((int) (positionBean.getHeight() * docZoneHeight));
        }
    }

    public void reShowDocView(DomVideoBean.ValueBean valueBean, String rid, String action, boolean isSend) {
        Tools.log(TAG, "reShowDocView valueBean:" + valueBean + ", id:" + rid + ", activeInvoke:" + isSend);

        // A non-null value bean supplies the id; otherwise the id parameter is used. The doc layer
        // is shown before the lookup.
        rid = valueBean != null ? valueBean.getRid() : rid;
        onShowDocView(false);
        StreamVideoView docWindow = findDocView(rid);
        if (docWindow == null) {
            log("reShowDocView docWindow==null 数据异常");
            return;
        }
        // Computed before this window is made visible, so it reflects only the other windows
        // already on screen.
        boolean isTopMax = isTopMaximized();
        if (hiddenDocViews.contains(docWindow)) {
            hiddenDocViews.remove(docWindow);
            // A hidden window that lost its parent is re-added; otherwise only its visibility
            // changes.
            if (docWindow.getParent() == null) {
                docParent.addView(docWindow);
            }else {
                docWindow.setVisibility(View.VISIBLE);
            }

        }

        // The window is enlarged when the action is "enlarge" or when the topmost visible window
        // is already maximized, so the stack stays maximized.
        boolean needEnlarge = TextUtils.equals("enlarge", action) || isTopMax;
        log("reShowDocView docWindow.getDocMode()" + docWindow.getDocMode() + ",needEnlarge:" + needEnlarge + ",docWindow.isInout()= " + docWindow.isOut() + ", isTopMax=" + isTopMax);
        docWindow.setDocMode(docWindow.getDocMode());
        if (needEnlarge && !docWindow.isOut()) {
            docWindow.getUiDocView().maximize(false);
        } else if (valueBean != null && TextUtils.equals("zoomIn", action)) {
            applyPosition(valueBean, docWindow);
            docWindow.getUiDocView().restore(false);
        }
        // The restore is broadcast only when this client started it; RESTORE_PPT is sent when the
        // window ends up enlarged.
        if (isSend) {
            sendDocOperation(needEnlarge ? ACTION_RESTORE_PPT : ACTION_RESTORE, docWindow.getWidth(), docWindow.getHeight(), docWindow);
        }
        bringViewToFront(docWindow);
    }

    // 文档隐藏
    public void minimizeDocView(String rid) {
        Tools.log(TAG, "minimizeDocView rid:" + rid);
        // Unknown ids are ignored.
        StreamVideoView docWindow = findDocView(rid);
        if (docWindow != null) {
            docWindow.getUiDocView().minimize(false);
        }
    }

    public void onShowBlackBoard(boolean activeInvoke) {
        // Hides the whole document layer, including media and suspension views inside it; only a
        // local action is broadcast.
        Tools.log(TAG, "onShowBlackBoard activeInvoke:" + activeInvoke);
        docParent.setVisibility(View.GONE);
        if (activeInvoke) {
            sendDocOperation(ACTION_BACK_TO_WHITEBOARD, 0, 0, null);
        }
    }

    public void onShowDocView(boolean activeInvoke) {
        Tools.log(TAG, "onShowDocView activeInvoke:" + activeInvoke);
        // Shows the layer; other methods call this with false before showing media so the layer is
        // visible without a broadcast.
        if (docParent.getVisibility() != View.VISIBLE) {
            docParent.setVisibility(View.VISIBLE);
        }
        if (activeInvoke) {
            sendDocOperation(ACTION_BACK_TO_DOC, 0, 0, null);
        }
    }

    public void startClass() {
        // The zoom button exists only in float layout.
        Tools.log(TAG, "startClass :");
        if (isFloatLayout) {
            zoomButton.setVisibility(View.VISIBLE);
        }
        if (isCoursewareMode) {
            coursewareView.startLive();
        }
    }

    public void setMediaMap(HashMap<String, DocMediaBean> mediaMap) {
        this.mediaMap = mediaMap;
    }

    public void handleMediaData(DocMediaBean mediaBean) {
        // When the last media in this window played, the new data is applied directly. Otherwise
        // it is kept as the latest data, which DpLoadListener prefers over saved history once the
        // page finishes drawing.
        if (mediaBean == null) {
            Tools.log(TAG, "mediaBean==null");
            return;
        }
        DocView docView = docViews.get(mediaBean.getDocId()).getUiDocView();
        CCDocPaintView ccDocPaintView = docView.getCCDocPaintView();
        if (docView.isMediaPlaySuccess()) {
            Tools.log(TAG_DOC_MEDIA, "播放成功执行最新");
        } else {
            docView.setLatestMediaData(mediaBean);
            Tools.log(TAG_DOC_MEDIA, "没有播放成功替换");
        }
        handleMediaDataForDoc(ccDocPaintView, mediaBean.getDocId(), mediaBean);
    }

    public void handlePptTriggerMessage(String sourceStr) {
        if (sourceStr == null) {
            Tools.log(TAG, "mediaBean==null");
            return;
        }
        String docId = null;
        String source = null;
        try {
            // The value.data object is passed on as a string and its docId chosen. Missing fields
            // leave docId null and the message is dropped.
            JSONObject jsonObject = new JSONObject(sourceStr);
            source = jsonObject.getJSONObject("value").getJSONObject("data").toString();
            docId = jsonObject.getJSONObject("value").getJSONObject("data").getString("docId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(docId)) {
            return;
        }
        DocView docView = docViews.get(docId).getUiDocView();
        CCDocPaintView ccDocPaintView = docView.getCCDocPaintView();
        // Both branches only log; the trigger data is applied either way.
        if (docView.isMediaPlaySuccess()) {
            Tools.log(TAG_DOC_PPT_TRIGGER, "播放成功执行最新");
        } else {
            Tools.log(TAG_DOC_PPT_TRIGGER, "没有播放成功替换");
        }
        handlePptTriggerData(ccDocPaintView, docId, source);

    }

    public void scrollDocView(DomVideoBean.ValueBean valueBean) {
        Tools.log(TAG, "scrollDocView valueBean:" + valueBean);
        // Scroll data is stored on the DocView so a later maximize or draw-complete can re-apply
        // it, and it is also applied at once by rate.
        StreamVideoView docWindow = findDocView(valueBean.getRid());
        if (docWindow != null) {
            CCDocPaintView ccDocPaintView = docWindow.getUiDocView().getCCDocPaintView();

            DocScrollData scrollTo = valueBean.getData().getScrollTo();
            docWindow.getUiDocView().setScrollData(scrollTo);
            ccDocPaintView.scrollDocByRate(scrollTo.getScrollX(), scrollTo.getScrollY());
        }
    }

    /**
     * The host is only asked to open its resource picker.
     */
    public void openResourceLib() {
        Tools.log(TAG, "openResourceLib :");
        if (docManagerListener != null) {
            docManagerListener.onDocReady();
        }
    }


    public void openDocFromResourceLib(DocLibDocBean docLibBean) {
        Tools.log(TAG, "openDocFromResourceLib docLibBean:" + docLibBean);
        // The page 0 image address is built from the picture domain, room id and doc id.
        String imageUrl = docLibBean.getPicDomain() + "/image/" + docLibBean.getRoomId() + "/" + docLibBean.getId() + "/0.jpg";


        // Builds the same add message a remote client would receive: maximized, at full-zone
        // rates, pptDisplay 0, flag "enlarge" and a fresh zIndex. It is then applied locally
        // through addDocView.
        DomVideoBean.ValueBean valueBean = new DomVideoBean.ValueBean();
        DomVideoBean.ValueBean.DataBean.PropertyBean propertyBean = new DomVideoBean.ValueBean.DataBean.PropertyBean();
        propertyBean.setFileName(docLibBean.getName());
        propertyBean.setDocid(docLibBean.getId());
        propertyBean.setTotalPage(docLibBean.getPageSize());
        propertyBean.setUrl(imageUrl);
        propertyBean.setPage(0);

        propertyBean.setUseSDK(docLibBean.getUseSDK()==1);
        propertyBean.setMode(docLibBean.getMode());
        propertyBean.setPageTitle(docLibBean.getName());
        propertyBean.setUserid(CCAtlasClient.getInstance().getUserIdInPusher());
        propertyBean.setFlag("enlarge");

        // valueBean base
        valueBean.setRid(docLibBean.getId());
        valueBean.setOperation("add");

        // valueBean data
        DomVideoBean.ValueBean.DataBean dataBean = new DomVideoBean.ValueBean.DataBean();
        dataBean.setDisplay(DISPLAY_MAXIMIZE);
        dataBean.setProperty(propertyBean);
        dataBean.setPptDisplay(0);

        // valueBean data position
        DomVideoBean.ValueBean.DataBean.PositionBean positionBean = new DomVideoBean.ValueBean.DataBean.PositionBean();
        positionBean.setLeft(0);
        positionBean.setTop(0);
        positionBean.setWidth(1);
        positionBean.setHeight(1);

        positionBean.setzIndex(++zIndexCounter);

        dataBean.setPosition(positionBean);
        valueBean.setData(dataBean);

        addDocView(valueBean, propertyBean, false);
        // The list item, type 3, is recorded only when a host listener is set.
        if (docManagerListener != null) {
            DocListBean docListBean = new DocListBean();
            docListBean.setId(valueBean.getRid());
            docListBean.setName(docLibBean.getName());
            docListBean.setType(3);
            docManagerListener.onDocListItemAdded(docListBean);
            addDocListItem(docListBean);
        }
        // In a live class the add is broadcast, followed by a page change carrying page 0, the
        // zone size and the live time.
        if (CCAtlasClient.getInstance().isRoomLive()) {
            DocOperatorBean docOperatorBean = new DocOperatorBean();
            docOperatorBean.setOperation(valueBean.getOperation());

            docOperatorBean.setDisplay(dataBean.getDisplay());
            docOperatorBean.setPptDisplay(dataBean.getPptDisplay());

            docOperatorBean.setDocId(docLibBean.getId());
            docOperatorBean.setHeightR(positionBean.getHeight());
            docOperatorBean.setWidthR(positionBean.getWidth());
            docOperatorBean.setLeftR(positionBean.getLeft());
            docOperatorBean.setTopR(positionBean.getTop());
            docOperatorBean.setzIndex(positionBean.getzIndex());
            docOperatorBean.setRoomId(CCAtlasClient.getInstance().getRoomId());
            docOperatorBean.setRecordId("dalksjdlkajsd");
            docOperatorBean.setFileName(propertyBean.getFileName());
            docOperatorBean.setPageTitle(propertyBean.getFileName());
            docOperatorBean.setTotalPage(propertyBean.getTotalPage());
            docOperatorBean.setPage(propertyBean.getPage());
            docOperatorBean.setUseSDK(propertyBean.isUseSDK());
            docOperatorBean.setUserid(CCAtlasClient.getInstance().getUserIdInPusher());
            docOperatorBean.setPicDomain(docLibBean.getPicDomain());
            docOperatorBean.setDocRoomId(docLibBean.getRoomId());

            docOperatorBean.setMode(docLibBean.getMode());
            docOperatorBean.setUrl(imageUrl);

            CCDocPaintView.sendPusherEvent(docOperatorBean);
            CCSocketManager.getInstance().socketdocPageChange(docLibBean.getId(), docLibBean.getName(), docLibBean.getPageSize(),
                    imageUrl, propertyBean.isUseSDK(), 0, docLibBean.getMode(), docZoneWidth, docZoneHeight,
                    CCAtlasClient.getInstance().getLiveTime());
        }


    }

    public void setOnSuccessListener(OnSuccessListener successListener) {
        this.onSuccessListener = successListener;
    }

    public void setFullScreenListener(FullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    public void setDocManagerListener(DocManagerListener listener) {
        this.docManagerListener = listener;
    }

    /**
     * The backToDoc and backToWhiteBoard actions carry only the fixed doc id and accept a null
     * view. Every other action dereferences docWindow and needs it non-null. Sizes and margins
     * are sent as rates of the current zone.
     */
    private void sendDocOperation(int action, int width, int height, StreamVideoView docWindow) {
        // Back actions carry no geometry.
        DocOperatorBean docOperatorBean = new DocOperatorBean();
        if (action == ACTION_BACK_TO_WHITEBOARD || action == ACTION_BACK_TO_DOC) {
            docOperatorBean.setOperation(action == ACTION_BACK_TO_DOC ? "backToDoc" : "backToWhiteBoard");
            docOperatorBean.setDocId("whiteBoardStatus");

        } else {
            if (action == ACTION_DRAG) {
                docOperatorBean.setOperation("drag");
                docOperatorBean.setDisplay(DISPLAY_DRAG_ZOOMIN);
            } else if (action == ACTION_ZOOM_IN) {
                docOperatorBean.setOperation("zoomIn");
                docOperatorBean.setDisplay(DISPLAY_DRAG_ZOOMIN);
            } else if (action == ACTION_ENLARGE) {
                docOperatorBean.setOperation("enlarge");
                docOperatorBean.setPptDisplay(docWindow.getDocMode());
                docOperatorBean.setDisplay(DISPLAY_MAXIMIZE);
            } else if (action == ACTION_MINIMIZE) {
                docOperatorBean.setOperation("minimize");
                docOperatorBean.setDisplay(DISPLAY_MINIMIZE);
            } else if (action == ACTION_RESTORE) {
                docOperatorBean.setOperation("restore");
                docOperatorBean.setDisplay(DISPLAY_DRAG_ZOOMIN);
            } else if (action == ACTION_RESTORE_PPT) {
                docOperatorBean.setOperation("restore");
                docOperatorBean.setPptDisplay(docWindow.getDocMode());
                docOperatorBean.setDisplay(DISPLAY_MAXIMIZE);
            }
            docOperatorBean.setDocId(docWindow.getUiDocView().getDocID());
            // Sizes and margins become rates of the zone. Example: a 500x300 window in a 1000x600
            // zone gives 0.5 and 0.5; an enlarge is always sent as 1 and 1.
            docOperatorBean.setHeightR((height * 1.0) / docZoneHeight);
            docOperatorBean.setWidthR((width * 1.0) / docZoneWidth);
            if (action == ACTION_ENLARGE) {
                docOperatorBean.setHeightR(1);
                docOperatorBean.setWidthR(1);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) docWindow.getLayoutParams();
            docOperatorBean.setLeftR((layoutParams.leftMargin * 1.0) / docZoneWidth);
            docOperatorBean.setTopR((layoutParams.topMargin * 1.0) / docZoneHeight);
            Tools.log(TAG, "view index:" + docParent.indexOfChild(docWindow));
            // Each sent operation takes the next z index, so the latest-touched window ranks on
            // top for receivers.
            docOperatorBean.setzIndex(++zIndexCounter);
        }
        // The window keeps the rates it sent, so toggleFullScreen re-lays it out from the same
        // values.
        if (docWindow != null) {
            docWindow.setRates(docOperatorBean.getLeftR(), docOperatorBean.getTopR(), docOperatorBean.getWidthR(), docOperatorBean.getHeightR());
        }

        docOperatorBean.setRoomId(CCAtlasClient.getInstance().getRoomId());
        docOperatorBean.setRecordId("dalksjdlkajsd");
        CCDocPaintView.sendPusherEvent(docOperatorBean);
    }

    private void handleDocViewScroll(String docID) {
        Tools.log(TAG, "handleDocViewScroll docID:" + docID);
        // A saved scroll position is applied only to DEFAULT frames; FIT frames, and windows
        // without saved scroll, are left as they are.
        StreamVideoView docWindow = findDocView(docID);
        if (docWindow == null) {
            return;
        }
        DocView uiDocView = docWindow.getUiDocView();
        DocScrollData docScrollData = uiDocView.getScrollData();
        if (docScrollData != null) {
            CCDocPaintView ccDocPaintView = uiDocView.getCCDocPaintView();
            if (ccDocPaintView.getCurrentDocZoomMode() == DOC_MODE_DEFAULT) {
                ccDocPaintView.scrollDocByRate(docScrollData.getScrollX(), docScrollData.getScrollY());
            }
        }
    }

    public void setInterCutVisible(boolean useMediaColor) {
        // No-op until an inserted media view exists.
        if (interCutView != null) {
            interCutView.setUseMediaColor(useMediaColor);
        }
    }

    /**
     * Set once in the constructor; in playback addDocView disables restore and page selection on
     * new windows.
     */
    private boolean isPlaybackMode;

    /**
     * Reacts to a paint view finishing its draw. The saved scroll is applied first. Then the
     * pending media entry for that doc is taken once from mediaMap, replaced by newer live data
     * when some arrived meanwhile, and applied.
     */
    private class DpLoadListener implements CCDocPaintView.OnDpListener {

        @Override
        public void onDpLoad(String docId, CCDocPaintView.DpLoadType type, int width, int height) {
            if (type == CCDocPaintView.DpLoadType.CCDocDrawComplete) {
                handleDocViewScroll(docId);
            }

            if (mediaMap != null && !mediaMap.isEmpty() && type == CCDocPaintView.DpLoadType.CCDocDrawComplete) {

                DocMediaBean docMediaBean = mediaMap.get(docId);
                // The entry is removed before the null check, so a document without media is never
                // looked up again.
                mediaMap.remove(docId);
                if (docMediaBean == null) {

                    Tools.log(TAG_DOC_MEDIA, "当前文档没有音视频");
                    return;
                }
                DocView docView = docViews.get(docId).getUiDocView();
                CCDocPaintView ccDocPaintView = docView.getCCDocPaintView();
                if (docView.getmLatestMediaData() != null) {
                    Tools.log(TAG_DOC_MEDIA, "历史数据过期，更新为最新数据");
                    docMediaBean = docView.getmLatestMediaData();
                }
                Tools.log(TAG_DOC_MEDIA, "加载历史数据");
                handleMediaDataForDoc(ccDocPaintView, docId, docMediaBean);
                docView.setLoadHistoryMedia(true);

            }
        }

    }

    private void handleMediaDataForDoc(CCDocPaintView ccDocPaintView, String docId, DocMediaBean mediaBean) {
        Tools.log(TAG, "handleMediaData docID:" + docId);
        // getCurrentPage is zero-based while the media page number is one-based. Example: current
        // page index 2 matches pageNum 3.
        int currentPage = ccDocPaintView.getCurrentPage() + 1;
        if (TextUtils.equals(mediaBean.getDocId(), docId)
                &&
                currentPage == mediaBean.getPageNum()
        ) {
            ccDocPaintView.handleMediaData(mediaBean.getDpData());
        }
    }

    private void handlePptTriggerData(CCDocPaintView ccDocPaintView, String docId, String source) {
        Tools.log(TAG, "handlePPTTriggerData docID:" + docId);
        // The doc id is used only for logging; the source JSON goes to the paint view unchanged.
        ccDocPaintView.handlePPTTriggerData(source);

    }

    private class DocPageChangeListener implements CCDocPaintView.OnDocPageChangeListener {

        /**
         * Keeps the window's page indicator in step with the paint view's page.
         */
        @Override
        public void onDocPageChange(String rid, int pageNo) {
            StreamVideoView docWindow = findDocView(rid);
            docWindow.getUiDocView().updatePage(pageNo);
        }
    }

    /**
     * The courseware board and every document window share one send-text panel; a click on any of
     * them toggles it.
     */
    private class CoursewareTextClickListener implements TextClickListener {
        @Override
        public void onClick() {
            toggleTextInput();
        }
    }

    private class DocTextClickListener implements CCDocPaintView.TextClickListener {
        @Override
        public void onClick() {
            toggleTextInput();
        }
    }

    private void toggleTextInput() {
        if (sendTextView.isShowing()) {
            sendTextView.hide();
        } else {
            sendTextView.show();
        }
    }

    private void bindDocView(final StreamVideoView docPaintView, int mTop, int mLeft, int mWidth, int mHeight, boolean isHidden) {

        // A completed drag or resize is treated as a local action, so its state is broadcast.
        docPaintView.setOnCompleteDragListener(new DragResizeLayout.OnCompleteDragListener() {

            @Override
            public void onCompleteDrag(int type, boolean out, int width, int height) {
                updateDocViewState(type, out, true, width, height, docPaintView);
            }
        });

        DocView docView = docPaintView.getUiDocView();
        CCDocPaintView ccDocPaintView = docView.getCCDocPaintView();

        ccDocPaintView.setDocPageChangeListener(new DocPageChangeListener());
        ccDocPaintView.setTextClickListener(textClickListener);
        docView.setControlSizeListener(new ControlSizeListener(docPaintView));

        // 添加控件
        FrameLayout.LayoutParams docSuperViewParams = new FrameLayout.LayoutParams(mWidth, mHeight);
        docSuperViewParams.topMargin = mTop;
        docSuperViewParams.leftMargin = mLeft;
        docPaintView.setLayoutParams(docSuperViewParams);

        docPaintView.setBackground(Tools.getGradientDrawable(Color.TRANSPARENT, 2));

        // Only teachers get full interaction on a new window; applyAuthToDocView changes this
        // later when teacher status changes.
        docPaintView.setOnlyClickable(!isTeacher);

        // Minimized windows are still added to docParent, hidden and recorded, so reShowDocView
        // can show them without re-adding.
        if (!isHidden) {
            docParent.addView(docPaintView);
            if (docManagerListener != null) {
                docManagerListener.onDocVisibilityChanged(true);
            }
        } else {
            docParent.addView(docPaintView);
            docPaintView.setVisibility(View.GONE);
            hiddenDocViews.add(docPaintView);
        }

        String docId = docView.getDocID();
        // The window is registered last, under the DocView id, which is the key every lookup uses.
        docViews.put(docId, docPaintView);
    }

    private void bringViewToFront(View view) {
        // Also makes the view visible. The reorder is skipped when it is already the last child,
        // which is drawn on top.
        view.setVisibility(View.VISIBLE);
        View lastView = docParent.getChildAt(docParent.getChildCount() - 1);
        if (lastView == view) {
            return;
        }
        view.bringToFront();
    }

    private void updateDocViewState(int actionType, boolean isOut, boolean activeInvoke, int width, int height, StreamVideoView view) {
        // With isOut false: a maximized window is reframed to the whole zone with maximize control
        // for teachers. A windowed one is fitted to its size, and its rates are recomputed from
        // its margins.
        if (!isOut) {
            DocView docView = view.getUiDocView();
            CCDocPaintView ccDocPaintView = docView.getCCDocPaintView();
            if (view.isOut()) {
                docView.setMaxControl(isTeacher);
                docView.setTopLayoutShow(false);
                 int mode = view.getDocMode();
                Tools.logw(TAG," mode :"+mode);
                ccDocPaintView.setDocFrame(docZoneWidth, docZoneHeight, toPptMode(mode));
                applyCanScroll(ccDocPaintView);
            } else {
                Tools.logw(TAG,"DOC_MODE_FIT mode :" + view.getDocMode());
                ccDocPaintView.setDocFrame(width, height, DOC_MODE_FIT);
                // Example: a 400x300 window at 200,150 in an 800x600 zone stores rates 0.25, 0.25,
                // 0.5 and 0.5.
                double docScaleWidth = (width * 1.0) / docZoneWidth;
                double docScaleHeight = (height * 1.0) / docZoneHeight;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                view.setRates((layoutParams.leftMargin * 1.0) / docZoneWidth, (layoutParams.topMargin * 1.0) / docZoneHeight, docScaleWidth, docScaleHeight);
                docView.setMaxControl(false);
                docView.setTopLayoutShow(true);
            }
        }
        // Only local actions are broadcast; remote-driven changes pass false.
        if (activeInvoke) {
            sendDocOperation(actionType, width, height, view);
        }
    }

    /**
     * Handles one window's hide, restore, maximize and close controls. The activeInvoke flag
     * decides whether each change is broadcast.
     */
    private class ControlSizeListener implements DocView.OnControlSizeListener {
        private final StreamVideoView streamView;

        public ControlSizeListener(StreamVideoView docPaintView) {
            this.streamView = docPaintView;
        }

        /**
         * Hiding twice is ignored, so one minimize is broadcast per hide. The visibility check
         * then runs against the updated hidden list.
         */
        @Override
        public void onHide(boolean activeInvoke) {
            log("===onHide ");
            if (!hiddenDocViews.contains(streamView)) {
                hiddenDocViews.add(streamView);
                streamView.setVisibility(View.GONE);
                if (activeInvoke) {
                    sendDocOperation(ACTION_MINIMIZE, streamView.getWidth(), streamView.getHeight(), streamView);
                }
                onDocWindowGone();
            }
        }

        /**
         * Returns the window to its stored restore geometry and broadcasts a zoom-in with that
         * size.
         */
        @Override
        public void onRestore(boolean activeInvoke) {
            log("===onRestore ");
            streamView.setIn(false);
            updateDocViewState(ACTION_ZOOM_IN, false, activeInvoke, streamView.getInWidth(), streamView.getInHeight(), streamView);
            bringViewToFront(streamView);
        }

        /**
         * Position 0,0 and full rates are set before the update, so the enlarge is sent with
         * full-zone values.
         */
        @Override
        public void onMaximize(boolean activeInvoke) {
            log("onClickMaximizeBtn: ");
            streamView.setOut(false);
            streamView.setTop(0);
            streamView.setLeft(0);
            streamView.setRates(0, 0, 1, 1);
            updateDocViewState(ACTION_ENLARGE, false, activeInvoke, docZoneWidth, docZoneHeight, streamView);
            bringViewToFront(streamView);
        }

        /**
         * Closing keeps the window's draw data for a later reopen, removes it from the host list,
         * and in a live class broadcasts a "delete" for its id.
         */
        @Override
        public void onClose() {
            String rid = streamView.getUiDocView().getDocID();
            releaseDocView(streamView, false);
            if (docManagerListener != null){
                docManagerListener.onDocListItemRemoved(rid);
            }


            if (CCAtlasClient.getInstance().isRoomLive()) {
                DocOperatorBean docOperatorBean = new DocOperatorBean();
                docOperatorBean.setOperation("delete");
                docOperatorBean.setDocId(streamView.getUiDocView().getDocID());
                docOperatorBean.setRecordId("dalksjdlkajsd");
                CCDocPaintView.sendPusherEvent(docOperatorBean);
            }
            removeLastDocChild();
        }


    }

    private void removeLastDocChild() {
        int childCount = docParent.getChildCount();
        if (childCount > 0) {
            docParent.getChildAt(childCount - 1);
        }
    }

    private boolean isTopMaximized() {
        // Walks children from the topmost down; the first visible document window decides. Media
        // and other views are skipped, and false is returned when no document window is visible.
        boolean focusedChildInOut = false;
        for (int i = docParent.getChildCount() - 1; i >= 0; i--) {
            View childAt = docParent.getChildAt(i);
            log("the child index is " + i + ", isVisible:" + (childAt.getVisibility() == View.VISIBLE));
            if (childAt instanceof StreamVideoView) {
                if (childAt.getVisibility() == View.VISIBLE) {
                    StreamVideoView streamVideoView = (StreamVideoView) childAt;
                    focusedChildInOut = streamVideoView.isOut();
                    log("title:" + streamVideoView.getUiDocView().getTitle() + ", focusedChild is inOut:" + focusedChildInOut);
                    break;
                }
            }
        }
        return focusedChildInOut;
    }

    public interface FullScreenListener {
        void onFullScreenChanged(boolean isFullScreen);
    }

    public interface DocManagerListener {
        void onDrawAuthChanged(String userid, boolean authDraw);

        void onPPTTriggerChanged(String userid, boolean allow);

        void onSetTeacherStatus(String userid, boolean authTeacher);

        void onDocVisibilityChanged(boolean isAttach);

        void onDocListItemAdded(DocListBean docListBean);

        void onDocListItemRemoved(String documentId);

        void onDocAuthChanged(boolean noEdit);

        void onDocReady();

    }

    /**
     * Removes all windows and saved draw data. While finishing, permissions are left as they are.
     * Otherwise each held permission is revoked through its normal handler, and full screen is
     * left.
     */
    public void stopClass(boolean isFinishing) {
        Tools.log(TAG, "stopClass isFinishing:" + isFinishing);
        removeAllDocViews();
        historyData.clear();
        if (isFloatLayout) {
            zoomButton.setVisibility(View.GONE);
        }
        if (isFinishing) {
            return;
        }
        // Draw authority is revoked before teacher status, so teacher revocation sees hasDrawAuth
        // false and removes paint authority.
        if (hasDrawAuth) {
            handleOnAuthMark(false);
        }
        if (isTeacher) {
            handleOnSetupTeacher(false);
        }
        if (hasPptAuth) {
            if (docManagerListener != null) {
                docManagerListener.onPPTTriggerChanged( CCAtlasClient.getInstance().getUserIdInPusher(), false);
            }
            handleOnTrigger(false);
        }
        if (isFullScreen) {
            toggleFullScreen();
        }
    }

    public void addDocListItem(DocListBean item) {
        docList.add(item);
    }

    public void updateDocListItem(DocListBean item) {
        // Removes the item by equals and appends it, so an updated item becomes the last one
        // getLastDocListItem returns.
        docList.remove(item);
        docList.add(item);
    }

    public void removeDocListItem(String id) {
        // Stops after the first match, which both removes only one item and avoids continuing to
        // iterate a list just modified.
        for (DocListBean item : docList) {
            if (TextUtils.equals(item.getId(), id)) {
                docList.remove(item);
                break;
            }
        }
    }

    public DocListBean getLastDocListItem() {
        // Returns null for an empty list.
        return docList.size() == 0 ? null : docList.get(docList.size() - 1);
    }

    public void removeAllDocViews() {
        Tools.log(TAG, "removeAllDocView");
        // Windows are released with autoRemove true, so no draw data is kept for them; the board
        // is cleared as well.
        historyData.clear();
        if (isCoursewareMode) {
            coursewareView.clearScreen(false);
        }else {
            whiteBoardView.clearPaintData();

        }
        for (Map.Entry<String, StreamVideoView> entry : docViews.entrySet()) {
            releaseDocView(entry.getValue(), true);
        }
        // Removing all children also removes media and suspension views from docParent.
        docParent.removeAllViews();
        hiddenDocViews.clear();
        docList.clear();
    }

    // 释放单个文档视图，手动关闭时保留其绘制数据
    private void releaseDocView(StreamVideoView docPaintView, boolean autoRemove) {
        Tools.log(TAG, "releaseSingleDocView docPaintSuperView:" + docPaintView);
        if (docPaintView == null) {
            return;
        }
        // The paint view is released after its data is saved; saving uses the paint view's own doc
        // id as the history key.
        CCDocPaintView ccDocPaintView = docPaintView.getUiDocView().getCCDocPaintView();
        if (ccDocPaintView != null) {
            if (!autoRemove) {
                historyData.put(ccDocPaintView.getDocId(), ccDocPaintView.getCurrentData());
            }
            ccDocPaintView.release();

        }
        // The window leaves docViews and the hidden list before onDocWindowGone runs, so the check
        // sees only the remaining windows.
        docViews.remove(docPaintView.getUiDocView().getDocID());
        if (hiddenDocViews.contains(docPaintView)) {
            hiddenDocViews.remove(docPaintView);
        }
        docPaintView.removeAllViews();
        docPaintView.setVisibility(View.GONE);
        docParent.removeView(docPaintView);
        onDocWindowGone();
    }

    // 最后一个显示的文档窗口隐藏或移除后，文档不再可见
    private void onDocWindowGone() {
        // Returns as soon as any remaining window is not hidden. The host hears "not visible" when
        // all windows are hidden, including when none remain.
        for (StreamVideoView view : docViews.values()) {
            if (!hiddenDocViews.contains(view)) {
                return;
            }
        }
        if (docManagerListener != null) {
            docManagerListener.onDocVisibilityChanged(false);
        }
    }

    public void clearAllViewSource(boolean isFinishing) {
        Tools.log(TAG, "clearAllViewSource :");
        // Forgetting seen msgids lets the same messages be applied again to a fresh manager.
        handledMsgIds.clear();
        for (String mediaKey : mediaViews.keySet()) {
            mediaViews.get(mediaKey).release(isFinishing);
            mediaViews.remove(mediaKey);
        }
        // stopClass(true) removes documents without changing the permission state.
        this.stopClass(true);
        studentDocContainer.removeAllViews();
        sendTextView.clearListener();
        if (coursewareView != null) {
            coursewareView.release();
        }

    }

    private void log(String msg) {
        Tools.log(TAG, Thread.currentThread().toString() + ":" + msg);
    }

    /**************************doc start**************************/
    public void addResourceDocView(boolean isLive,boolean isMedia, String rid, String url, String docName,
                               int x, int y, int w, int h) {
        // mediaRid is the id closeInterCutView later reports to the host.
        mediaRid = rid;
        createMediaView(container, rid, docName, x, y, w, h,isLive).load(isLive,isMedia, url);
    }

    /**************************doc end**************************/

    /**************************video start**************************/

    public void addMediaViewWithDoc(boolean isLive,boolean isMedia, String data, String rid, String url, String docName,
                                    int x, int y, int w, int h) {
        mediaRid = rid;
        // Any existing media view closes first, so only one inserted media view is added through
        // this path at a time.
        if (mediaViews.size() > 0) {
            closeInterCutView();
        }

        createInteractMediaView(container, rid, docName, x, y, w, h,isLive,data).load(isLive, isMedia, url);
        // The list item, type 1, is recorded only when a host listener is set.
        if (docManagerListener != null) {
            DocListBean item = new DocListBean();
            item.setId(rid);
            item.setName(docName);
            item.setType(1);
            docManagerListener.onDocListItemAdded(item);
            addDocListItem(item);
        }
    }

    public void handleMediaMessage(String data, JSONObject json,int x, int y, int w, int h) {
        try {
            // A missing handler or type throws JSONException, which is caught and printed.
            // "videoMedia" marks video.
            String handler = json.getString("handler");
            boolean isVideo = json.getString("type").equals("videoMedia");
            if (!mediaViews.containsKey(data)) {
                // For an unknown id, "init" releases and removes every existing media view and
                // creates a new one; "close" only removes the absent key.
                switch (handler) {
                    case "init":
                        if (mediaViews.size() > 0) {
                            for (String mediaKey : mediaViews.keySet()) {
                                mediaViews.get(mediaKey).release(true);
                                setMediaVisibility(mediaKey, View.GONE);
                                docParent.removeView(mediaViews.get(mediaKey));
                                mediaViews.remove(mediaKey);
                            }
                        }
                        String docName = json.getJSONObject("msg").getString("filename");
                        BaseVideoWidget mediaView = createMediaView(container, data, docName, x, y, w, h,isVideo);
                        mediaView.handleMediaMessage(json);
                        break;
                    case "close":
                        mediaViews.remove(data);
                        break;
                }
            } else {
                // For a known id, every handler except "init" is forwarded. "close" also hides the
                // view, detaches it and drops its key.
                for (String mediaKey : mediaViews.keySet()) {
                    if (data.equals(mediaKey)) {
                        BaseVideoWidget mediaView = mediaViews.get(data);
                        if (!handler.equals("init")) {
                            mediaView.handleMediaMessage(json);
                        }
                        if (handler.equals("close")) {
                            setMediaVisibility(data, View.GONE);
                            docParent.removeView(mediaViews.get(data));
                            mediaViews.remove(data);
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public  void handleMediaMessage(String data, JSONObject json) {
        // Only views whose key equals data are updated; others are left alone.
        for (String mediaKey : mediaViews.keySet()) {
            if (data.equals(mediaKey)) {
                // 发送新的媒体数据
                mediaViews.get(data).updateMediaData(json);
            }
        }
    }

    private String mediaRid;
    /**
     * Every view whose key equals data gets the visibility; unknown ids change nothing.
     */
    public void setMediaVisibility(String data, int visibility){
        for (String mediaKey : mediaViews.keySet()) {
            if (data.equals(mediaKey)) {
                mediaViews.get(mediaKey).setVisibility(visibility);
            }
        }
    }

    /**
     * Media views keyed by message id. createMediaView may reuse interCutView, so several keys can
     * map to the same view.
     */
    protected ConcurrentHashMap<String, BaseVideoWidget> mediaViews = new ConcurrentHashMap<>();

    private BaseVideoWidget interCutView;

    private BaseVideoWidget createMediaView(final Context context, final String data, final String docName, int x, int y,
                                         int w, int h,boolean isMedia) {
        // with insert media type 1 as role 0 the current view, if any, is reused
        if (interCutView == null || CCAtlasClient.getInstance().getInteractBean().getInsertMediaType() != 1
                || CCAtlasClient.getInstance().getRole() != 0) {
            // Otherwise the current interCutView is reused; it leaves docParent before it is added again.
            interCutView = new InterCutVideoView(context);
        }
        // The view is laid out in pixels relative to the current zone, and clicks are limited
        // unless the stored "setTeacherPermission" preference is true.
        interCutView.layoutInDoc(x, y, w, h, docZoneWidth, docZoneHeight);
        interCutView.setBackgroundColor(Color.TRANSPARENT);
        interCutView.setOnlyClickable(!SPUtil.getIntsance().getBoolean("setTeacherPermission", false));
        mediaViews.put(data,interCutView);
        docParent.removeView(interCutView);
        docParent.addView(interCutView);
        setMediaVisibility(data, View.VISIBLE);
        interCutView.setRid(data);
        // Video type 2 is set when isMedia is true, 1 otherwise; the type and title follow.
        if (isMedia) {
            interCutView.setVideoType(2);
        }else {
            interCutView.setVideoType(1);
        }
        interCutView.setType(1);
        interCutView.setTopName(docName);
        return interCutView;
    }

    private BaseVideoWidget createInteractMediaView(final Context context, final String data, final String docName, int x, int y,
                                                 int w, int h, boolean isMedia, String id) {
        // AtlasPlayerView is used only for insert media type 1 with role 0; every other case uses
        // InterCutVideoView. A new view is created on every call.
        if (CCAtlasClient.getInstance().getInteractBean().getInsertMediaType() == 1) {
            if(CCAtlasClient.getInstance().getRole() == 0) {
                interCutView = new AtlasPlayerView(context);
            } else {
                interCutView = new InterCutVideoView(context);
            }
        } else {
            interCutView = new InterCutVideoView(context);
        }

        zIndexCounter++;
        interCutView.setOnClickInterCutCloseListener(new BaseVideoWidget.OnClickInterCutCloseListener() {
            @Override
            public void close() {
                closeInterCutView();
            }

            // Each z index request advances the shared counter by two and returns it, keeping
            // media ranks in step with document ranks.
            @Override
            public int nextZIndex() {
                zIndexCounter += 2;
                return zIndexCounter;
            }
        });

        interCutView.layoutInDoc(x, y, w, h, docZoneWidth, docZoneHeight);
        interCutView.setBackgroundColor(Color.TRANSPARENT);
        interCutView.setOnlyClickable(!SPUtil.getIntsance().getBoolean("setTeacherPermission", false));
        mediaViews.put(data,interCutView);
        // Unlike createMediaView, the view is always new here, so it is added without a prior
        // remove.
        docParent.addView(interCutView);
        setMediaVisibility(data, View.VISIBLE);
        interCutView.setRid(data);
        if (isMedia) {
            interCutView.setVideoType(2);
        }else {
            interCutView.setVideoType(1);
        }
        interCutView.setType(1);
        interCutView.setTopName(docName);
        interCutView.setMediaId(id);
        return interCutView;
    }

    public void setMediaOnlyClickable(boolean isTeacher){
        for (String mediaKey : mediaViews.keySet()) {
            mediaViews.get(mediaKey).setOnlyClickable(!isTeacher);
        }
    }

    public ConcurrentHashMap<String, BaseVideoWidget> getMediaViews() {
        return mediaViews;
    }

    public BaseVideoWidget getInterCutView() {
        return interCutView;
    }

    public void dragMediaView(BaseVideoWidget mediaViewInterCut, double left, double top, double width, double height) {
        // Rates are applied against the current zone. The view is then raised by remove and add
        // unless it is already the last child.
        mediaViewInterCut.layoutByRate(docZoneWidth, docZoneHeight, left, top, width, height);
        View lastView = docParent.getChildAt(docParent.getChildCount() - 1);
        if (lastView == mediaViewInterCut) {
            return;
        }
        docParent.removeView(mediaViewInterCut);
        docParent.addView(mediaViewInterCut);
    }

    private SuspensionVideoView suspensionView = null;

    public void setSuspensionVisibility(int visibility) {
        // Without a suspension view nothing happens. Otherwise the doc layer is shown first so the
        // view can appear, then raised.
        if (suspensionView == null) return;
        onShowDocView(false);
        suspensionView.setSuspensionVisibility(visibility);
        View lastView = docParent.getChildAt(docParent.getChildCount() - 1);
        if (lastView == suspensionView) {
            return;
        }
        docParent.removeView(suspensionView);
        docParent.addView(suspensionView);
    }

    public void updateInterCutView(boolean visible, boolean isDrag) {
        try {
            // A drag only updates drag visibility. Otherwise the doc layer is shown, and the view
            // is raised when visible or set GONE. Exceptions, including a missing view, are
            // caught.
            if (isDrag) {
                interCutView.setDragVisible(true);
            } else {
                onShowDocView(false);
                if (visible) {
                    interCutView.setInterCutVisible(true);
                    View lastView = docParent.getChildAt(docParent.getChildCount() - 1);
                    if (lastView == interCutView) {
                        return;
                    }
                    docParent.removeView(interCutView);
                    docParent.addView(interCutView);
                } else {
                    interCutView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Tools.handleException(e);
        }
    }

    // true while any media view is visible
    public boolean hasVisibleMediaView() {
        // Checks every view, so one visible view makes the result true.
        boolean hasVisible = false;
        for (String mediaKey : mediaViews.keySet()) {
            BaseVideoWidget baseVideoWidget = mediaViews.get(mediaKey);
            hasVisible = hasVisible || baseVideoWidget.getVisibility() == View.VISIBLE;
        }
        return hasVisible;
    }

    /**
     * Listeners are told the id stored in mediaRid, the last one added through addResourceDocView or
     * addMediaViewWithDoc. The suspension view is removed only when no interCutView exists.
     */
    public void closeInterCutView() {
        // The host is told before any view is removed; the inserted media view takes priority over
        // the suspension view.
        if (docManagerListener != null) {
            docManagerListener.onDocListItemRemoved(mediaRid);
        }
        if (interCutView != null) {
            interCutView.release(true);
            // Removing by value drops one map entry that refers to the view.
            mediaViews.values().remove(interCutView);
            docParent.removeView(interCutView);
            interCutView = null;
        } else if (suspensionView != null) {
            removeSuspensionView();
        }
    }

    public void setSuspensionView(SuspensionVideoView view) {
        // A null view leaves the current suspension view in place; a new one is added on top of
        // docParent.
        if (view == null) {
            return;
        }
        suspensionView = view;
        docParent.addView(suspensionView);
    }

    public void removeSuspensionView() {
        // The field is cleared after removal, so later calls that need the suspension view return
        // early.
        if (suspensionView == null) {
            return;
        }
        docParent.removeView(suspensionView);
        suspensionView = null;
    }

    public void updateSuspensionView(double mLeft, double mTop, double mWidth, double mHeight) {
        if (suspensionView == null) return;
        // Rates are applied against the current zone, then the view is raised unless already on
        // top.
        suspensionView.layoutSuspensionRatio(docZoneWidth, docZoneHeight, mLeft, mTop, mWidth, mHeight);
        View lastView = docParent.getChildAt(docParent.getChildCount() - 1);
        if (lastView == suspensionView) {
            return;
        }
        docParent.removeView(suspensionView);
        docParent.addView(suspensionView);
    }

    public SuspensionVideoView getSuspensionView() {
        return suspensionView;
    }

/**************************video end**************************/

}
