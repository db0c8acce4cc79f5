package com.bokecc.room.drag.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.ccdocview.SPUtil;
import com.bokecc.common.utils.AndroidBug5497Workaround;
import com.bokecc.common.utils.DensityUtil;
import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.core.request.DocHistoryRequest;
import com.bokecc.room.drag.core.util.InteractClickHelper;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.room.drag.core.util.UserLianmaiComparator;
import com.bokecc.room.drag.receiver.ScreenStateMonitor;
import com.bokecc.room.drag.receiver.listener.ClickEventListener;
import com.bokecc.room.drag.model.CCViewComparator;
import com.bokecc.room.drag.model.ChatEntity;
import com.bokecc.room.drag.model.DocListBean;
import com.bokecc.room.drag.model.DocMediaBean;
import com.bokecc.room.drag.model.DocPageInfo;
import com.bokecc.room.drag.model.DomVideoBean;
import com.bokecc.room.drag.model.MyEBEvent;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.base.CCRoomActivity;
import com.bokecc.room.drag.view.chat.ChatView;
import com.bokecc.room.drag.view.chat.SimpleChatView;
import com.bokecc.room.drag.view.dialog.CommonDialog;
import com.bokecc.room.drag.view.helper.RoomHelper;
import com.bokecc.room.drag.view.menu.DocMenuView;
import com.bokecc.room.drag.view.menu.MenuActionListener;
import com.bokecc.room.drag.view.menu.MenuLeftView;
import com.bokecc.room.drag.view.menu.MenuView;
import com.bokecc.room.drag.view.multimedia.DocPaintManager;
import com.bokecc.room.drag.view.multimedia.MultiStreamPanel;
import com.bokecc.room.drag.view.multimedia.PipStreamController;
import com.bokecc.room.drag.view.multimedia.StudentMediaLayout;
import com.bokecc.room.drag.view.video.TopVideoListView;
import com.bokecc.room.drag.view.video.VideoListBase;
import com.bokecc.room.drag.view.video.widget.PipVideoView;
import com.bokecc.room.drag.view.video.widget.StreamVideoView2;
import com.bokecc.room.drag.view.video.widget.SuspensionVideoView;
import com.bokecc.room.drag.view.widget.CupView;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.SendReward;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.exception.StreamException;
import com.bokecc.sskt.base.common.util.LogUtil;
import com.bokecc.stream.bean.CCStream;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity class for the classroom screens.
 *
 * Encapsulates all shared infrastructure:
 *   - Layout sizing and initialization (docView, topVideoView, otherVideoView, tileVideoView)
 *   - Video stream subscription and display
 *   - Document DOM message synchronization
 *   - Lifecycle management (screen state, background, finishing)
 *   - Left menu idle timer
 *   - PIP (picture-in-picture) video
 *   - Interactive event dispatch (onInteractEvent)
 */
public abstract class BaseClassRoomActivity extends CCRoomActivity {
    // =========================================================================
    // DOM sync constants
    // =========================================================================

    protected static final String AUDIO_KEY = "audiokey";
    /**
     * Serves as the starting value of currentMediaId and as the id of the document list entry that
     * handleMediaHandler adds and removes for an inserted video in the big class.
     */
    protected static final String VIDEO_KEY = "videokey";
    /**
     * History entries of this type are cached in pendingDomMessages under their stream id before
     * they are dispatched, so they can be applied again once that stream reports ready.
     */
    protected static final String VIDEO_DONE = "videoDone";
    /**
     * Used both as a DOM message type and as the pendingDomMessages key for a share screen message
     * that arrives before the share view exists.
     */
    protected static final String SHARE_SCREEN_DONE = "shareScreenDone";
    /**
     * Used both as a DOM message type and as the pendingDomMessages key for an inset message that
     * arrives before the suspension view exists.
     */
    protected static final String INSET_DONE = "insetDone";
    /**
     * Matched against the operation of a live message and against the first entry of
     * last_operations in the history, where it makes the board show once history is loaded.
     */
    protected static final String BACK_TO_WHITEBOARD = "backToWhiteBoard";

    // =========================================================================
    // Classroom type
    // =========================================================================

    public static final int CLASS_TYPE_BIG = 0;
    /**
     * Chosen by initData only for roomType 1 or 2; every other roomType gives CLASS_TYPE_BIG.
     */
    public static final int CLASS_TYPE_SMALL = 1;

    /**
     * Top margin in dp used for the big class layout.
     */
    public static final int TOP_MARGIN_DP = 47;

    // =========================================================================
    // Media stream and resolution config
    // =========================================================================

    public static final String STUDENT_RESOLUTION = "student_resolution";
    public static final String TEACHER_RESOLUTION = "teacher_resolution";

    protected static final String RECORD_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";

    // =========================================================================
    // Protected fields
    // =========================================================================

    protected String TAG;
    /**
     * Compared with 0 throughout: that comparison is the boolean passed to DocPaintManager and
     * both menus, and only non-zero roles have the mic click state set from allowAudio.
     */
    protected int userRole;
    /**
     * Every layout branch tests this against the two constants, so a value outside them would skip
     * both the small and the big set-up.
     */
    protected int classType = CLASS_TYPE_BIG;
    /**
     * These three values, together with 3 from moveVideoToDefault and 5 from restoreVideoFromGrid,
     * are what videoLocationMap holds; onPipStreamClosed treats 1, 2 and 4 as tile panel positions
     * and any other value as the top list.
     */
    protected final int LOCATION_TOP = 0;
    protected final int LOCATION_DOC = 1;
    protected final int LOCATION_GRID = 2;

    /**
     * Event 4165 adds a stream id here when its second value is "big" and removes it for any other
     * value.
     */
    protected CopyOnWriteArrayList<String> enlargedStreamIds = new CopyOnWriteArrayList<>();
    /**
     * Keyed by getVideoLocationKey, so entries for ids containing "-10-" get a "-10" suffix;
     * onPipStreamClosed looks up by the bare user id, and a missing key makes the int unboxing
     * throw, leaving the default position 3.
     */
    protected ConcurrentHashMap<String, Integer> videoLocationMap = new ConcurrentHashMap<>();
    protected boolean isFirstRun = true;
    protected boolean allowAudio = true; // all members may use the mic
    protected boolean micOn = false; // local mic state
    protected boolean cameraOn = false; // local camera state
    protected boolean localMirror = true; // local video mirrored
    protected boolean cameraFront = true; // local camera facing
    /**
     * Replaced by events 4152 and 4196 only when their JSON carries a media id; otherwise the
     * previous id is handed to docView again.
     */
    protected String currentMediaId = VIDEO_KEY;
    /**
     * Maps a document rid to the receive time of the newest docDone message accepted for it, so
     * older or equal ones can be dropped; cleared in onDestroy.
     */
    protected HashMap<String, Long> docReceiveTimes = new HashMap<>();
    /**
     * Holds raw DOM JSON waiting for its target, keyed by stream id, SHARE_SCREEN_DONE or
     * INSET_DONE; each key keeps only the latest message, and ConcurrentHashMap rejects a null key
     * or value with an exception.
     */
    protected ConcurrentHashMap<String, String> pendingDomMessages = new ConcurrentHashMap<>();

    // The top video list shown at the top of the screen.
    protected TopVideoListView topVideoView;

    // Other video area (share screen and inserted media).
    protected StudentMediaLayout otherVideoView;

    // Tile video area.
    protected MultiStreamPanel tileVideoView;

    // Picture-in-picture video.
    protected PipStreamController pipVideoView;

    protected MenuLeftView leftMenuView; // small class menu
    protected SimpleChatView simpleChatView; // small class chat
    protected MenuView menuView; // big class menu
    protected DocMenuView docMenuView; // big class document menu
    /**
     * Passed to PipStreamController as the parent the picture-in-picture view is placed in.
     */
    protected FrameLayout rootLayout;
    /**
     * Shown by the reward events 4178 and 4211, with the user name and with an empty name
     * respectively.
     */
    protected CupView cupView;
    protected View studentStatusTip;
    protected TextView studentStatusTipText;
    /**
     * Gets the room background colour and image when both are configured; the full-screen listener
     * hides it together with the top video list.
     */
    protected ImageView backgroundImage;

    /**
     * Starts at 16:9 and becomes 4:3 for roomType 2; the big class multiplies the available height
     * by it to get the document width.
     */
    protected double docAspectRatio = 16.0 / 9;
    /**
     * Filled by calculateLayoutSizes and still 0 before it runs, which is how getOrCreateDocView
     * knows it must compute the sizes first.
     */
    protected int docWidth;
    protected int docHeight;
    /**
     * The top bar width includes one divider, and its height covers two stacked sub-videos with a
     * divider each; see calculateLayoutSizes.
     */
    protected int topVideoWidth;
    protected int topVideoHeight;
    /**
     * Centres the document in the space left of the top bar, and is passed to the small class
     * video areas so they line up with it.
     */
    protected int docLeftMargin;
    /**
     * One-based position of the local user among users with link status 1 or 2 after sorting, set
     * by calculateLianmaiRank.
     */
    protected int lianmaiRank;

    /**
     * Created in findViews and released in finishRoom.
     */
    protected RoomHelper roomHelper;
    /**
     * Created once by getOrCreateDocView; many handlers check it for null because sync messages
     * can arrive before it exists.
     */
    protected DocPaintManager docView;

    protected ScreenStateMonitor screenStateMonitor;// 监听屏幕开关状态

    protected boolean isKeptScreenOn = false;
    /**
     * When getStream() is null there is no local stream, and the sync and PIP code then treats
     * every message as being about a remote stream.
     */
    protected VideoStreamView localVideoStream = new VideoStreamView();
    /**
     * Set by event 4152 when the insert media type is 1 and shown as the title when
     * subscribeInsetStream creates the suspension view.
     */
    protected String insertFileName;
    protected boolean isHandUp = false;
    /**
     * Not read or written in this class.
     */
    protected boolean isDocPaused = false;
    /**
     * Set by finishRoom and by event 4102; once true, onInteractEvent ignores every further event.
     */
    protected boolean isFinishing = false;

    protected final int STATE_HIDDEN = 0;
    protected final int STATE_SHOWN = 1;
    protected final int STATE_PIP = 2;
    protected boolean isAutoPlayEnabled = true;
    /**
     * calculateLianmaiRank runs for a user list only while this is 1; setLinkStatus changes it
     * later on the UI thread, not at once.
     */
    protected int linkStatus = 0;

    // =========================================================================
    // Private fields
    // =========================================================================

    private boolean isWaitingResult;// set while an image is picked from the album
    /**
     * Document size of the big class, computed in getOrCreateDocView; the share screen view is
     * also sized to it.
     */
    private int smallDocWidth;
    private int smallDocHeight;

    /**
     * The 320 by 180 dp size that a share screen view returns to when it is shrunk by a
     * deskVideoChangeSmall message.
     */
    private int defaultVideoWidth = Tools.dipToPixel(320.0F);
    private int defaultVideoHeight = Tools.dipToPixel(180.0F);

    // 屏幕开关状态
    ScreenStateMonitor.ScreenStateListener screenStateListener = new ScreenStateMonitor.ScreenStateListener() {

        @Override
        public void onScreenOn() {
            Tools.log(TAG, ">>>>>>>>>>>>>>  onScreenOn()");
        }

        @Override
        public void onScreenOff() {
            Tools.log(TAG, ">>>>>>>>>>>>>>  onScreenOff()");
            // Forwards to handleScreenOff, which calls onBackgroundStop only while an album result
            // is pending.
            handleScreenOff();
        }

        @Override
        public void onUserPresent() {
            Tools.log(TAG, ">>>>>>>>>>>>>>  onUserPresent()");
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds the activity; finishRoom sets it to null after stopping the timer.
     */
    private Handler idleHandler = new Handler();
    /**
     * The flag keeps the timer from being posted twice; idleSeconds counts ticks since the last
     * touch on the top area.
     */
    private boolean isIdleTimerRunning = false;
    private int idleSeconds = 0;
    // hides the left menu after more than ten idle seconds
    private final Runnable idleTimeoutTask = new Runnable() {
        @Override
        public void run() {

            // A tick that was already queued when stopIdleTimer ran ends here instead of hiding
            // the menu.
            if (!isIdleTimerRunning) {
                return;
            }
            idleSeconds++;
            // With > 10 the menu hides on the eleventh tick: a touch resets the count to 0, ticks
            // 1 to 10 repost, and tick 11 hides it about eleven seconds after the last touch.
            if (idleSeconds > 10) {
                leftMenuView.setVisibility(View.GONE);
                // Releases the menu and stops the timer, so nothing posts again until a touch
                // shows the menu and restarts it.
                leftMenuView.release();
                stopIdleTimer();
                return;
            }
            // The task posts itself again each second until stopIdleTimer.
            idleHandler.postDelayed(this, 1000);
        }
    };

    /**
     * -1 when no stream is in picture-in-picture, 0 when the PIP stream came from the top list and
     * 1 when it came from the tile panel.
     */
    private int pipState = -1;
    /**
     * Several sync handlers read this to keep the top list state set while the same user is still
     * in picture-in-picture.
     */
    protected boolean isPipActive = false;

    // =========================================================================
    // Callbacks for subclasses
    // =========================================================================

    /**
     * Called when the user clicks leave in the menu.
     */
    protected abstract void onLeaveRequest();

    /**
     * Called when the user clicks "end live" in the menu.
     */
    protected void onEndLiveRequested() {
    }

    /**
     * Called from onInteractEvent for event 4130; onPublishStart below is called for event 4129.
     */
    protected abstract void onPublishStop();

    protected abstract void onPublishStart();

    /**
     * Called when a vote drag message arrives via Dom sync.
     */
    protected void onVoteMove(DomVideoBean domBean) {
    }

    /**
     * Called on pause and on screen off.
     */
    protected abstract void onBackgroundStop();

    /**
     * Called from the document manager listener.
     */
    protected void onDocReady() {
    }

    // =========================================================================
    // Lifecycle
    // =========================================================================

    @Override
    protected void initData() {
        // roomType 1 or 2 gives the small class and anything else the big class, so roomType 0
        // ends up with CLASS_TYPE_BIG.
        classType = roomType != 1 && roomType != 2 ? CLASS_TYPE_BIG : CLASS_TYPE_SMALL;
        // room type 2 uses 4:3
        if (roomType == 2) {
            // Only roomType 2 switches to 4:3 here; calculateLayoutSizes sets the ratio again for
            // the small class.
            docAspectRatio = 4.0 / 3;
        }
        // Taken from the runtime subclass, so log lines name the concrete screen.
        TAG = this.getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
        // The monitor reports screen changes to screenStateListener and is released in onDestroy.
        screenStateMonitor = new ScreenStateMonitor(this);
        screenStateMonitor.setListener(screenStateListener);

        // A click and a switch click both go through handleScreenOff; the helper is unregistered
        // in onDestroy.
        InteractClickHelper.register(this, new ClickEventListener() {

            @Override
            public void onClick() {
                handleScreenOff();
                Tools.log(TAG, ">>>>>>>>>>>>>>  oid onClick()");

            }

            @Override
            public void onSwitchClick() {
                handleScreenOff();
                Tools.log(TAG, ">>>>>>>>>>>>>>  onSwitchClick");
            }

            @Override
            public void onLongClick() {
                Tools.log(TAG, ">>>>>>>>>>>>>>  onLongClick()");
            }
        });
        // Resets the stored teacher permission on every creation; onSetTeacherStatus writes it
        // again when the document manager reports a change.
        SPUtil.getIntsance().put("setTeacherPermission", false);
    }

    /**
     * Forwards to onBackgroundStop only while an album pick is pending, which is the case onPause
     * skips.
     */
    private void handleScreenOff() {
        if (isWaitingResult) {
            onBackgroundStop();
        }
    }

    //------------------------------------------------------------------------------
    // Layout initialization

    /**
     * Computes the top video bar and document area sizes from the screen size.
     */
    protected void calculateLayoutSizes() {
        // Example at 2340 by 1080 px with a 10 dp divider of 30 px: topVideoWidth is 468, the
        // sub-video height 351, the top bar then 498 wide and 762 high, and docHeight 1020.
        int screenW = DensityUtil.getWidth(this);
        int screenH = DensityUtil.getHeight(this);

        // The divider is converted from 10 dp to pixels before being used as a margin.
        int dividerDp = Tools.dipToPixel(10.0F);
        topVideoWidth = (int) (screenW * 0.2);
        // Each sub-video is 4:3, based on the width before the divider is added.
        int subVideoHeight = topVideoWidth * 3 / 4;
        topVideoWidth += dividerDp;
        topVideoHeight = 2 * (subVideoHeight + dividerDp);
        docHeight = screenH - dividerDp * 2;
        // room type 1 uses 16:9, room type 2 uses 4:3
        if (roomType == 1) {
            // For roomType 1 at docHeight 1020 this gives 1020 * 16 / 9 = 1813; for any roomType
            // other than 1 or 2, docWidth keeps its earlier value, which is 0 on the first call.
            docWidth = docHeight * 16 / 9;
            docAspectRatio = 16.0 / 9;
        } else if (roomType == 2) {
            docAspectRatio = 4.0 / 3;
            docWidth = docHeight * 4 / 3;
        }
        // constrain to container
        int containerW = screenW - topVideoWidth - dividerDp * 2;
        // In the example the container is 2340 - 498 - 60 = 1782, which is smaller than 1813, so
        // docWidth becomes 1782 and docHeight 1782 * 9 / 16 = 1002.
        if (docWidth > containerW) {
            docWidth = containerW;
            if (roomType == 1) {
                docHeight = docWidth * 9 / 16;
            } else if (roomType == 2) {
                docHeight = docWidth * 3 / 4;
            }
        }
        // Splits the leftover width evenly: (2340 - 498 - 1782) / 2 = 30 in the example.
        docLeftMargin = (screenW - topVideoWidth - docWidth) / 2;
    }

    /**
     * Each area is inflated from its ViewStub only on the first call; later calls just apply the
     * layout again. Any exception stops the remaining steps and is only printed.
     */
    protected void initVideoViews() {
        try {
            // The document manager has to exist before the background colour is applied at the
            // end, and in the big class it also sets smallDocWidth and smallDocHeight, which the
            // video areas below use.
            getOrCreateDocView();

            if (classType == CLASS_TYPE_SMALL) {
                if (topVideoView != null) {
                    topVideoView.setTopBarParams(topVideoWidth, topVideoHeight, docLeftMargin);
                } else {
                    topVideoView = new TopVideoListView(this, roomType,
                            (ViewStub) findViewById(R.id.view_video_top_layout));
                    topVideoView.setTopBarParams(topVideoWidth, topVideoHeight, docLeftMargin);
                }
                // Placeholder users with roles 0 and 1.
                CCUser teacher = new CCUser();
                // Two placeholder users with roles 0 and 1 are added to the top list on each call
                // of this branch.
                teacher.setUserRole(0);
                CCUser ta = new CCUser();
                ta.setUserRole(1);
                topVideoView.addUser(teacher);
                topVideoView.addUser(ta);

                if (otherVideoView != null) {
                    otherVideoView.layoutContainerLeft(docWidth, docHeight, docLeftMargin);
                } else {
                    otherVideoView = new StudentMediaLayout(this, roomType,
                            (ViewStub) findViewById(R.id.view_video_other_layout));
                    otherVideoView.layoutContainerLeft(docWidth, docHeight, docLeftMargin);
                }

                if (tileVideoView != null) {
                    tileVideoView.layoutContainerLeft(docWidth, docHeight, docLeftMargin);
                } else {
                    tileVideoView = new MultiStreamPanel(this, roomType,
                            (ViewStub) findViewById(R.id.view_video_tile_layout));
                    tileVideoView.layoutContainerLeft(docWidth, docHeight, docLeftMargin);
                }
            } else if (classType == CLASS_TYPE_BIG) {
                // The big class keeps the top list visible with the fixed 47 dp top margin, and
                // not with the computed bar size.
                if (topVideoView != null) {
                    topVideoView.setVisibility(View.VISIBLE, TOP_MARGIN_DP);
                } else {
                    // Roomtype 0 is passed to the big class video areas instead of the actual
                    // roomType.
                    topVideoView = new TopVideoListView(this, 0,
                            (ViewStub) findViewById(R.id.view_video_top_layout));
                    topVideoView.setVisibility(View.VISIBLE, TOP_MARGIN_DP);
                }

                if (otherVideoView != null) {
                    // Centres the area on the big class document size, so it matches the document
                    // created by getOrCreateDocView above.
                    otherVideoView.layoutContainerCenter(smallDocWidth, smallDocHeight, 0);
                } else {
                    otherVideoView = new StudentMediaLayout(this, 0,
                            (ViewStub) findViewById(R.id.view_video_other_layout));
                    otherVideoView.layoutContainerCenter(smallDocWidth, smallDocHeight, 0);
                }

                if (tileVideoView != null) {
                    tileVideoView.layoutContainerCenter(smallDocWidth, smallDocHeight, 0);
                } else {
                    tileVideoView = new MultiStreamPanel(this, 0,
                            (ViewStub) findViewById(R.id.view_video_tile_layout));
                    tileVideoView.layoutContainerCenter(smallDocWidth, smallDocHeight, 0);
                }
            }

            // Exceptions from the PIP logic are caught here, so a failing click is logged instead
            // of reaching the click dispatch.
            topVideoView.setOnVideoClickListener(new VideoListBase.OnVideoClickListener() {
                @Override
                public void onVideoClick(VideoStreamView streamView, int position) {
                    try {
                        onVideoStreamClicked(streamView);
                    } catch (Exception e) {
                        Tools.handleException(e);
                    }
                }
            });

            // Only a non-zero role gets the PIP controller; onVideoStreamClicked further returns
            // unless the role is 1, so it never reaches a null controller.
            if (CCAtlasClient.getInstance().getRole() != 0) {
                if (pipVideoView == null) {
                    pipVideoView = new PipStreamController(this, roomType, rootLayout,
                            (ViewStub) findViewById(R.id.view_video_pip_layout));
                }
                // Closing the PIP view routes to onPipStreamClosed, which puts the stream back
                // where videoLocationMap says it was.
                pipVideoView.setRestoreListener(new PipStreamController.RestoreListener() {
                    @Override
                    public void onRestore(PipVideoView pipView) {
                        try {
                            onPipStreamClosed(pipView);
                        } catch (Exception e) {
                            Tools.handleException(e);
                        }
                    }
                });
            }

            CCInteractBean bean = CCAtlasClient.getInstance().getInteractBean();
            String backgroundPath = bean.getRoomBackgroundUrl();
            String bgColor = bean.getRoomBackgroundColor();
            // The image background is used only when both a colour and an image URL are
            // configured; then the document and top list are made transparent so the image shows
            // through them.
            if (!TextUtils.isEmpty(bgColor) && !TextUtils.isEmpty(backgroundPath)) {
                // Color.parseColor throws for a colour string it cannot parse, which the outer
                // catch only prints, leaving the document and top list backgrounds unset.
                backgroundImage.setBackgroundColor(Color.parseColor(bgColor));
                Glide.with(activity).load(backgroundPath).into(backgroundImage);
                docView.setDocBackground(Color.TRANSPARENT);
                topVideoView.setTopBackground(Color.TRANSPARENT);
            } else {
                // Without a configured background, both the document and the top list get the same
                // media colour from resources.
                int mediaBgColor = getResources().getColor(R.color.main_media_ui);
                docView.setDocBackground(mediaBgColor);
                topVideoView.setTopBackground(mediaBgColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized and creating the manager only while docView is null, so every sync handler can
     * call it to get the one shared instance.
     */
    private synchronized DocPaintManager getOrCreateDocView() {
        if (docView == null) {
            if (classType == CLASS_TYPE_SMALL) {
                Tools.log(TAG, "W_DOC:" + docWidth + ", H_DOC:" + docHeight);
                // If the layout sizes were never computed, they are computed here so the small
                // class document is not created with a zero size.
                if (docWidth == 0 || docHeight == 0) {
                    calculateLayoutSizes();
                }
                Tools.log(TAG, "W_DOC:" + docWidth + ", H_DOC:" + docHeight);
                docView = new DocPaintManager(this, userRole == 0, true, docWidth, docHeight,
                        docLeftMargin, docAspectRatio);
                docView.setVisibility(View.VISIBLE);
                // leftMenuView is set in findViews, so this needs findViews to have run first.
                leftMenuView.setDocPaintManager(docView);
            } else if (classType == CLASS_TYPE_BIG) {
                // Example with a 1080 px real height at density 3: the top margin is 141 px, and
                // since the height reaches 1080 the extra 20 dp (60 px) is also taken off, giving
                // 879; at 16:9 the width is (int)(879 * 16 / 9) = 1562.
                int topH = DensityUtil.dp2px(this, TOP_MARGIN_DP);
                int screenH = DensityUtil.getRealHeight(this).y;
                Tools.log(TAG, "screenHeight:" + screenH + ", topMargin:" + topH);
                smallDocHeight = screenH - topH;
                if (DensityUtil.getRealHeight(this).y >= 1080) {
                    smallDocHeight = screenH - topH - DensityUtil.dp2px(this, 20.0F);
                }
                smallDocWidth = (int) (smallDocHeight * docAspectRatio);
                int screenW = DensityUtil.getWidth(this);
                // On a screen narrower than that width, for example 1500 px, the width becomes
                // 1500 and the height (int)(1500 / (16 / 9)) = 843.
                if (smallDocWidth > screenW) {
                    smallDocWidth = screenW;
                    smallDocHeight = (int) (smallDocWidth / docAspectRatio);
                }
                // The big class document has no left margin, and false is passed where the small
                // class passes true.
                docView = new DocPaintManager(this, userRole == 0, false, smallDocWidth, smallDocHeight,
                        0, docAspectRatio);
                docView.setVisibility(View.VISIBLE);
                docMenuView.setDocPaintManager(docView);
            }
            // Routes document manager callbacks to whichever menu set the current class type uses;
            // the handlers check the menus for null because only one set is created.
            docView.setDocManagerListener(new DocPaintManager.DocManagerListener() {
                @Override
                public void onSetTeacherStatus(String userId, boolean allowTeacherSet) {
                    try {
                        // Saves the same flag that onCreate resets, then marks the user in the top
                        // list with update kind 4, the same kind event 4153 uses.
                        SPUtil.getIntsance().put("setTeacherPermission", allowTeacherSet);
                        boolean isMainVideo = false;
                        topVideoView.onStreamUpdated(userId, allowTeacherSet, isMainVideo, 4);
                        docView.setMediaOnlyClickable(allowTeacherSet);

                        if (classType == CLASS_TYPE_BIG) {
                            if (docMenuView != null) {
                                docMenuView.setAuthTeacher(allowTeacherSet);
                            }
                            if (menuView != null) {
                                menuView.refreshMenu();
                            }
                        } else if (classType == CLASS_TYPE_SMALL) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDrawAuthChanged(String userId, boolean draw) {
                    try {
                        // Draw permission changes only alter the local menu when the user id is
                        // the local pusher id; the big class menu is refreshed for any user.
                        boolean isSelf = TextUtils.equals(userId, CCAtlasClient.getInstance().getUserIdInPusher());
                        if (classType == CLASS_TYPE_SMALL) {
                            if (isSelf && leftMenuView != null) {
                                leftMenuView.setAuthDraw(draw);
                            }
                        } else if (classType == CLASS_TYPE_BIG) {
                            if (menuView != null) {
                                menuView.refreshMenu();
                            }
                            if (isSelf && docMenuView != null) {
                                docMenuView.setAuthDraw(draw);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDocAuthChanged(boolean allow) {
                    // Document permission only has a control in the big class document menu.
                    if (classType == CLASS_TYPE_BIG) {
                        if (docMenuView != null) {
                            docMenuView.setDocAuth(allow);
                        }
                    }
                }

                @Override
                public void onPPTTriggerChanged(String userId, boolean pptTrigger) {
                    // As with drawing, the PPT trigger control changes only for the local user.
                    boolean isSelf = TextUtils.equals(userId, CCAtlasClient.getInstance().getUserIdInPusher());
                    if (classType == CLASS_TYPE_SMALL) {
                        if (isSelf && leftMenuView != null) {
                            leftMenuView.setPPTTrigger(pptTrigger);
                        }
                    } else if (classType == CLASS_TYPE_BIG) {
                        if (menuView != null) {
                            menuView.refreshMenu();
                        }
                        if (isSelf && docMenuView != null) {
                            docMenuView.setPPTTrigger(pptTrigger);
                        }
                    }
                }

                @Override
                public void onDocReady() {
                    // Forwards to the overridable hook of the activity rather than to this
                    // anonymous listener.
                    BaseClassRoomActivity.this.onDocReady();
                }

                @Override
                public void onDocListItemAdded(DocListBean bean) {
                    if (docMenuView != null) {
                        docMenuView.addDocListItem(bean);
                    }
                }

                @Override
                public void onDocListItemRemoved(String docId) {
                    // The item is removed from the document manager first, so the last item read
                    // from it is the one the menu switches to.
                    if (docView != null) {
                        docView.removeDocListItem(docId);
                    }
                    if (docMenuView != null) {
                        DocListBean newBean = docView != null ? docView.getLastDocListItem() : null;
                        docMenuView.removeDocListItem(docId, newBean);
                    }
                }

                @Override
                public void onDocVisibilityChanged(boolean docVisible) {
                    // Showing the document hides the menus and chat of the active class type, and
                    // hiding it shows them again.
                    if (classType == CLASS_TYPE_SMALL) {
                        leftMenuView.setVisibility(docVisible ? View.GONE : View.VISIBLE);
                        simpleChatView.setVisibility(docVisible ? View.GONE : View.VISIBLE);
                    } else if (classType == CLASS_TYPE_BIG) {
                        menuView.setVisibility(docVisible ? View.GONE : View.VISIBLE);
                        if (docMenuView != null) {
                            docMenuView.setVisibility(docVisible ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            });
            if (classType == CLASS_TYPE_SMALL) {
                // Only the small class has full screen: the top list and background hide and both
                // video areas are told to fill the screen.
                docView.setFullScreenListener(new DocPaintManager.FullScreenListener() {
                    @Override
                    public void onFullScreenChanged(boolean fullscreen) {
                        Tools.log(TAG, "changeSize isFullScreen\uff1a " + fullscreen);
                        if (fullscreen) {
                            topVideoView.setVisibility(View.GONE);
                            backgroundImage.setVisibility(View.GONE);
                        } else {
                            topVideoView.setVisibility(View.VISIBLE);
                            backgroundImage.setVisibility(View.VISIBLE);
                        }
                        otherVideoView.setFullScreen(fullscreen);
                        tileVideoView.setFullScreen(fullscreen);
                    }
                });
            }
        }
        return docView;
    }

    /**
     * Calling it while the timer runs does nothing; the first tick comes one second later.
     */
    private void startIdleTimer() {
        if (!isIdleTimerRunning) {
            isIdleTimerRunning = true;
            idleHandler.postDelayed(idleTimeoutTask, 1000);
        }
    }

    /**
     * Resets the idle count and removes any queued tick, so the next start counts from zero.
     */
    private void stopIdleTimer() {
        if (isIdleTimerRunning) {
            isIdleTimerRunning = false;
            idleSeconds = 0;
            idleHandler.removeCallbacks(idleTimeoutTask);
        }
    }

    @Override
    protected void findViews() {
        // Created first so every later view lookup can use it; finishRoom releases it.
        roomHelper = new RoomHelper(this);
        if (classType == CLASS_TYPE_SMALL) {
            // A touch on the top area shows the hidden small class menu and restarts the idle
            // timer.
            findViewById(R.id.topTouchView).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (leftMenuView.getVisibility() == View.GONE) {
                        leftMenuView.setVisibility(View.VISIBLE);
                        startIdleTimer();
                    }
                    // Every touch resets the idle count even if the menu was already visible;
                    // returning false leaves the touch for other views to handle.
                    idleSeconds = 0;
                    return false;
                }
            });
        }
        rootLayout = (FrameLayout) findViewById(R.id.saas_root);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        studentStatusTip = findViewById(R.id.student_room_status_tip);
        studentStatusTipText = (TextView) findViewById(R.id.student_room_status_tip_tv);
        cupView = (CupView) findViewById(R.id.room_cup_view);

        // Shared by the small class left menu and the big class menu; it drives the SDK and keeps
        // the local camera, mic and mirror flags that the menus read back.
        MenuActionListener menuListener = new MenuActionListener() {
            @Override
            public long getStartTime() {
                // Returns the live time parsed as a long only while the room is live; a room that
                // is not live, or a time that does not parse, gives 0.
                try {
                    if (atlasClient.isRoomLive()) {
                        String startTime = CCAtlasClient.getInstance().getLiveTime();
                        return Long.parseLong(startTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            public String getRoomName() {
                return CCAtlasClient.getInstance().getRoom().getRoomName();
            }

            @Override
            public void endLive() {
                onEndLiveRequested();
            }

            @Override
            public void onLeaveClicked() {
                onLeaveRequest();
            }

            @Override
            public boolean isCameraOn() {
                return cameraOn;
            }

            @Override
            public void setCameraEnabled(boolean on) {
                // The flag is set after the SDK call so that isCameraOn reports the state the menu
                // last asked for.
                if (on) {
                    atlasClient.enableVideo(true);
                    cameraOn = true;
                } else {
                    atlasClient.disableVideo(true);
                    cameraOn = false;
                }
            }

            @Override
            public boolean isCameraFront() {
                return cameraFront;
            }

            @Override
            public void switchCamera(boolean front) {
                // The back camera is never mirrored; switching to the front camera restores the
                // saved mirror setting.
                if (!front) {
                    atlasClient.setLocalVideoMirror(false);
                } else {
                    atlasClient.setLocalVideoMirror(localMirror);
                }
                atlasClient.switchCamera();
                cameraFront = front;
            }

            @Override
            public boolean isMicOn() {
                return micOn;
            }

            @Override
            public void setMicEnabled(boolean on) {
                // Same pattern as the camera: enable or disable audio in the SDK, then record the
                // state for isMicOn.
                if (on) {
                    atlasClient.enableAudio(true);
                    micOn = true;
                } else {
                    atlasClient.disableAudio(true);
                    micOn = false;
                }
            }

            @Override
            public boolean isLocalMirror() {
                return localMirror;
            }

            @Override
            public void setLocalMirror(boolean mirror) {
                // The preference is stored, so switchCamera can restore it when the front camera
                // is used again.
                atlasClient.setLocalVideoMirror(mirror);
                localMirror = mirror;
            }
        };

        ChatView.OpenAlbumListener openAlbumListener = new ChatView.OpenAlbumListener() {
            @Override
            public void onOpenAlbum() {
                // Marks an album pick in progress, so that the pause caused by opening the album
                // does not call onBackgroundStop.
                isWaitingResult = true;
            }
        };

        if (classType == CLASS_TYPE_SMALL) {
            leftMenuView = (MenuLeftView) findViewById(R.id.menu_view_left);
            leftMenuView.init(this, userRole == 0, menuListener);
            leftMenuView.setMicClickStatus(true);
            simpleChatView = (SimpleChatView) findViewById(R.id.simple_chat_view);
            simpleChatView.setOpenAlbumListener(openAlbumListener);
            // Starting the timer here hides the left menu about eleven seconds after the screen
            // opens unless the top area is touched.
            startIdleTimer();
        } else if (classType == CLASS_TYPE_BIG) {
            menuView = (MenuView) findViewById(R.id.menu_view_rl);
            menuView.setUserListRole(userRole);
            menuView.init(this, userRole == 0, menuListener);
            docMenuView = (DocMenuView) findViewById(R.id.menu_view_left);
            // Both class types use the same menu_view_left id, which is a MenuLeftView in the
            // small layout and a DocMenuView here.
            docMenuView.init(activity, userRole == 0);
            docMenuView.setListener(new DocMenuView.DocMenuListener() {
                @Override
                public void onDocSelected(DocListBean bean) {
                    if (docView != null) {
                        docView.updateDocListItem(bean);
                    }
                    // Type 3 is the type given to document entries built from docDone messages;
                    // other entries, such as the type 1 inserted video entry, switch back to the
                    // intercut view instead.
                    if (bean.getType() == 3) {
                        if (docView != null) {
                            docView.reShowDocView(null, bean.getId(), null, true);
                        }
                    } else {
                        if (docView != null) {
                            docView.updateInterCutView(true, false);
                        }
                    }
                    // Selecting any entry gives the document permission back; loading history that
                    // ends on the whiteboard sets it to false.
                    docMenuView.setDocAuth(true);
                }

                @Override
                public void onBackToWhiteboard() {
                    backToWhiteboard(true);
                }

                @Override
                public void onBackToDoc() {
                    backToDoc(true);
                }

                @Override
                public void onMenuStateChanged(boolean active) {
                }
            });
            menuView.setOpenAlbumListener(openAlbumListener);
        }
    }

    //------------------------------------------------------------------------------
    // Doc messages

    protected void requestDocHistory() {
        // Loads the document history, caches video messages that may need replaying, dispatches
        // every entry with data status 0, installs the stream-ready replay, loads the document
        // media and then restores the whiteboard if that was the last operation.
        Tools.log(TAG, "getAllView request history data");
        new DocHistoryRequest(atlasClient.getRoomId(), atlasClient.getUserId(),
                CCAtlasClient.getInstance().getInteractBean().getLiveId(),
                new DocHistoryRequest.DocHistoryCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Tools.log(TAG, "getAllView onSuccess" + result);
                        try {
                            JSONObject docHistoryJsonObject = new JSONObject(result);
                            JSONObject dataJsonObject = docHistoryJsonObject.getJSONObject("data");
                            JSONArray docsJsonArray = dataJsonObject.getJSONArray("docs");
                            // optString gives an empty string when doc_latest_pages is missing, so
                            // infoList stays null and dispatchDomMessage skips its page-info
                            // branch.
                            String docLastPages = dataJsonObject.optString("doc_latest_pages");
                            ArrayList<DocPageInfo> infoList = null;
                            if (!TextUtils.isEmpty(docLastPages)) {
                                infoList = new Gson().fromJson(docLastPages, new TypeToken<List<DocPageInfo>>() {
                                }.getType());
                            }
                            // The docs array is read twice: once as beans to sort and inspect, and
                            // once as raw JSON objects, because handleDomMessage takes the raw
                            // text.
                            ArrayList<DomVideoBean> domVideoBeanList = new Gson().fromJson(dataJsonObject.getString("docs"), new TypeToken<List<DomVideoBean>>() {
                            }.getType());
                            // Each bean keeps its own raw entry, so the sort below cannot pair it
                            // with another one.
                            HashMap<DomVideoBean, String> rawDocs = new HashMap<>();
                            for (int i = 0; i < domVideoBeanList.size(); i++) {
                                // Bean i was parsed from array element i, so pairing them here,
                                // before sorting, matches each bean with its own raw entry.
                                rawDocs.put(domVideoBeanList.get(i), docsJsonArray.getJSONObject(i).toString());
                            }
                            Collections.sort(domVideoBeanList, new CCViewComparator());

                            for (int i = 0; i < domVideoBeanList.size(); i++) {
                                DomVideoBean bean = domVideoBeanList.get(i);
                                // The message is cached before it is dispatched, so that if its
                                // stream is not yet subscribed the stream-ready listener can apply
                                // it later; a null stream id makes the put throw and ends the loop
                                // through the outer catch.
                                if (VIDEO_DONE.equals(bean.getValue().getType())) {
                                    pendingDomMessages.put(bean.getValue().getData().getProperty().getStreamId(),
                                            rawDocs.get(bean));
                                }
                                // Every history entry is dispatched, whether it was cached above
                                // or not.
                                handleDomMessage(rawDocs.get(bean), infoList, 0);
                            }
                            // Installed after the cache is filled, so streams reported ready from
                            // now on find their messages.
                            registerVideoStreamCallback();
                            if (topVideoView != null) {
                                topVideoView.setCachedDomMessages(pendingDomMessages);
                            }
                            // Media state is loaded after the documents have been added by the
                            // loop above.
                            initDocMedias(dataJsonObject);

                            JSONArray lastOperations = dataJsonObject.optJSONArray("last_operations");
                            String lastOperation = null;
                            // Only the first entry of last_operations is read; when the array is
                            // missing or empty, lastOperation stays null and no board switch
                            // happens.
                            if (lastOperations != null && lastOperations.length() > 0) {
                                JSONObject lastJsonObject = lastOperations.getJSONObject(0);
                                if (lastJsonObject != null) {
                                    JSONObject lastValue = lastJsonObject.optJSONObject("value");
                                    if (lastValue != null) {
                                        lastOperation = lastValue.optString("operation");
                                    }
                                }
                            }
                            if (docView != null) {
                                // Draw history is loaded after every document has been added.
                                docView.loadDrawHistory();
                                // 获取历史操作记录之后操作
                                if (TextUtils.equals(BACK_TO_WHITEBOARD, lastOperation)) {
                                    if (classType == CLASS_TYPE_SMALL) {
                                        // The small class shows the board directly; the big class
                                        // also updates the intercut view and removes document
                                        // permission. Both pass false, so no request is sent back.
                                        docView.onShowBlackBoard(false);
                                    } else if (classType == CLASS_TYPE_BIG) {
                                        backToWhiteboard(false);
                                        docMenuView.setDocAuth(false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed history request is only logged, so no replay listener or media
                        // map is set.
                        Tools.log(TAG, msg);
                    }
                });
    }

    /**
     * needRequest is true when the user picks it in the menu and false when the state is restored
     * from history.
     */
    private void backToWhiteboard(boolean needRequest) {
        if (docView != null) {
            docView.onShowBlackBoard(needRequest);
        }
        if (docView != null) {
            docView.updateInterCutView(false, false);
        }
    }

    private void backToDoc(boolean needRequest) {
        if (docView != null) {
            docView.onShowDocView(needRequest);
        }
        if (docView != null) {
            docView.updateInterCutView(true, false);
        }
    }

    //------------------------------------------------------------------------------
    // Lifecycle

    @Override
    protected void onStop() {
        // The cache is cleared only when the activity is finishing, so a stop for any other reason
        // keeps messages that are still waiting.
        super.onStop();
        if (isFinishing()) {
            if (pendingDomMessages != null) {
                pendingDomMessages.clear();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs before the clean-up, and everything after it is wrapped so one
        // failing step is only logged.
        super.onDestroy();
        try {
            docReceiveTimes.clear();
            if (otherVideoView != null) {
                otherVideoView.removeAllViews();
            }
            if (docView != null) {
                // The flag passed is the inverse of isRoomLive, so it is true when the room is no
                // longer live.
                boolean clear = CCAtlasClient.getInstance().isRoomLive();
                docView.clearAllViewSource(!clear);
            }
            if (screenStateMonitor != null) {
                screenStateMonitor.release();
            }
            if (pendingDomMessages != null) {
                pendingDomMessages.clear();
            }
            // Matches the register call in onCreate.
            InteractClickHelper.unregister(this);
        } catch (Exception e) {
            Tools.handleException(TAG, e);
        }
    }

    @Override
    protected void finishRoom() {
        isFinishing = true;
        if (topVideoView != null) {
            topVideoView.onRefresh();
            topVideoView = null;
        }
        if (roomHelper != null) {
            roomHelper.release();
        }
        if (classType == CLASS_TYPE_SMALL) {
            leftMenuView.release();
            // The timer is stopped before its handler is dropped, so no queued tick runs on a
            // released menu.
            stopIdleTimer();
            idleHandler = null;
        } else if (classType == CLASS_TYPE_BIG) {
            docMenuView.release();
            menuView.release();
        }
        finish();
    }

    //------------------------------------------------------------------------------
    // Dom sync

    private void onDocDomOperationSync(JSONArray array) {
        // A null or empty batch does nothing.
        if (array == null || array.length() == 0) {
            return;
        }
        // Each item is dispatched on its own with data status 2, so one item that fails is logged
        // and the rest still run.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject itemObject = array.getJSONObject(i);
                itemObject.optJSONObject("value").optString("type");
                // 同步历史时传2
                handleDomMessage(itemObject.toString(), null, 2);
            } catch (Exception e) {
                Tools.handleException(e);
            }
        }
    }

    /**
     * Gson returns null for a null message, which dispatchDomMessage logs and ignores; a parse
     * error is thrown to the caller, and every caller shown catches it.
     */
    private void handleDomMessage(String msg, ArrayList<DocPageInfo> infoList, int dataStatus) {
        Tools.log("Dom\u540c\u6b65" + msg);
        DomVideoBean bean = new Gson().fromJson(msg, DomVideoBean.class);
        dispatchDomMessage(msg, bean, infoList, dataStatus);
    }

    /**
     * Dispatch a parsed DOM video bean to the correct handler.
     */
    private void dispatchDomMessage(String rawJson, DomVideoBean domBean,
                                    ArrayList<DocPageInfo> infoList, int dataStatus) {

        // Messages that pass the echo and freshness checks go either to the page-info branch,
        // which adds a document from history, or to a chain tested by operation and then type,
        // where the first match wins and unmatched messages are ignored.
        Tools.log("Dom\u540c\u6b65 DomVideoBean" + domBean);
        if (domBean == null) {
            Tools.log(TAG, "domBean==null");
            return;
        }

        try {
            DomVideoBean.ValueBean value = domBean.getValue();
            // A message whose sender is the local pusher id is ignored, so actions the user made
            // are not applied a second time.
            if (TextUtils.equals(domBean.getMessage_from(), CCAtlasClient.getInstance().getUserIdInPusher())) {
                Tools.log(TAG, "receive self send msg");
                return;
            }
            // Only docDone messages take part in the freshness check; a message that passes it
            // becomes the new latest for its rid.
            if ("docDone".equals(value.getType())) { // remove invalid message
                // skip docDone messages that are not newer than the last one for this doc
                if (docReceiveTimes.containsKey(value.getRid())) {
                    // With 1000 stored, a message received at 1000 or earlier is dropped and one
                    // at 1001 is taken and stored; a stored 0 or null lets any message through.
                    Long time = docReceiveTimes.get(value.getRid());
                    if (time != null && time != 0 && value.getReceiveTime() <= time) {
                        Tools.log(TAG, "domSync docDone add not latest data");
                        return;
                    }
                }
                docReceiveTimes.put(value.getRid(), value.getReceiveTime());
            }
            Tools.log(TAG, "domSync data  from dataStatus :" + dataStatus);
            // Only when page info is given, for a docDone that is not a delete, is the message
            // treated as adding a document from history, whatever its operation; without a page
            // entry for its rid it is dropped.
            if (infoList != null && !infoList.isEmpty() && "docDone".equals(value.getType())
                    && !"delete".equals(value.getOperation())) {
                DocPageInfo info = null;
                for (DocPageInfo pageInfo : infoList) {
                    if (TextUtils.equals(pageInfo.getDocid(), value.getRid())) {
                        info = pageInfo;
                        break;
                    }
                }
                if (info == null) {
                    return;
                }
                DocPaintManager paintManager = getOrCreateDocView();
                // The big class also lists the document in the menu and in the manager as type 3,
                // which onDocSelected later reopens by id.
                if (classType == CLASS_TYPE_BIG && docMenuView != null) {
                    DocListBean item = new DocListBean();
                    item.setId(value.getRid());
                    item.setName(info.getFileName());
                    item.setType(3);
                    docMenuView.addDocListItem(item);
                    paintManager.addDocListItem(item);
                }
                // Passes true here, while the live add operation further down passes false.
                paintManager.addDocView(value, info, true);
            } else {
                try {
                    // A message that is neither inset nor docDone, with no local stream and no
                    // stream id, stops with a toast; an exception inside this check is only logged
                    // and processing continues.
                    if (!INSET_DONE.equals(value.getType()) && !"docDone".equals(value.getType())) {
                        if (localVideoStream.getStream() == null && null == domBean.getValue().getData().getProperty().getStreamId()) {
                            ToastHelper.showToast("\u6d41ID\u4e3a\u7a7a\uff0c\u9700\u8981web\u7aef\u6dfb\u52a0");
                            return;
                        }
                    }
                } catch (Exception e) {
                    Tools.handleException(e);
                }

                if (domBean.getValue().getOperation().equals("videoDragToDoc")) {
                    if (classType == CLASS_TYPE_SMALL) {
                        // The small class changes the surface order of the other video area before
                        // a video is placed over the document, and the default and grid-restore
                        // handlers call disableSurfaceZOrder when it leaves.
                        otherVideoView.setSurfaceZOrder(false);
                    }
                    moveVideoToDoc(domBean);
                } else if (domBean.getValue().getOperation().equals("videoDragToDefault")) {
                    moveVideoToDefault(domBean);
                } else if (domBean.getValue().getOperation().equals("videoDoubleClickToDoc")) {
                    moveVideoToGrid(domBean);
                } else if (domBean.getValue().getOperation().equals("videoDoubleClickToDefault")) {
                    restoreVideoFromGrid(domBean);
                } else if (domBean.getValue().getType().equals(SHARE_SCREEN_DONE)) {
                    // share screen
                    syncShareScreen(domBean, rawJson);
                } else if (domBean.getValue().getType().equals(INSET_DONE)) {
                    // With insert media type 1, a non-zero role follows the inset through the
                    // suspension video view in syncInsetOperation instead of the document's
                    // intercut view.
                    if (CCAtlasClient.getInstance().getInteractBean().getInsertMediaType() == 1 && userRole != 0) {
                        syncInsetOperation(domBean, rawJson);
                        return;
                    }
                    try {
                        // inset
                        if ("insetChangeBig".equals(domBean.getValue().getOperation())
                                || "insetChangeSmall".equals(domBean.getValue().getOperation())
                                || "insetMove".equals(domBean.getValue().getOperation())) {
                            // Position values are passed in the order top, left, width, height,
                            // the same order every video layout call in this class uses.
                            docView.dragMediaView(docView.getInterCutView(), domBean.getValue().getData().getPosition().getTop(),
                                    domBean.getValue().getData().getPosition().getLeft(), domBean.getValue().getData().getPosition().getWidth(),
                                    domBean.getValue().getData().getPosition().getHeight());
                        } else if ("insetChangeHide".equals(domBean.getValue().getOperation())) {
                            // The small class hides the intercut view through the manager, the big
                            // class through the intercut view itself; both pass false.
                            if (classType == CLASS_TYPE_SMALL)
                                docView.updateInterCutView(false, false);
                            else if (classType == CLASS_TYPE_BIG)
                                docView.getInterCutView().setDragGone(false);
                        } else if ("insetChangeShow".equals(domBean.getValue().getOperation())) {
                            if (classType == CLASS_TYPE_SMALL)
                                docView.updateInterCutView(true, false);
                            else if (classType == CLASS_TYPE_BIG)
                                docView.getInterCutView().setDragVisible(false);
                        }
                        // After the small class applies an inset message, any cached inset message
                        // is dropped so it is not replayed on top of newer state.
                        if (classType == CLASS_TYPE_SMALL) {
                            if (pendingDomMessages.containsKey(INSET_DONE)) {
                                pendingDomMessages.remove(INSET_DONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (domBean.getValue().getOperation().equals("drag")) {
                    // drag, zoomIn and enlarge act only on docDone messages; the same operations
                    // on other types are ignored.
                    if ("docDone".equals(value.getType())) {
                        DocPaintManager paintManager = getOrCreateDocView();
                        paintManager.dragDocView(value);
                    }
                } else if (domBean.getValue().getOperation().equals("zoomIn")) {
                    if ("docDone".equals(value.getType())) {
                        DocPaintManager paintManager = getOrCreateDocView();
                        paintManager.restoreDocView(value);
                    }
                } else if (domBean.getValue().getOperation().equals("enlarge")) {
                    if ("docDone".equals(value.getType())) {
                        DocPaintManager paintManager = getOrCreateDocView();
                        // The PPT display value from the message is passed on with the document
                        // id.
                        int isPPT = value.getData().getPptDisplay();
                        paintManager.maximizeDocView(value.getRid(), isPPT);
                    }
                } else if ("docDone".equals(value.getType())
                        && TextUtils.equals(value.getOperation(), "scroll")) {
                    if (docView != null) {
                        docView.scrollDocView(value);
                    }
                } else if ("backToDoc".equals(domBean.getValue().getOperation())) {
                    // 回到ppt
                    if (docView != null) {
                        // Messages from others switch the view with false, so nothing is sent
                        // back.
                        docView.onShowDocView(false);
                    }
                } else if (BACK_TO_WHITEBOARD.equals(domBean.getValue().getOperation())) {
                    // 回到白板
                    if (docView != null) {
                        docView.onShowBlackBoard(false);
                    }
                } else if ("docMediaDone".equals(value.getType())) {
                    // Media messages are parsed again from the raw JSON with isHistoryLoaded
                    // false, so their progress value is kept.
                    JSONObject valueJsonObject = new JSONObject(rawJson);
                    DocMediaBean bean = parseDocMedia(valueJsonObject, false);
                    if (docView != null) {
                        docView.handleMediaData(bean);
                    }
                } else if (domBean.getValue().getOperation().equals("zoom")) {
                    // ignore
                } else if (value.getOperation().equals("delete")) {
                    // Deleting a document clears it from the manager and, in the big class,
                    // removes it from the menu with no replacement entry.
                    if ("docDone".equals(value.getType())) {
                        DocPaintManager paintManager = getOrCreateDocView();
                        paintManager.clearActiveDocView(value.getRid());
                        if (classType == CLASS_TYPE_BIG) {
                            docMenuView.removeDocListItem(value.getRid(), null);
                        }
                    }
                } else if (domBean.getValue().getOperation().equals("add")) {
                    if ("docDone".equals(value.getType())) {
                        // Page info from history is used if it has an entry for this rid;
                        // otherwise the property carried by the message is used.
                        DocPageInfo pageInfo = null;
                        if (infoList != null && !infoList.isEmpty()) {
                            for (int i = 0; i < infoList.size(); i++) {
                                if (TextUtils.equals(infoList.get(i).getDocid(), value.getRid())) {
                                    pageInfo = infoList.get(i);
                                    break;
                                }
                            }
                        }
                        if (pageInfo == null) {
                            pageInfo = value.getData().getProperty();
                        }
                        LogUtil.e("addDocView", domBean.toString());
                        DocPaintManager paintManager = getOrCreateDocView();
                        paintManager.addDocView(value, pageInfo, false);
                        // A new document is also brought to the front without sending a request.
                        paintManager.onShowDocView(false);
                    }
                } else if (TextUtils.equals("minimize", value.getOperation())) {
                    if ("docDone".equals(value.getType())) {
                        DocPaintManager paintManager = getOrCreateDocView();
                        paintManager.minimizeDocView(value.getRid());
                    }
                } else if (TextUtils.equals("restore", value.getOperation())) {
                    if ("docDone".equals(value.getType())) {
                        DocPaintManager paintManager = getOrCreateDocView();
                        // The flag from the message is passed with the rid so the manager can
                        // reopen the document as it was.
                        String flag = value.getData().getProperty().getFlag();
                        paintManager.reShowDocView(value, value.getRid(), flag, false);
                    }
                } else if (domBean.getValue().getOperation().equals("videoMove")) {
                    // Three cases: a stream that the top list has subscribed but the tile panel
                    // does not show yet is moved onto the document; the local user's own video
                    // moves the main tile view; any other stream moves its tile view if it has
                    // one.
                    if (topVideoView.getSubscribedStreams().containsKey(domBean.getValue().getData().getProperty().getStreamId())
                            && !tileVideoView.getStreamViews().containsKey(domBean.getValue().getData().getProperty().getStreamId())) {
                        moveVideoToDoc(domBean);
                    } else if (localVideoStream.getStream() != null
                            && domBean.getValue().getData().getProperty().getUid().equals(localVideoStream.getStream().getUserId())) {
                        tileVideoView.getMainStreamView().setVideoLayout(domBean.getValue().getData().getPosition().getTop(), domBean.getValue().getData().getPosition().getLeft(),
                                domBean.getValue().getData().getPosition().getWidth(), domBean.getValue().getData().getPosition().getHeight());
                        tileVideoView.bringToFront(tileVideoView.getMainStreamView());
                    } else {
                        StreamVideoView2 videoView = null;
                        // Map keys are unique, so at most one tile view matches the stream id; a
                        // stream without one ends here.
                        for (String id : tileVideoView.getStreamViews().keySet()) {
                            if (domBean.getValue().getData().getProperty().getStreamId().equals(id)) {
                                videoView = tileVideoView.getStreamViews().get(id);
                            }
                        }
                        if (videoView == null) {
                            return;
                        }
                        videoView.setVideoLayout(domBean.getValue().getData().getPosition().getTop(), domBean.getValue().getData().getPosition().getLeft(),
                                domBean.getValue().getData().getPosition().getWidth(), domBean.getValue().getData().getPosition().getHeight());
                        tileVideoView.bringToFront(videoView);
                    }
                } else if (domBean.getValue().getOperation().equals("videoChangeSize")) {
                    // Resizing applies only to a tile view found by stream id, with the same
                    // layout and bring-to-front steps as a move.
                    StreamVideoView2 videoView = null;
                    for (String id : tileVideoView.getStreamViews().keySet()) {
                        if (domBean.getValue().getData().getProperty().getStreamId().equals(id)) {
                            videoView = tileVideoView.getStreamViews().get(id);
                        }
                    }
                    if (videoView == null) {
                        return;
                    }
                    videoView.setVideoLayout(domBean.getValue().getData().getPosition().getTop(), domBean.getValue().getData().getPosition().getLeft(),
                            domBean.getValue().getData().getPosition().getWidth(), domBean.getValue().getData().getPosition().getHeight());
                    tileVideoView.bringToFront(videoView);
                } else if (domBean.getValue().getOperation().equals("voteMove")) {
                    // Left to subclasses through the hook, which does nothing by default.
                    onVoteMove(domBean);
                }
            }
        } catch (Exception e) {
            Tools.handleException(e);
        }
    }

    /**
     * Records the document location, switches the top list to location 1, then moves the local
     * video or a subscribed remote stream onto the document at the message's position, setting top
     * list state 10 for that user.
     */
    private void moveVideoToDoc(DomVideoBean domBean) {
        videoLocationMap.put(getVideoLocationKey(domBean), LOCATION_DOC);
        topVideoView.setListLocation(1);

        if (localVideoStream.getStream() != null
                && domBean.getValue().getData().getProperty().getUid().equals(localVideoStream.getStream().getUserId())) {
            // A second move for a local video already on the document is ignored.
            if (localVideoStream.getLocalVideoLocation() == LOCATION_DOC) {
                return;
            }
            localVideoStream.setLocalVideoLocation(LOCATION_DOC);
            topVideoView.setSelectionEnabled(false);
            topVideoView.setStreamState(CCAtlasClient.getInstance().getUserIdInPusher(), true, 10);
            tileVideoView.updateMainStream(localVideoStream,
                    LOCATION_TOP, domBean.getValue().getData().getPosition().getTop(),
                    domBean.getValue().getData().getPosition().getLeft(), domBean.getValue().getData().getPosition().getWidth(),
                    domBean.getValue().getData().getPosition().getHeight());
        } else {
            // A remote stream must be in the top list's subscriptions; if it is not, the move is
            // skipped and its cached message stays for the stream-ready replay.
            SubscribeRemoteStream stream = topVideoView.getSubscribedStreams().get(domBean.getValue().getData().getProperty().getStreamId());
            if (stream == null) return;
            Tools.log("houge", "\u540c\u6b65topToDoc\u6d41id\uff1a" + stream.getRemoteStream().getStreamId());
            tileVideoView.addStreamAtRatio(stream, LOCATION_TOP, domBean.getValue().getData().getPosition().getTop(),
                    domBean.getValue().getData().getPosition().getLeft(), domBean.getValue().getData().getPosition().getWidth(),
                    domBean.getValue().getData().getPosition().getHeight());
            topVideoView.setSelectionEnabled(false);
            topVideoView.setStreamState(stream.getUserId(), true, 10);
            // Once the stream is placed, its cached message is removed from both caches so it is
            // not replayed again.
            removeCachedDom(domBean.getValue().getData().getProperty().getStreamId());
        }
    }

    /**
     * Stores 3 as the location and returns the video from the tile panel to the top list.
     */
    protected void moveVideoToDefault(DomVideoBean domBean) {
        videoLocationMap.put(getVideoLocationKey(domBean), 3);
        topVideoView.setListLocation(0);
        if (classType == CLASS_TYPE_SMALL) {
            otherVideoView.disableSurfaceZOrder();
        }
        if (localVideoStream.getStream() != null
                && domBean.getValue().getData().getProperty().getUid().equals(localVideoStream.getStream().getUserId())) {
            localVideoStream.setLocalVideoLocation(LOCATION_TOP);
            tileVideoView.removeVideoView(localVideoStream, LOCATION_TOP);
            topVideoView.setSelectionEnabled(false);
            // State 10 stays set for a user who is also in picture-in-picture and is cleared for
            // everyone else.
            if (isPipActive && domBean.getValue().getData().getProperty().getUid().equals(pipVideoView.getPipView().getUserId())) {
                topVideoView.setStreamState(CCAtlasClient.getInstance().getUserIdInPusher(), true, 10);
            } else {
                topVideoView.setStreamState(CCAtlasClient.getInstance().getUserIdInPusher(), false, 10);
            }
        } else {
            SubscribeRemoteStream subscribeRemoteStream = null;
            // Remote streams are looked up in the tile panel's own map; a stream the panel does
            // not hold is left alone.
            for (String id : tileVideoView.getRemoteStreams().keySet()) {
                if (domBean.getValue().getData().getProperty().getStreamId().equals(id)) {
                    subscribeRemoteStream = tileVideoView.getRemoteStreams().get(id);
                }
            }
            if (subscribeRemoteStream == null) return;
            tileVideoView.removeStream(subscribeRemoteStream, LOCATION_TOP);
            topVideoView.setSelectionEnabled(false);
            if (isPipActive && domBean.getValue().getData().getProperty().getUid().equals(pipVideoView.getPipView().getUserId())) {
                topVideoView.setStreamState(subscribeRemoteStream.getUserId(), true, 10);
            } else {
                topVideoView.setStreamState(subscribeRemoteStream.getUserId(), false, 10);
            }
        }
    }

    /**
     * videoLocationMap gets LOCATION_GRID, while the local video location is set to LOCATION_DOC;
     * zeros are passed for the position.
     */
    protected void moveVideoToGrid(DomVideoBean domBean) {
        videoLocationMap.put(getVideoLocationKey(domBean), LOCATION_GRID);
        topVideoView.setListLocation(1);
        if (classType == CLASS_TYPE_SMALL) {
            otherVideoView.setSurfaceZOrder(false);
        }
        if (localVideoStream.getStream() != null
                && domBean.getValue().getData().getProperty().getUid().equals(localVideoStream.getStream().getUserId())) {
            localVideoStream.setLocalVideoLocation(LOCATION_DOC);
            topVideoView.setSelectionEnabled(false);
            topVideoView.setStreamState(CCAtlasClient.getInstance().getUserIdInPusher(), true, 10);
            tileVideoView.updateMainStream(localVideoStream, LOCATION_DOC, 0, 0, 0, 0);
        } else {
            SubscribeRemoteStream stream = topVideoView.getSubscribedStreams().get(domBean.getValue().getData().getProperty().getStreamId());
            if (stream == null) return;
            Tools.log("houge", "\u540c\u6b65topToGrid\u6d41id\uff1a" + stream.getRemoteStream().getStreamId());
            tileVideoView.addStreamAtRatio(stream, LOCATION_DOC, 0, 0, 0, 0);
            topVideoView.setSelectionEnabled(false);
            topVideoView.setStreamState(stream.getUserId(), true, 10);
            // As with moveVideoToDoc, the cached message is removed once the stream is in the tile
            // panel.
            removeCachedDom(domBean.getValue().getData().getProperty().getStreamId());
        }
    }

    /**
     * Stores 5 as the location and undoes moveVideoToGrid, handling the PIP user the same way
     * moveVideoToDefault does.
     */
    protected void restoreVideoFromGrid(DomVideoBean domBean) {
        videoLocationMap.put(getVideoLocationKey(domBean), 5);
        topVideoView.setListLocation(0);
        if (classType == CLASS_TYPE_SMALL) {
            otherVideoView.disableSurfaceZOrder();
        }

        if (localVideoStream.getStream() != null
                && domBean.getValue().getData().getProperty().getUid().equals(localVideoStream.getStream().getUserId())) {
            localVideoStream.setLocalVideoLocation(LOCATION_TOP);
            tileVideoView.removeVideoView(localVideoStream, LOCATION_DOC);
            topVideoView.setSelectionEnabled(false);
            if (isPipActive && domBean.getValue().getData().getProperty().getUid().equals(pipVideoView.getPipView().getUserId())) {
                topVideoView.setStreamState(CCAtlasClient.getInstance().getUserIdInPusher(), true, 10);
            } else {
                topVideoView.setStreamState(CCAtlasClient.getInstance().getUserIdInPusher(), false, 10);
            }
        } else {
            VideoStreamView cacheStreamView = null;
            for (VideoStreamView vv : tileVideoView.getVideoList()) {
                // The tile panel's view list is searched by remote stream id; a view whose stream
                // has no remote stream is skipped.
                if (vv.getStream().getRemoteStream() != null && domBean.getValue().getData().getProperty().getStreamId().equals(vv.getStream().getRemoteStream().getStreamId())) {
                    cacheStreamView = vv;
                    break;
                }
            }

            if (cacheStreamView == null) return;

            tileVideoView.removeStream(cacheStreamView.getStream(), LOCATION_DOC);
            topVideoView.setSelectionEnabled(false);
            if (isPipActive && domBean.getValue().getData().getProperty().getUid().equals(pipVideoView.getPipView().getUserId())) {
                topVideoView.setStreamState(cacheStreamView.getUserId(), true, 10);
            } else {
                topVideoView.setStreamState(cacheStreamView.getUserId(), false, 10);
            }
        }
    }

    /**
     * Builds a map from document id to its media state from doc_medias and gives it to the
     * document manager; a later entry for the same id replaces an earlier one.
     */
    protected void initDocMedias(JSONObject dataJsonObject) {
        try {
            JSONArray mediaJSONArray = dataJsonObject.optJSONArray("doc_medias");
            if (mediaJSONArray == null || mediaJSONArray.length() == 0) {
                Tools.log(TAG, "have no docMedias");
                return;
            }
            DocMediaBean bean;
            HashMap<String, DocMediaBean> mediaHashMap = new HashMap<>();
            for (int i = 0; i < mediaJSONArray.length(); i++) {
                // 解析从服务器获取的DocMediaBean数据
                bean = parseDocMedia(mediaJSONArray.optJSONObject(i), true);
                // An entry without a value array ends the method, so none of the media parsed so
                // far reaches the manager.
                if (bean == null) {
                    return;
                }
                mediaHashMap.put(bean.getDocId(), bean);
            }
            docView.setMediaMap(mediaHashMap);
        } catch (Exception e) {
            Tools.handleException(e);
        }
    }

    // 解析从服务器获取的DocMediaBean数据
    protected DocMediaBean parseDocMedia(JSONObject valueOriginObject, boolean isHistoryLoaded) throws JSONException {
        // Reads the document id and page from the message's value object and the media data from
        // the array nested under it; the handle comes from the array's first element.
        DocMediaBean bean;
        JSONObject valueJsonObject = valueOriginObject.optJSONObject("value");
        JSONArray jsonArray = valueJsonObject.optJSONArray("value");
        if (jsonArray == null || jsonArray.length() == 0) {
            Tools.log(TAG, "handleDocMedia jsonArray ==null");
            return null;
        }
        JSONObject object = jsonArray.optJSONObject(0);
        bean = new DocMediaBean();
        if (isHistoryLoaded) {
            // The first element is changed in place, so the serialized data for history media
            // carries progress 0.
            object.put("progress", 0);
        }
        bean.setDocId(valueJsonObject.optString("docId"));
        bean.setPageNum(valueJsonObject.optInt("pageNum"));
        bean.setDpData(jsonArray.toString());
        bean.setHandle(object.optString("handle"));
        return bean;
    }

    protected void registerVideoStreamCallback() {
        // When the top list reports a stream ready, the message cached under its stream id is
        // dispatched again with data status 0; it stays cached until a move handler removes it.
        VideoListBase.OnStreamReadyListener streamListener = new VideoListBase.OnStreamReadyListener() {
            @Override
            public void onStreamReady(SubscribeRemoteStream subscribeRemoteStream) {
                // 从保存的pendingDomMessages中获取流ID对应的DOM数据
                String moveLocationStr = pendingDomMessages.get(subscribeRemoteStream.getRemoteStream().getStreamId());
                if (moveLocationStr == null) {
                    return;
                }
                if (pendingDomMessages.containsKey(subscribeRemoteStream.getRemoteStream().getStreamId())) {
                    String moveLocation = pendingDomMessages.get(subscribeRemoteStream.getRemoteStream().getStreamId());
                    handleDomMessage(moveLocation, null, 0);
                }
            }
        };
        topVideoView.setOnStreamReadyListener(streamListener);
    }

    /**
     * Replays the message cached under the key, if there is one; the key is only removed when a
     * handler clears it.
     */
    protected void replayPendingDom(String key) {
        String moveLocation = pendingDomMessages.get(key);
        if (moveLocation == null) {
            return;
        }
        handleDomMessage(moveLocation, null, 0);
    }

    protected void syncInsetOperation(DomVideoBean domBean, String domMessage) {
        // Without a suspension view the message is cached under INSET_DONE, replacing any earlier
        // one, and subscribeInsetStream replays it once the view exists.
        if (docView.getSuspensionView() == null) {
            pendingDomMessages.put(INSET_DONE, domMessage);
            return;
        }
        // inset
        if ("insetChangeBig".equals(domBean.getValue().getOperation())
                || "insetChangeSmall".equals(domBean.getValue().getOperation())
                || "insetMove".equals(domBean.getValue().getOperation())) {
            docView.updateSuspensionView(domBean.getValue().getData().getPosition().getTop(), domBean.getValue().getData().getPosition().getLeft(),
                    domBean.getValue().getData().getPosition().getWidth(), domBean.getValue().getData().getPosition().getHeight());
        } else if ("insetChangeHide".equals(domBean.getValue().getOperation())) {
            Tools.loge(TAG, "insetChangeHide:  setSurfaceVisibility");
            docView.setSuspensionVisibility(View.GONE);
        } else if ("insetChangeShow".equals(domBean.getValue().getOperation())) {
            Tools.loge(TAG, "insetChangeShow:  setSurfaceVisibility");
            // A show message carries a position too, so the view is placed before it becomes
            // visible.
            docView.updateSuspensionView(domBean.getValue().getData().getPosition().getTop(), domBean.getValue().getData().getPosition().getLeft(),
                    domBean.getValue().getData().getPosition().getWidth(), domBean.getValue().getData().getPosition().getHeight());
            docView.setSuspensionVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(INSET_DONE)) {
            if (pendingDomMessages.containsKey(INSET_DONE)) {
                pendingDomMessages.remove(INSET_DONE);
            }
        }
    }

    /**
     * Applies share screen messages to the view at index 1 of the other video area, caching the
     * latest message under SHARE_SCREEN_DONE while that view is missing.
     */
    protected void syncShareScreen(DomVideoBean domBean, String domMessage) {
        Tools.log(TAG, "synDomShareVideo \n" + domMessage);
        SuspensionVideoView screenView = otherVideoView.getView(1);
        if (screenView == null) {
            pendingDomMessages.put(SHARE_SCREEN_DONE, domMessage);
            return;
        }
        if ("deskVideoChangeBig".equals(domBean.getValue().getOperation())) {
            // change to big
            if (screenView == null) {
                return;
            }
            // Growing only animates when the view is not already out, and shrinking only when it
            // is, so a repeated message does nothing.
            if (!screenView.isOut()) {
                screenView.animateOut();
            }
        } else if ("deskVideoChangeSmall".equals(domBean.getValue().getOperation())) {
            // change to small
            if (screenView == null) {
                return;
            }
            if (screenView.isOut()) {
                // Shrinking always goes back to the default 320 by 180 dp size at the top left
                // corner, not to an earlier position.
                screenView.setInWidth(defaultVideoWidth);
                screenView.setInHeight(defaultVideoHeight);
                screenView.setInLeft(0);
                screenView.setInTop(0);
                screenView.animateIn();
            }
        } else if ("deskVideoMove".equals(domBean.getValue().getOperation())) {
            //移动
            screenView.layoutSuspensionRatio(otherVideoView.getWidth(), otherVideoView.getHeight(),
                    domBean.getValue().getData().getPosition().getTop(), domBean.getValue().getData().getPosition().getLeft(),
                    domBean.getValue().getData().getPosition().getWidth(), domBean.getValue().getData().getPosition().getHeight());
        }
        // An applied message replaces any cached one, so a later replay cannot undo it.
        if (!TextUtils.isEmpty(SHARE_SCREEN_DONE)) {
            if (pendingDomMessages.containsKey(SHARE_SCREEN_DONE)) {
                pendingDomMessages.remove(SHARE_SCREEN_DONE);
            }
        }
    }

    protected void subscribeShareStream(final SubscribeRemoteStream stream) throws StreamException {
        // Subscribes with the value 2 and updates the views on the UI thread once the SDK reports
        // success.
        atlasClient.SubscribeStream(stream.getRemoteStream(), 2, new CCAtlasCallBack() {
            @Override
            public void onSuccess(Object o) {
                CCStream ccStream = (CCStream) o;
                onStreamSubscribed(ccStream);
            }

            // A helper inside the callback, not an override; it only posts the view work to the UI
            // thread.
            public void onStreamSubscribed(final CCStream ccStream) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.log(TAG, "SubscribeStream \uff1aonSuccess" + " getStreamId=" + stream.getRemoteStream().getStreamId() +
                                ", getUserid=" + stream.getRemoteStream().getUserid() + ",getSubRenderId= " + stream.getRemoteStream().getSubRenderId());
                        // The share view takes the big class document size at the top left and is
                        // then animated out.
                        otherVideoView.showShare(stream, ccStream, 0, 0,
                                smallDocWidth, smallDocHeight);
                        otherVideoView.getView(1).animateOut();
                        // The replay comes after the view is created; earlier, syncShareScreen
                        // would only cache the message again.
                        replayPendingDom(SHARE_SCREEN_DONE);
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                Tools.log(TAG, "SubscribeStream \uff1aonFailure");
                ToastHelper.showToast(s);
            }
        });
    }

    /**
     * inset stream
     */
    protected void subscribeInsetStream(final SubscribeRemoteStream stream) throws StreamException {
        // Once the stream is subscribed, on the UI thread: make sure the document manager exists,
        // close any intercut view, create a 320 by 180 dp suspension view titled insertFileName,
        // give it to the manager and replay a cached inset message.
        Tools.log(TAG, "stream.getRemoteStream().isInterCutVideo(): " + stream.getRemoteStream().isInterCutVideo());
        atlasClient.SubscribeStream(stream.getRemoteStream(), 2, new CCAtlasCallBack() {
            @Override
            public void onSuccess(Object o) {
                CCStream ccStream = (CCStream) o;
                onStreamSubscribed(ccStream);
            }

            public void onStreamSubscribed(final CCStream ccStream) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getOrCreateDocView();

                            // An intercut view that is still open is closed first, so an inset is
                            // not shown twice.
                            if (docView.getInterCutView() != null) {
                                docView.closeInterCutView();
                            }

                            SuspensionVideoView suspensionVideoView = otherVideoView.showAudio(stream, ccStream, insertFileName, 0, 0,
                                    Tools.dipToPixel(320.0F), Tools.dipToPixel(180.0F));
                            docView.setSuspensionView(suspensionVideoView);
                            // Replayed only after setSuspensionView, otherwise syncInsetOperation
                            // would cache the message again.
                            replayPendingDom(INSET_DONE);
                        } catch (Exception e) {
                            Tools.handleException(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                ToastHelper.showToast(s);
            }
        });
    }

    protected void unsubscribeStream(SubscribeRemoteStream stream) throws StreamException {
        try {
            atlasClient.unSubscribeStream(stream.getRemoteStream(), null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Views are removed in finally, so they go even when unsubscribing fails.
            otherVideoView.removeAudio(stream);
            docView.removeSuspensionView();
        }
    }

    /**
     * close inset doc
     */
    protected void closeInsetMedia(String id) {
        // The id is not used; the manager's current intercut view is closed.
        docView.closeInterCutView();
    }

    /**
     * Only events 1 and 4097 leave the switch by break and reach the final sort of the top list;
     * every other case, including unknown codes, returns early. Exceptions from any case are
     * logged.
     */
    @Override
    protected void onInteractEvent(MyEBEvent event) {
        try {
            // Every event is logged by code except 4097 and 4469.
            if (event.what != 4097 && event.what != 4469) {
                Tools.log("onInteractEvent", "" + Tools.intToHex(event.what));
            }
            // After finishRoom or event 4102 all events are dropped, so views that are being
            // released are not touched.
            if (isFinishing) {
                Tools.loge("onInteractEvent", "activity is finishing");
                return;
            }
            switch (event.what) {
                case 1:
                    // Event 1 carries the toast text in obj.
                    ToastHelper.showToast((String) event.obj);
                    break;
                case 4096:
                    // Event 4096 carries a chat entry for the big class menu or the small class
                    // chat view.
                    if (classType == CLASS_TYPE_BIG) {
                        menuView.addChatEntity((ChatEntity) event.obj);
                        return;
                    }
                    if (classType == CLASS_TYPE_SMALL) {
                        simpleChatView.addChatEntity((ChatEntity) event.obj);
                    }
                    return;
                case 4097:
                    break;
                case 4098:
                    // Event 4098 refreshes the menu of the current class type, releases the share
                    // view and refreshes both video lists.
                    if (classType == CLASS_TYPE_SMALL) {
                        if (leftMenuView != null) {
                            leftMenuView.refreshMenu();
                        }
                    } else if (classType == CLASS_TYPE_BIG && menuView != null) {
                        menuView.refreshMenu();
                    }
                    if (otherVideoView != null) {
                        otherVideoView.releaseShare();
                    }
                    if (topVideoView != null) {
                        topVideoView.notifyDataSetChanged();
                    }
                    if (tileVideoView != null) {
                        tileVideoView.notifyDataSetChanged();
                    }
                    return;
                case 4101: {
                    ArrayList<CCUser> userList = (ArrayList<CCUser>) event.obj;
                    // Event 4101 carries the full user list; the rank is computed again only while
                    // linkStatus is 1.
                    if (linkStatus == 1) {
                        calculateLianmaiRank(userList);
                    }
                    if (classType == CLASS_TYPE_BIG && menuView != null) {
                        menuView.refreshMenu();
                    }
                    return;
                }
                case 4102:
                    // Event 4102 marks the activity as finishing and the user as kicked before the
                    // dialog, so no later event is handled.
                    isFinishing = true;
                    isKicked = true;
                    showExitDialog("\u5bf9\u4e0d\u8d77\uff0c\u60a8\u5df2\u7ecf\u88ab\u8e22\u51fa\u8be5\u76f4\u64ad\u95f4");
                    return;
                case 4120:
                    // Events 4120, 4183 and 4201 also show an exit dialog but do not set
                    // isFinishing, so events keep being handled.
                    showExitDialog("\u5f53\u524d\u7528\u6237\u6389\u7ebf\u4e86");
                    return;
                case 4129:
                    onPublishStart();
                    return;
                case 4130:
                    onPublishStop();
                    return;
                case 4131:
                    if (topVideoView != null) {
                        topVideoView.onUserVideoClosed((String) event.obj);
                    }
                    return;
                case 4133:
                    if (topVideoView != null) {
                        // Event 4133 carries a user id in obj and two flags in obj2 and obj3,
                        // passed as update kind 0 to the top list and to any tile view of that
                        // user.
                        topVideoView.onStreamUpdated((String) event.obj, (Boolean) event.obj2, (Boolean) event.obj3, 0);
                    }
                    if (tileVideoView != null && tileVideoView.findStreamViewByUserId((String) event.obj) != null) {
                        tileVideoView.findStreamViewByUserId((String) event.obj).initState();
                    }
                    if (tileVideoView != null && tileVideoView.hasUserVideo((String) event.obj)) {
                        tileVideoView.updateUserState((String) event.obj, (Boolean) event.obj2, (Boolean) event.obj3, 0);
                    }
                    // The room-wide audio permission is read back from the SDK; only non-zero
                    // roles get the mic button enabled or disabled by it.
                    allowAudio = CCAtlasClient.getInstance().getInteractBean().isAllAllowAudio();
                    if (classType == CLASS_TYPE_SMALL) {
                        if (userRole != 0) {
                            leftMenuView.setMicClickStatus(allowAudio);
                        }
                        // The mic flag and menu icon change only when the event is about the local
                        // pusher id.
                        if (CCAtlasClient.getInstance().getUserIdInPusher().equals(event.obj)) {
                            micOn = (Boolean) event.obj2;
                            leftMenuView.setMicStatus(micOn);
                        }
                    } else if (classType == CLASS_TYPE_BIG) {
                        if (userRole != 0) {
                            menuView.setMicClickStatus(allowAudio);
                        }
                        if (CCAtlasClient.getInstance().getUserIdInPusher().equals(event.obj)) {
                            micOn = (Boolean) event.obj2;
                            menuView.setMicStatus(micOn);
                        }
                        if (menuView != null) {
                            menuView.refreshMenu();
                        }
                    }
                    if (tileVideoView != null) {
                        tileVideoView.notifyDataSetChanged();
                    }
                    return;
                case 4134:
                    // Event 4134 mirrors 4133 with update kind 1 and updates the local camera flag
                    // instead of the mic.
                    topVideoView.onStreamUpdated((String) event.obj, (Boolean) event.obj2, (Boolean) event.obj3, 1);
                    if (tileVideoView.findStreamViewByUserId((String) event.obj) != null) {
                        tileVideoView.findStreamViewByUserId((String) event.obj).initState();
                    }
                    if (tileVideoView.hasUserVideo((String) event.obj)) {
                        tileVideoView.updateUserState((String) event.obj, (Boolean) event.obj2, (Boolean) event.obj3, 1);
                    }
                    if (classType == CLASS_TYPE_SMALL) {
                        if (CCAtlasClient.getInstance().getUserIdInPusher().equals(event.obj)) {
                            cameraOn = (Boolean) event.obj2;
                            leftMenuView.setCameraStatus(cameraOn);
                        }
                    } else if (classType == CLASS_TYPE_BIG) {
                        if (CCAtlasClient.getInstance().getUserIdInPusher().equals(event.obj)) {
                            cameraOn = (Boolean) event.obj2;
                            menuView.setCameraStatus(cameraOn);
                        }
                        if (menuView != null) {
                            menuView.refreshMenu();
                        }
                    }
                    if (tileVideoView != null) {
                        tileVideoView.notifyDataSetChanged();
                    }
                    return;
                case 4147:
                    // Events 4147 and 4149 update the top list with kinds 2 and 3; 4149 passes
                    // whether the user is the local pusher.
                    topVideoView.onStreamUpdated((String) event.obj, (Boolean) event.obj2, false, 2);
                    if (classType == CLASS_TYPE_BIG && menuView != null) {
                        menuView.refreshMenu();
                    }
                    return;
                case 4149:
                    topVideoView.onStreamUpdated((String) event.obj, (Boolean) event.obj2,
                            atlasClient.getUserIdInPusher().equals(event.obj), 3);
                    return;
                case 4152:
                    // With insert media type 1, event 4152 only stores the file name for
                    // subscribeInsetStream, and the document's media handling is skipped.
                    if (CCAtlasClient.getInstance().getInteractBean().getInsertMediaType() == 1) {
                        JSONObject data = (JSONObject) event.obj;
                        if (data.has("msg")) {
                            insertFileName = data.optJSONObject("msg").optString("filename");
                        }
                        return;
                    }
                    if (((JSONObject) event.obj).has("msg")
                            && ((JSONObject) event.obj).getJSONObject("msg").has("mediaId")) {
                        currentMediaId = ((JSONObject) event.obj).getJSONObject("msg").getString("mediaId");
                    }
                    // Media views start at the top left with a 320 by 180 dp size; the handler
                    // value is then checked to add or remove the menu entry.
                    docView.handleMediaMessage(currentMediaId, (JSONObject) event.obj, 0, 0, Tools.dipToPixel(320.0F), Tools.dipToPixel(180.0F));
                    handleMediaHandler((JSONObject) event.obj);
                    return;
                case 4153:
                    // Event 4153 passes one flag as update kind 4 and also sets whether the camera
                    // and tile views can be clicked.
                    topVideoView.onStreamUpdated((String) event.obj, (Boolean) event.obj2, false, 4);
                    otherVideoView.setCameraClickable((Boolean) event.obj2);
                    tileVideoView.setAllOnlyClickable((Boolean) event.obj2);
                    if (classType == CLASS_TYPE_BIG && menuView != null) {
                        menuView.refreshMenu();
                    }
                    return;
                case 4165: {
                    String streamId = (String) event.obj;
                    // Event 4165 adds the stream id when obj2 is "big" and removes it for any
                    // other value; a null obj2 throws and is logged.
                    if (((String) event.obj2).equals("big")) {
                        enlargedStreamIds.add(streamId);
                        return;
                    }
                    enlargedStreamIds.remove(streamId);
                    return;
                }
                case 4178: {
                    if (classType == CLASS_TYPE_BIG) {
                        menuView.refreshMenu();
                    }
                    // Event 4178 shows the cup with the user's name and sets top list state 7;
                    // event 4211 does the same with an empty name.
                    SendReward reward = (SendReward) event.obj;
                    String userName = reward.getUserName();
                    cupView.showCup(userName);
                    topVideoView.setStreamState(reward.getUserId(), true, 7);
                    if (tileVideoView != null) {
                        tileVideoView.notifyDataSetChanged();
                    }
                    return;
                }
                case 4181:
                    ToastHelper.showToast("\u6d41\u670d\u52a1\u65ad\u5f00");
                    return;
                case 4182:
                    ToastHelper.showToast("\u65ad\u7f51\uff0c\u63a8\u6d41\u4e2d\u65ad:  " + event.obj);
                    return;
                case 4183:
                    showExitDialog("\u5bf9\u4e0d\u8d77\uff0c\u60a8\u5df2\u7ecf\u88ab\u6324\u51fa\u8be5\u76f4\u64ad\u95f4");
                    return;
                case 4196:
                    // With insert media type 1, event 4196 is ignored; otherwise the media id is
                    // taken from data.mediaid.
                    if (CCAtlasClient.getInstance().getInteractBean().getInsertMediaType() == 1) {
                        return;
                    }
                    if (((JSONObject) event.obj).has("data")
                            && ((JSONObject) event.obj).getJSONObject("data").has("mediaid")) {
                        currentMediaId = ((JSONObject) event.obj).getJSONObject("data").getString("mediaid");
                        docView.handleMediaMessage(currentMediaId, (JSONObject) event.obj);
                    }
                    return;
                case 4201:
                    showExitDialog("\u4f18\u5316\u7ebf\u8def\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u623f\u95f4\uff01");
                    return;
                case 4209:
                    if (menuView != null) {
                        // Event 4209 records the user in the menu, refreshes its status only for
                        // role 0 in the big class, and sets top list state 8.
                        menuView.setLianmaiUser((String) event.obj);
                    }
                    if (classType == CLASS_TYPE_BIG && menuView != null && userRole == 0) {
                        menuView.refreshLianmaiStatus();
                    }
                    topVideoView.setStreamState((String) event.obj, true, 8);
                    return;
                case 4210:
                    if (classType == CLASS_TYPE_BIG && menuView != null) {
                        menuView.refreshMenu();
                    }
                    return;
                case 4211: {
                    if (classType == CLASS_TYPE_BIG) {
                        menuView.refreshMenu();
                    }
                    SendReward reward = (SendReward) event.obj;
                    cupView.showCup("");
                    topVideoView.setStreamState(reward.getUserId(), true, 7);
                    if (tileVideoView != null) {
                        tileVideoView.notifyDataSetChanged();
                    }
                    return;
                }
                case 4213:
                    // A batch of sync items from event 4213 uses data status 2; a single message
                    // from event 4215 uses 1.
                    onDocDomOperationSync((JSONArray) event.obj);
                    return;
                case 4215:
                    handleDomMessage((String) event.obj, null, 1);
                    return;
                case 4216: {
                    CCUser user = (CCUser) event.obj;
                    // Events 4216 and 4217 add or remove one user from the top list, ignoring a
                    // null user or a missing list.
                    if (user != null && topVideoView != null) {
                        topVideoView.addUser(user);
                    }
                    return;
                }
                case 4217: {
                    CCUser user = (CCUser) event.obj;
                    if (user != null && topVideoView != null) {
                        topVideoView.removeUser(user);
                    }
                    return;
                }
                case 4224:
                    // Event 4224 closes the inset; the id it carries is not used.
                    closeInsetMedia((String) event.obj);
                    return;
                case 4226:
                    if (classType == CLASS_TYPE_BIG && menuView != null) {
                        menuView.updateUserStatus((String) event.obj, (Boolean) event.obj2);
                    }
                    return;
                default:
                    return;
            }
            if (topVideoView != null) {
                topVideoView.sortByJoinTime();
            }
        } catch (Exception e) {
            Tools.handleException(e);
        }
    }

    private void handleMediaHandler(JSONObject mediaDomMessage) {
        try {
            // A missing handler field or missing message fields throw a JSONException, which is
            // only printed; handler values other than init and close are ignored.
            String handler = mediaDomMessage.getString("handler");
            switch (handler) {
                case "init":
                    String mediaId = mediaDomMessage.getJSONObject("msg").getString("mediaId");
                    // The init entry is added only when the document manager already has a media
                    // view for that id, and only the big class has a menu for it.
                    if (docView.getMediaViews().get(mediaId) == null) {
                        return;
                    }
                    if (classType == CLASS_TYPE_BIG) {
                        String fileName = mediaDomMessage.getJSONObject("msg").getString("filename");
                        DocListBean item = new DocListBean();
                        item.setId(VIDEO_KEY);
                        item.setName(fileName);
                        item.setType(1);
                        docMenuView.addDocListItem(item);
                        docView.addDocListItem(item);
                    }
                    break;
                case "close":
                    if (classType == CLASS_TYPE_BIG) {
                        // Closing removes the inserted video entry that init added under
                        // VIDEO_KEY.
                        docMenuView.removeDocListItem(VIDEO_KEY, null);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 按连麦状态排序后计算本人的连麦顺序
    protected void calculateLianmaiRank(ArrayList<CCUser> userList) {
        // Example: users A, B and the local user with status 1 or 2 that sort in that order give
        // lianmaiRank 3. If the local user is absent the rank ends at the list size plus one and
        // the link status is left alone.
        ArrayList<CCUser> lianmaiUser = new ArrayList<>();
        for (CCUser user : userList) {
            if ((user.getLianmaiStatus() == 1)
                    || (user.getLianmaiStatus() == 2)) {
                lianmaiUser.add(user);
            }
        }
        Collections.sort(lianmaiUser, new UserLianmaiComparator());
        lianmaiRank = 1;
        for (CCUser user : lianmaiUser) {
            if (user.getUserId().equals(atlasClient.getUserIdInPusher())) {
                // When the local user is found, link status 1 is set, which is posted to the UI
                // thread and so is not visible at once.
                setLinkStatus(1);
                break;
            }
            lianmaiRank++;
        }
    }

    protected void setLinkStatus(final int status) {
        // Posted to the UI thread so that callers on other threads can use it; only status 2 shows
        // a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                linkStatus = status;
                if (status == 2) {
                    ToastHelper.showToast("\u8fde\u9ea6\u6210\u529f");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the album pick: the pending flag is cleared and the returned data,
        // which may be null, goes to the chat view of the current class type.
        if (requestCode == 0) {
            isWaitingResult = false;
            if (classType == CLASS_TYPE_SMALL) {
                //聊天输入框中选择的图片
                if (simpleChatView != null) {
                    simpleChatView.onAlbumResult(data);
                }
            } else if (classType == CLASS_TYPE_BIG) {
                if (menuView != null) {
                    menuView.onAlbumResult(data);
                }
            }
        }
    }

    protected void dismissDialogs(Dialog... dialogs) {
        // A null array, null entries and dialogs that are not showing are all skipped.
        if (null == dialogs) return;
        for (Dialog dialog : dialogs) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    protected void dismissRoomDialogs(CommonDialog... dialogs) {
        if (null == dialogs) return;
        for (CommonDialog dialog : dialogs) {
            // Same as dismissDialogs, but it tests isVisible on the room dialog type.
            if (null != dialog && dialog.isVisible()) {
                dialog.dismiss();
            }
        }
    }

    protected void showInterOutInset(String file, int width, String id, String mediaId) {
        // A width of 1 is passed as the audio flag; the media view is placed at the top left with
        // a 320 by 180 dp size and marked as inter-out.
        boolean isAudio = width == 1;
        docView.addMediaViewWithDoc(isAudio, true, file, file, id, mediaId, 0, 0, DensityUtil.dp2px(this, 320.0F), DensityUtil.dp2px(this, 180.0F));
        docView.getInterCutView().setInterOut(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Tools.log(TAG, "====onPause==\u8fdb\u5165\u540e\u53f0");
        // While an album pick is pending the pause is expected and onBackgroundStop is not called.
        if (!isWaitingResult) {
            onBackgroundStop();
        }
    }

    @Override
    protected void setInterCutVisible(boolean isVisible) {
        // The document manager may not exist yet, in which case the call is ignored.
        if (docView != null) {
            docView.setInterCutVisible(isVisible);
        }
    }

    //==============================================================================
    // Picture-in-picture

    protected void onVideoStreamClicked(VideoStreamView streamView) {
        // Only role 1 can open picture-in-picture; for other roles the click does nothing.
        if (CCAtlasClient.getInstance().getRole() != 1) return;
        PipVideoView pipView = pipVideoView.getPipView();
        // If the controller has no PIP view, the flag is cleared so the rest of the method works
        // from actual state.
        if (pipView == null) {
            isPipActive = false;
        }

        // 再次点击 PIP视频 跳出下面代码块
        if (isPipActive && streamView.getUserId() != null
                && streamView.getUserId().equals(pipView.getUserId())) {
            // Clicking the user who is already in picture-in-picture does nothing.
            return;
        }
        // 切换PIP 关闭另一个PIP
        if (isPipActive) {
            // A different user's video is restored before the new one takes the PIP.
            onPipStreamClosed(pipVideoView.getPipView());
        }
        tileVideoView.setUser(true, streamView.getUserId());
        streamView.setShowPipTip(true);
        isPipActive = true;

        // if the clicked video is local
        if (localVideoStream.getStream() != null && streamView.getUserId() != null && streamView.getUserId().equals(localVideoStream.getStream().getUserId())) {
            // A local video on the document is taken out of the tile panel with location 2
            // (pipState 1); one in the top list stays there with selection enabled (pipState 0).
            // Both set state 11.
            if (localVideoStream.getLocalVideoLocation() == LOCATION_DOC) {
                tileVideoView.removeVideoView(localVideoStream, 2);
                topVideoView.setStreamState(CCAtlasClient.getInstance().getUserIdInPusher(), true, 11);
                pipState = 1;
            } else {
                topVideoView.setSelectionEnabled(true);
                topVideoView.setStreamState(CCAtlasClient.getInstance().getUserIdInPusher(), true, 11);
                pipState = 0;
            }
            // The PIP view opens at the top left with a 280 by 157 dp size.
            pipVideoView.showStreamView(localVideoStream, 0, 0, Tools.dipToPixel(280.0F), Tools.dipToPixel(157.0F));
        } else {
            // if the clicked video is remote
            if (streamView.getStream() == null) {
                // A remote view without a stream cannot be shown, so what was set above is
                // cleared again.
                tileVideoView.setUser(false, streamView.getUserId());
                // A remote view without a stream undoes the PIP flags set above and stops.
                streamView.setShowPipTip(false);
                isPipActive = false;
                return;
            }
            SubscribeRemoteStream stream;
            if (streamView.getLocalVideoLocation() == LOCATION_DOC) {
                // The stream is looked up in the tile panel or the top list according to where the
                // clicked view is.
                stream = tileVideoView.getSubscribedStreams().get(streamView.getStream().getStreamId());
                pipState = 1;
            } else {
                stream = topVideoView.getSubscribedStreams().get(streamView.getStream().getStreamId());
                pipState = 0;
            }
            if (stream == null) {
                // If that list has no subscription for the stream, the same undo applies.
                tileVideoView.setUser(false, streamView.getUserId());
                streamView.setShowPipTip(false);
                isPipActive = false;
                return;
            }

            if (pipState == 1) {
                tileVideoView.removeStream(stream, 2);
                topVideoView.setStreamState(stream.getUserId(), true, 11);
            } else {
                topVideoView.setSelectionEnabled(true);
                topVideoView.setStreamState(stream.getUserId(), true, 11);
            }
            // Same size as the local case.
            pipVideoView.showStream(stream, 0, 0, Tools.dipToPixel(280.0F), Tools.dipToPixel(157.0F));
        }
    }

    /**
     * Puts the PIP user back in the tile panel or the top list, using videoLocationMap for that
     * user id and defaulting to position 3, the top list.
     */
    protected void onPipStreamClosed(PipVideoView pipView) {
        if (pipView == null) return;
        tileVideoView.setUser(false, pipView.getUserId());
        isPipActive = false;
        int position = 3;
        try {
            // A missing entry makes the unboxing throw, which is caught, so the default 3 stays.
            position = videoLocationMap.get(pipView.getUserId());
        } catch (Exception e) {
            Tools.log("\u9ed8\u8ba4\u662ftop");
        }

        // 关闭本地小画面
        if (localVideoStream.getStream() != null && pipView.getUserId().equals(localVideoStream.getStream().getUserId())) {
            // Positions 1, 2 and 4 put the video back in the tile panel and clear state 11; any
            // other value gives it back to the top list and clears both 11 and 10.
            if (position != 1 && position != 2 && position != 4) {
                topVideoView.setSelectionEnabled(true);
                topVideoView.setStreamState(CCAtlasClient.getInstance().getUserIdInPusher(), false, 11);
                topVideoView.setStreamState(CCAtlasClient.getInstance().getUserIdInPusher(), false, 10);
                pipState = 0;
            } else {
                if (localVideoStream.getSurfaceViewList() == null) {
                    // The local stream gets the PIP view's surface list when it has none, so it
                    // can be shown in the tile panel again.
                    localVideoStream.setSurfaceViewList(pipView.getStreamVideoViewSurfaceView());
                }
                tileVideoView.updateMainStream(localVideoStream, 2, 0, 0, 0, 0);
                topVideoView.setStreamState(CCAtlasClient.getInstance().getUserIdInPusher(), false, 11);
                pipState = 1;
            }
            pipVideoView.removeStreamView(localVideoStream);
            return;
        }
        // The remote stream is read from the controller's current PIP view, not from the pipView
        // argument.
        SubscribeRemoteStream stream = pipVideoView.getPipView().getSubscribeRemoteStream();

        if (stream == null) return;
        pipVideoView.removeStream(stream);
        if (position != 1 && position != 2 && position != 4) {
            topVideoView.setSelectionEnabled(true);
            topVideoView.setStreamState(stream.getUserId(), false, 11);
            topVideoView.setStreamState(stream.getUserId(), false, 10);
        } else {
            tileVideoView.addStreamAtRatio(stream, 2, 0, 0, 0, 0);
            topVideoView.setStreamState(stream.getUserId(), false, 11);
        }
        // Only the remote path resets pipState to -1; the local path sets 0 or 1 and returns
        // above.
        pipState = -1;
    }

    private String getVideoLocationKey(DomVideoBean domBean) {
        // For a rid such as "abc-10-x", which contains "-10-", the key is the user id plus "-10";
        // any other rid gives the bare user id.
        String userId = domBean.getValue().getData().getProperty().getUid();
        if (domBean.getValue().getRid().contains("-10-")) {
            return userId + "-10";
        } else {
            return userId;
        }
    }

    public void cacheDomMessage(String rid, String domMessage) {
        // Writes the message to this activity's cache and to the top list's cache, so both replay
        // paths see it.
        if (pendingDomMessages != null) {
            pendingDomMessages.put(rid, domMessage);
        }
        if (topVideoView != null) {
            topVideoView.cacheDomMessage(rid, domMessage);
        }
    }

    public void removeCachedDom(String rid) {
        // Removes the message from both caches, so neither one replays it.
        if (pendingDomMessages != null) {
            pendingDomMessages.remove(rid);
        }
        if (topVideoView != null) {
            topVideoView.removeCachedDom(rid);
        }
    }
}
