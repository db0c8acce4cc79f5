/*
 * Runs the student side of a live classroom on top of BaseClassRoomActivity. It chooses between a
 * warm-up video and the live class, and maps room events from the shared atlasClient to stream,
 * menu and helper updates. It also drives the mic-link flow: permission, hand up, publish and
 * unpublish. restoreInteractState re-applies room state on entry and again on event 4200, and
 * onInteractEvent switches on event.what. Publishing runs from the generated permission helper
 * into publish, then publishStream, whose success sets linkStatus to 3; unpublish and
 * refreshStreamViews set it back to 0. The methods share linkStatus, isHandUp, cameraOn, micOn,
 * localVideoStream and isFinishing, and leaveRoom chains unpublish, hands down and leave in that
 * order.
 */
package com.bokecc.room.drag.view.activity;

import android.Manifest;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import com.bokecc.ccdocview.SPUtil;
import com.bokecc.common.utils.DensityUtil;
import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.room.drag.model.DocListBean;
import com.bokecc.room.drag.model.DomVideoBean;
import com.bokecc.room.drag.model.MyEBEvent;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.video.widget.WarmUpVideoView;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;
import com.bokecc.sskt.base.bean.BrainStom;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.dialog.BottomMenuDialog;
import com.bokecc.sskt.base.common.dialog.CustomTextViewDialog;
import com.bokecc.sskt.base.common.util.LogUtil;
import com.bokecc.stream.bean.CCStream;
import com.bokecc.stream.bean.CCStreamQuality;
import com.example.ccbarleylibrary.CCBarLeyCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * 学生上课的Activity
 */

@RuntimePermissions
public class SaasStudentRoomActivity extends BaseClassRoomActivity {
    /**
     * Starts true and is overwritten from the interact bean in restoreInteractState and by event
     * 4225, where any non-zero msg.assistCamera means true. handleSubscribeStream copies it into
     * allowVideo for a big-class improve stream.
     */
    protected boolean assistCameraEnabled = true; // 老师是否允许助教摄像头
    /**
     * Starts true and is cleared the first time showHandupOptions builds its link-status-2 menu in
     * lianmai mode 3.
     */
    private boolean isNewSession = true;
    /**
     * Set true by event 4200 just before restoreInteractState is called again, so that second pass
     * does not schedule the delayed hand-up options.
     */
    private boolean roomRestored;//是否已收到恢复状态事件
    private Timer handupTimer; // the delayed mic options on rejoining, cancelled on leaving

    /**
     * Runs the base role setup first, then fixes userRole at 1; publishStream later copies this
     * value into the local stream's user role.
     */
    @Override
    protected void initStudentRole() {
        super.initStudentRole();
        userRole = 1;
    }

    /**
     * A small class gets the 1v1 layout, and every other class type falls through to the default
     * student layout.
     */
    @Override
    protected int getLayoutId() {
        if (classType == CLASS_TYPE_SMALL) {
            return R.layout.activity_student_room_h_saas_1v1;
        }
        return R.layout.activity_student_room_layout_h_saas;
    }

    /**
     * Base views are built first, so the warm-up view and the layout sizes are set up on top of
     * them.
     */
    @Override
    protected void initViews() {
        super.initViews();
        //试播视频
        warmUpVideoView = findViewById(R.id.student_warm_up_video);
        // The warm-up player is portrait only when sClassDirection is 0, the same test
        // publishStream uses for the client's app orientation.
        warmUpVideoView.setPortrait(sClassDirection == 0);
        if (classType == CLASS_TYPE_SMALL) {
            calculateLayoutSizes();
        } else if (classType == CLASS_TYPE_BIG) {
        }
    }

    /**
     * Re-applies the room state held by atlasClient's interact bean: the chat mute, the camera and
     * mic flags, warm-up or live mode, the mic button, inserted media, the delayed hand-up options
     * and the countdown timer. It runs again when event 4200 arrives, so each step must tolerate a
     * second pass.
     */
    @Override
    protected void restoreInteractState() {
        //状态 是否允许聊天  是否禁言  是否允许提问  是否允许连麦   是否自动上麦  是否全体禁麦   是否全体禁言  连麦模式第一个是否自动上麦
        CCInteractBean mInteractBean = atlasClient.getInteractBean();
        // A room-wide chat ban goes through applyGlobalMute with an empty user id, which selects
        // its room-wide branch and passes false to setAllowChat.
        if (!mInteractBean.isAollowChat()) {
            applyGlobalMute("", mInteractBean.isAollowChat());
        }
        // cameraOn and micOn are seeded from the user's own setting, so a later publish starts
        // from the teacher's per-user choices.
        if (mInteractBean != null && mInteractBean.getUserSetting() != null) {
            cameraOn = mInteractBean.getUserSetting().isAllowVideo();//作为连麦时的摄像头麦克风的状态考虑
            micOn = mInteractBean.getUserSetting().isAllowAudio();
            assistCameraEnabled = mInteractBean.getAssistCamera(); //老师是否允许助教摄像头
        }
        // Not live: the screen is not kept on, the warm-up view and status tip are shown, and the
        // warm-up URL is fetched asynchronously.
        if (!atlasClient.isRoomLive()) {//房间未上课，需要拉取试播视频
            isKeptScreenOn = false;
            warmUpVideoView.show();
            studentStatusTip.setVisibility(View.VISIBLE);
            atlasClient.getWarmVideoUrl(new CCAtlasCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    // A null result leaves warmVideoUrl as it was and plays nothing; an empty URL
                    // is also skipped before play.
                    if (obj == null)
                        return;
                    warmVideoUrl = obj.toString();
                    if (!TextUtils.isEmpty(warmVideoUrl)) {
                        warmUpVideoView.play(warmVideoUrl);
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    LogUtil.e(TAG, "errCode:" + i + ",  errMsg:" + s);
                }
            });
            //已经上课，需要拉取直播流
        } else {
            // Setting isKeptScreenOn here also makes onPublishStart return early, so the
            // class-start UI is not applied a second time when the publish-start callback follows.
            isKeptScreenOn = true;
            studentStatusTip.setVisibility(View.GONE);
            initVideoViews();
            requestDocHistory();
            if (classType == CLASS_TYPE_BIG) {
                if (menuView != null) {
                    menuView.onClassStarted();
                }
            } else if (classType == CLASS_TYPE_SMALL) {
                if (leftMenuView != null) {
                    leftMenuView.onClassStarted();
                }
            }
        }

        // The mic button mirrors isAllAllowAudio, and in a small class the chat view is laid out
        // from the document margin and top video size.
        if (classType == CLASS_TYPE_SMALL) {
            leftMenuView.setMicClickStatus(CCAtlasClient.getInstance().getInteractBean().isAllAllowAudio());
            simpleChatView.setupLayout(contentLayout, docLeftMargin, topVideoWidth, topVideoHeight);

        } else if (classType == CLASS_TYPE_BIG) {
            menuView.setMicClickStatus(CCAtlasClient.getInstance().getInteractBean().isAllAllowAudio());
        }
        try {
            //播放音视频
            if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().hasMedia()) {
                // With type 1 the video name is assigned after the audio name, so it wins when
                // both exist. The streams themselves arrive later through subscribeInsetStream in
                // handleSubscribeStream.
                if (CCAtlasClient.getInstance().getInteractBean().getInsertMediaType() == 1) {
                    if (atlasClient.getInteractBean().getAudio() != null) {
                        insertFileName = atlasClient.getInteractBean().getAudio().getString("filename");//新版文档插入音视频需要显示文件名
                    }
                    if (atlasClient.getInteractBean().getVideo() != null) {
                        insertFileName = atlasClient.getInteractBean().getVideo().getString("filename");//新版文档插入音视频需要显示文件名
                    }
                } else {
                    // fileName keeps the last name read, video after audio, and the big-class doc
                    // entry below is given that name.
                    String fileName = "";
                    if (atlasClient.getInteractBean().getAudio() != null) {
                        // An entry plays only when its status string is exactly "1"; any other
                        // value adds the view paused.
                        boolean isPlaying = atlasClient.getInteractBean().getAudio().getString("status").equals("1");
                        String audioLink = atlasClient.getInteractBean().getAudio().getString("src");
                        fileName = atlasClient.getInteractBean().getAudio().getString("filename");//新版文档插入音视频需要显示文件名
                        currentMediaId = atlasClient.getInteractBean().getAudio().getString("mediaid");//播放音视频需要记录mediaId
                        // Each media view is placed at 0,0 with a 320 by 180 dp box; at density 3,
                        // dp2px gives 960 by 540 px, a 16:9 frame.
                        docView.addResourceDocView(false, isPlaying, currentMediaId, audioLink, fileName, 0, 0, DensityUtil.dp2px(this, 320), DensityUtil.dp2px(this, 180));
                    }
                    if (atlasClient.getInteractBean().getVideo() != null) {
                        boolean isPlaying = atlasClient.getInteractBean().getVideo().getString("status").equals("1");
                        String videoLink = atlasClient.getInteractBean().getVideo().getString("src");
                        fileName = atlasClient.getInteractBean().getVideo().getString("filename");//新版文档插入音视频需要显示文件名
                        // currentMediaId holds the id of the last entry read, the video's when
                        // both audio and video exist.
                        currentMediaId = atlasClient.getInteractBean().getVideo().getString("mediaid");//播放音视频需要记录mediaId
                        docView.addResourceDocView(true, isPlaying, currentMediaId, videoLink, fileName, 0, 0, DensityUtil.dp2px(this, 320), DensityUtil.dp2px(this, 180));
                    }
                    // In a big class the media is also listed in the doc menu under VIDEO_KEY with
                    // type 1, so the student can reach it there.
                    if (classType == CLASS_TYPE_BIG) {
                        DocListBean docListBean = new DocListBean();
                        docListBean.setId(VIDEO_KEY);
                        docListBean.setName(fileName);
                        docListBean.setType(1);
                        docMenuView.addDoc(docListBean);
                    }
                }
            }
        } catch (Exception e1) {
            // A missing JSON key in the audio or video entry throws and skips the rest of the
            // media step only; the hand-up and timer steps below still run.
            e1.printStackTrace();
        }
        //自动上麦模式下重新进入直播中的房间时延时弹出连麦选项
        try {
            // Applies only in lianmai mode 3, while live and before event 4200 has set
            // roomRestored. Clearing isFirstRun stops event 4150 from opening the options again.
            // After 3000 ms the timer thread posts showHandupOptions to the UI thread because it
            // opens dialogs.
            if (mInteractBean != null && mInteractBean.getLianmaiMode() == 3 && atlasClient.isRoomLive() && !roomRestored) {
                isFirstRun = false;
                handupTimer = new Timer();
                handupTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showHandupOptions();
                            }
                        });
                    }
                }, 3000);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Only the big-class menu has a restore hook; the small-class menu was already set up by
        // the class-start and mic-button steps above.
        if (classType == CLASS_TYPE_BIG) {
            if (menuView != null) {
                menuView.onRestoreState();
            }

        }
        // A last time of -1 skips the timer, and any other value restarts roomHelper's timer from
        // it.
        if (atlasClient.getInteractBean().getLastTime() != -1)
            roomHelper.startTimer(atlasClient.getInteractBean().getLastTime());
    }

    /**
     * Dispatches room events by the numeric code in event.what after the base class has handled
     * them. Events are dropped once isFinishing is set, for example during leaveRoom. Any cast or
     * JSON error in a case ends only that event through Tools.handleException.
     */
    @Override
    protected void onInteractEvent(final MyEBEvent event) {
        if (isFinishing) {
            Tools.loge("onInteractEvent", "activity is finishing，" + " event ：" + Tools.intToHex(event.what));
            return;
        }
        super.onInteractEvent(event);
        try {
            switch (event.what) {
                // obj carries a user id and obj2 a boolean; applyGlobalMute acts only if the id is
                // empty or equals this user's pusher id.
                case 4099:
                    applyGlobalMute((String) event.obj, (boolean) event.obj2);
                    //禁言时刷新入口
                    if (classType == CLASS_TYPE_BIG) {
                        if (menuView != null) {
                            menuView.refreshChatEntry();
                        }

                    }
                    break;
                // This event carries only the boolean, so the empty id makes the mute apply to the
                // whole room.
                case 4100:
                    applyGlobalMute("", (boolean) event.obj);
                    if (classType == CLASS_TYPE_BIG) {
                        if (menuView != null) {
                            menuView.refreshChatEntry();
                        }

                    }
                    break;
                // The generated helper calls publish only once RECORD_AUDIO is granted, matching
                // the @NeedsPermission on publish.
                case 4103:
                    //获得上麦权限
                    SaasStudentRoomPermissions.publishWithPermission(this);
                    break;
                // Runs only when a local stream exists. If the picture-in-picture view shows this
                // user, it is closed before unpublishing so it does not keep a stream that is
                // going away.
                case 4104:
                    if (localVideoStream != null && localVideoStream.getStream() != null) {
                        if (isPipActive && CCAtlasClient.getInstance().getUserIdInPusher().equals(pipVideoView.getPipView().getUserId()))
                            onPipStreamClosed(pipVideoView.getPipView());
                        unpublish();
                    }
                    break;
                // Ignored unless linkStatus is 3; an obj of 1 turns the camera on and any other
                // value turns it off, with cameraOn kept in step.
                case 4105:
                    if (linkStatus == 3) {
                        if ((int) event.obj == 1) {
                            atlasClient.enableVideo(true);
                            cameraOn = true;
                        } else {
                            atlasClient.disableVideo(true);
                            cameraOn = false;
                        }
                    }
                    break;
                // Status 3 re-applies 3 only when already linked; every other status re-applies
                // the current linkStatus rather than taking the event's value.
                case 4112:
                    int status = (int) event.obj;
                    if (status == 3) {
                        if (linkStatus == 3) {
                            setLinkStatus(3);
                        }
                        if (classType == CLASS_TYPE_BIG) {
                            if (menuView != null) {
                                menuView.refreshChatEntry();
                            }

                        }
                    } else {
                        // Status 0 while the doc is paused shows the user list in a bottom menu.
                        // Its items run no action: the camera and mic actions go by position.
                        if (status == 0 && isDocPaused) {
                            List<String> names = new ArrayList<>();
                            for (com.bokecc.sskt.base.bean.CCUser user : atlasClient.getUserList()) names.add(user.getUserName());
                            new BottomMenuDialog(this, names, true);
                        }
                        // Calling setLinkStatus with its own value refreshes whatever UI it drives
                        // without changing the state.
                        setLinkStatus(linkStatus);
                        if (classType == CLASS_TYPE_BIG) {
                            if (menuView != null) {
                                menuView.refreshChatEntry();
                            }

                        }
                    }
                    break;
                case 4114:
                    handleSubscribeStream(event);
                    break;
                // When unsubscribeStream returns true, the whole handler returns at once, skipping
                // the break and anything after the switch.
                case 4115:
                    if (unsubscribeStream(event)) return;
                    break;
                case 4116:
                    unpublish();
                    break;
                case 4117:
                    roomHelper.updateSpeakState((int) event.obj);
                    break;
                case 4121:
                    roomHelper.showRollCall();
                    break;
                case 4128:
                    roomHelper.dismissRollCall();
                    break;
                // The timer start value comes from obj2 as a Long, the same timer
                // restoreInteractState starts from getLastTime.
                case 4136:
                    roomHelper.startTimer((Long) event.obj2);
                    break;
                case 4137:
                    roomHelper.stopTimer();
                    break;
                case 4144:
                    roomHelper.showVote((Vote) event.obj);
                    break;
                // Closing a vote dismisses both the vote view and any result view still showing.
                case 4145:
                    roomHelper.dismissVote();
                    roomHelper.dismissVoteResult();
                    break;
                case 4146:
                    roomHelper.showVoteResult((VoteResult) event.obj);
                    break;
                case 4148:
                    // Only an event for this user changes isHandUp.
                    if(((String) event.obj).equals(atlasClient.getUserIdInPusher())){
                        isHandUp = (boolean) event.obj2;
                    }
                    break;
                // Shown only while isFirstRun is true; restoreInteractState clears it when it
                // schedules its own delayed options, so the two paths do not both open the menu.
                case 4150:
                    if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().getLianmaiMode() == 3 && atlasClient.isRoomLive() && isFirstRun) {
                        showHandupOptions();
                    }
                    break;
                case 4168:
                    roomHelper.showBrainStorm((BrainStom) event.obj);
                    break;
                case 4169:
                    roomHelper.dismissBrainStorm();
                    break;
                case 4176:
                    roomHelper.showBallot((Ballot) event.obj);
                    break;
                case 4177:
                    roomHelper.showBallotResult((BallotResult) event.obj);
                    break;
                case 4181:
                    refreshStreamViews();
                    break;
                // Only remote streams with user role 1 are affected: a media type of 0 pauses
                // their audio, 1 plays it, and other values change nothing.
                case 4193:
                    int mediaType = (int) event.obj;
                    List<SubscribeRemoteStream> remoteStreams = atlasClient.getSubscribeRemoteStreams();
                    for (SubscribeRemoteStream streamWrapper : remoteStreams) {
                        if (streamWrapper.getUserRole() == 1 && mediaType == 0) {
                            atlasClient.pauseAudio(streamWrapper.getRemoteStream(), null);
                        } else if (streamWrapper.getUserRole() == 1 && mediaType == 1) {
                            atlasClient.playAudio(streamWrapper.getRemoteStream(), null);
                        }
                    }
                    break;
                // roomRestored is set before the call so that this second restore skips the
                // delayed hand-up scheduling.
                case 4200:
                    roomRestored = true;
                    restoreInteractState();
                    break;
                case 4208:
                    sendHandsDown();
                    unpublish();
                    break;
                // Quality is shown only for the teacher's stream, whose id handleSubscribeStream
                // records when a role-0 stream is added; receive quality, round-trip time and
                // packet loss go to the menu.
                case 4212:
                    String streamId = (String) event.obj;
                    CCStreamQuality streamQuality = (CCStreamQuality) event.obj2;
                    if (!TextUtils.isEmpty(teacherStreamId) && teacherStreamId.equals(streamId)) {
                        if (classType == CLASS_TYPE_SMALL) {
                            if (leftMenuView != null)
                                leftMenuView.updateNetworkQuality(streamQuality.getRxQuality(), streamQuality.getRtt(), streamQuality.getPktLostRate());
                        } else if (classType == CLASS_TYPE_BIG) {
                            if (menuView != null)
                                menuView.updateNetworkQuality(streamQuality.getRxQuality(), streamQuality.getRtt(), streamQuality.getPktLostRate());
                        }
                    }
                    break;
                // Reads userId and msg.assistCamera from JSON. The top view key gets the "-10"
                // suffix that handleSubscribeStream gives big-class improve streams. For example,
                // userId "u1" with assistCamera 0 calls updateVideoState("u1-10", false, 1).
                case 4225:
                    String jsonString = (String) event.obj;
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String userId = jsonObject.optString("userId");
                    JSONObject msgObject = jsonObject.optJSONObject("msg");
                    int assistCamera = msgObject.optInt("assistCamera");
                    assistCameraEnabled = (assistCamera != 0);
                    topVideoView.updateVideoState(userId + "-10", assistCameraEnabled, 1);
                    if (tileVideoView.findStreamViewByUserId(userId) != null) {
                        tileVideoView.findStreamViewByUserId(userId).initState();
                    }
                    if (tileVideoView.hasUserVideo(userId)) {
                        tileVideoView.updateUserState(userId,assistCameraEnabled,false,1);
                    }
                    if (tileVideoView != null) {
                        tileVideoView.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e1) {
            Tools.handleException(e1);
        }
    }

    /**
     * Routes a newly subscribed remote stream: screen shares to the share view, a small-class
     * improve stream to otherVideoView, insert-type-1 intercut media to subscribeInsetStream, and
     * everything else to the top video view.
     */
    private void handleSubscribeStream(MyEBEvent event) {

        try {
            final SubscribeRemoteStream subStream = (SubscribeRemoteStream) event.obj;
            if (subStream.getRemoteStream().isScreenStream()) {
                subscribeShareStream(subStream);
            } else if (subStream.getRemoteStream().getHasImprove() && classType == CLASS_TYPE_SMALL) {
                // The improve stream is subscribed with 2, and showAssistStream posts to the UI
                // thread before placing it in a 160 by 90 dp box at 0,0.
                atlasClient.SubscribeStream(subStream.getRemoteStream(), 2, new CCAtlasCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        showAssistStream((CCStream) o);
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        //订阅辅流失败提示toast
                        ToastHelper.showToast(s);
                    }

                    public void showAssistStream(final CCStream stream) {
                        SaasStudentRoomActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                otherVideoView.showCamera(subStream, stream, 0, 0, Tools.dipToPixel(160), Tools.dipToPixel(90));
                            }
                        });
                    }
                });
            } else if (CCAtlasClient.getInstance().getInteractBean().getInsertMediaType() == 1 &&
                    (subStream.getRemoteStream().isInterCutVideo() || subStream.getRemoteStream().isInterCutAudio())) {
                Tools.log(TAG, "stream.getRemoteStream().isInterCutVideo(): " + subStream.getRemoteStream().isInterCutVideo());
                subscribeInsetStream(subStream);
            } else {
                //订阅了助教摄像头的话,userId需要加上-10的扩展字段
                if (subStream.getRemoteStream().getHasImprove() && classType == CLASS_TYPE_BIG) {
                    subStream.setUserName(subStream.getUserName());
                    subStream.setUserId(subStream.getUserId() + "-10");
                    subStream.setAllowVideo(assistCameraEnabled);
                }
                // A role-0 stream's id becomes teacherStreamId, which event 4212 matches to show
                // network quality.
                if (subStream != null && subStream.getUserRole() == 0)
                    teacherStreamId = subStream.getStreamId();
                Tools.log("ADDVIDEOVIEW", "1.onInteractEvent:" + subStream.getUserId() + ":" + subStream.getUserName() + ":" + subStream.getUserRole() + ":" + subStream.getStreamId());
                // The top view is built on demand, so a stream that arrives before the video views
                // exist is not lost.
                if (topVideoView == null) {
                    initVideoViews();
                }
                topVideoView.addRemoteStream(subStream);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Removes a departing remote stream from every view holding it. It returns true only for a
     * screen stream or when no tile entry matched, which makes onInteractEvent return. Intercut
     * streams, a completed removal and a caught exception all return false.
     */
    private boolean unsubscribeStream(MyEBEvent event) {
        try {
            SubscribeRemoteStream out = (SubscribeRemoteStream) event.obj;
            //先看是否是画中画退出
            if (isPipActive && out.getUserId().equals(pipVideoView.getPipView().getUserId())) {
                onPipStreamClosed(pipVideoView.getPipView());
            }
            //首先判断是否是辅流退出
            if (out.getRemoteStream().isScreenStream()) {
                // The finally block removes the share view even if unSubscribeStream throws.
                try {
                    atlasClient.unSubscribeStream(out.getRemoteStream(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    otherVideoView.removeShare(out);
                }
                return true;
            } else if (out.getRemoteStream().isInterCutVideo() || out.getRemoteStream().isInterCutAudio()) {
                // Intercut audio or video is handed to the overload that takes the stream itself.
                unsubscribeStream(out);
            } else {
                // The stream is dropped from the top map and the tile map by stream id. The tile
                // video list is then searched by remote stream id, and a match is removed again
                // with 1.
                if (topVideoView.getStreamMap().containsKey(out.getRemoteStream().getStreamId())) {
                    topVideoView.removeStream(out, true);
                }
                if (tileVideoView.getStreamViews().containsKey(out.getRemoteStream().getStreamId())) {//如果其中一个下麦就重置视图
                    tileVideoView.removeStream(out, 0);
                }
                VideoStreamView videoStreamView = null;
                for (VideoStreamView streamView : tileVideoView.getVideoList()) {
                    if (streamView.getStream().getRemoteStream() != null &&
                            out.getRemoteStream().getStreamId().equals(streamView.getStream().getRemoteStream().getStreamId())) {
                        videoStreamView = streamView;
                        break;
                    }
                }
                if (videoStreamView == null) {
                    return true;
                }
                tileVideoView.removeStream(videoStreamView.getStream(), 1);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Applies the class-start UI once per class. isKeptScreenOn guards it, and
     * restoreInteractState's live branch sets that flag too. It shows the started menus, releases
     * the warm-up player, opens the hand-up options in lianmai mode 3, builds the video views and,
     * in a small class, starts the doc view.
     */
    @Override
    protected void onPublishStart() {
        Tools.log(TAG, "startClass:");
        if (isKeptScreenOn) {
            return;
        }

        if (classType == CLASS_TYPE_BIG) {
            if (menuView != null) {
                menuView.onClassStarted();
            }

        } else if (classType == CLASS_TYPE_SMALL) {
            if (leftMenuView != null) {
                leftMenuView.onClassStarted();
            }

        }
        isKeptScreenOn = true;
        studentStatusTip.setVisibility(View.GONE);
        warmUpVideoView.release();
        if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().getLianmaiMode() == 3) {
            showHandupOptions();
        }
        initVideoViews();
        if (classType == CLASS_TYPE_SMALL) {
            if (docView != null) {
                docView.startClass();
            }

        }
    }

    /**
     * Tears the class UI down and clears isKeptScreenOn so that the next onPublishStart runs in
     * full. It clears the video views, menus, helper state, share and pip views, then shows the
     * status tip.
     */
    @Override
    protected void onPublishStop() {
        Tools.log(TAG, "endClass:");
        ToastHelper.showToast(getString(R.string.cc_live_end_hint));
        isKeptScreenOn = false;
        if (topVideoView != null) {
            topVideoView.clear();
            topVideoView.setVisibility(View.GONE);
        }
        if (tileVideoView != null)
            tileVideoView.clearStreams();
        if (docView != null) {
            docView.setInterCutVisible(false);
        }

        if (classType == CLASS_TYPE_BIG) {
            if (docMenuView != null) {//退出时候重置按钮
                docMenuView.resetPageState();
                docMenuView.resetButtons();//在结束上课后重置按钮
                docMenuView.clearDocs();
            }
            if (menuView != null) {
                menuView.onClassEnded();
            }
        } else if (classType == CLASS_TYPE_SMALL) {
            if (leftMenuView != null) {//退出时候重置按钮
                leftMenuView.onClassEnded();

            }
        }
        roomHelper.reset();
        if (otherVideoView != null)
            otherVideoView.removeAllViews();
        if (pipVideoView != null)
            pipVideoView.detachPipView();
        studentStatusTip.setVisibility(View.VISIBLE);
        // Only linkStatus 2 or 3 is treated as having a stream to unpublish; every other status
        // returns here, after the UI reset.
        if (linkStatus != 3 && linkStatus != 2) {
            return;
        }
        atlasClient.unpublish(new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void arg0) {
                SaasStudentRoomActivity.this.dismissLoading();
            }
            @Override
            public void onFailure(int arg0, String arg1) {
                dismissLoading();
                ToastHelper.showToast(arg1);
            }
        });
    }
    /**
     * An empty userId means a room-wide change; otherwise only an id equal to this user's pusher
     * id has any effect, and others are ignored. audioStatus goes straight to setAllowChat, so
     * true allows chat, and the toast text is chosen by it.
     */
    private void applyGlobalMute(String userId, boolean audioStatus) {
        if (TextUtils.isEmpty(userId)) {
            if (audioStatus)
                ToastHelper.showToast("老师关闭全体禁言");
            else
                ToastHelper.showToast("老师开启全体禁言");
            if (classType == CLASS_TYPE_SMALL) {
                simpleChatView.setAllowChat(audioStatus);
            } else if (classType == CLASS_TYPE_BIG) {
                menuView.setAllowChat(audioStatus);
            }
        } else if (atlasClient.getUserIdInPusher().equals(userId)) {
            if (audioStatus)
                ToastHelper.showToast("您被老师关闭禁言");
            else
                ToastHelper.showToast("您被老师开启禁言");
            if (classType == CLASS_TYPE_SMALL) {
                simpleChatView.setAllowChat(audioStatus);
            } else if (classType == CLASS_TYPE_BIG) {
                menuView.setAllowChat(audioStatus);
            }
        }
    }


    /**
     * The RECORD_AUDIO annotation makes the generated helper call this only after the permission
     * is granted. Sharing the activity lock with publishStream keeps two publish requests from
     * building localVideoStream at once.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    protected synchronized void publish() {
        publishStream();
    }

    /**
     * Returns without a toast if there is no interact bean. Otherwise it fills localVideoStream
     * from the user's settings, starts the preview, shows it and then publishes. Failure removes
     * the local view, and success sets linkStatus 3 and applies the media mode.
     */
    protected synchronized void publishStream() {
        try {
            if (atlasClient.getInteractBean() == null) {
                return;
            }
            // When everyone may speak, the user's own audio and video settings are forced on
            // before they are copied into the stream below.
            if (atlasClient.getInteractBean().isAllAllowAudio()) {
                atlasClient.getInteractBean().getUserSetting().setAllowAudio(true);
                atlasClient.getInteractBean().getUserSetting().setAllowVideo(true);
            }
            SubscribeRemoteStream stream = new SubscribeRemoteStream();
            stream.setUserName(atlasClient.getInteractBean().getUserName());
            stream.setUserId(atlasClient.getUserIdInPusher());
            stream.setUserRole(userRole);
            stream.setAllowAudio(atlasClient.getInteractBean().getUserSetting().isAllowAudio());
            stream.setAllowVideo(atlasClient.getInteractBean().getUserSetting().isAllowVideo());
            stream.setLock(atlasClient.getInteractBean().isLock());
            stream.setAllowDraw(atlasClient.getInteractBean().getUserSetting().isAllowDraw());
            stream.setSetupTeacher(atlasClient.getInteractBean().getUserSetting().isSetupTeacher());
            localVideoStream.setStream(stream);
            localVideoStream.setRole(1);
            if (classType == CLASS_TYPE_SMALL)
                localVideoStream.setType(0);
            localVideoStream.setJoinTime(CCAtlasClient.getInstance().getUserJoinTime(CCAtlasClient.getInstance().getUserIdInPusher()));
            // The app orientation is true only when sClassDirection is 0, the same test the
            // warm-up player uses.
            atlasClient.setAppOrientation(sClassDirection == 0 ? true : false);
            atlasClient.setCameraType(cameraFront);
            // The resolution comes from the saved STUDENT_RESOLUTION preference, falling back to
            // the client's default when none is stored.
            atlasClient.setResolution(SPUtil.getIntsance().getInt(STUDENT_RESOLUTION, atlasClient.getDefaultResolution()));
            // The preview is added to the top view before publish is attempted, so the failure
            // callback must remove it again on the UI thread.
            SurfaceView preView = atlasClient.startPreview(this, 1);
            localVideoStream.setSurfaceViewList(preView);
            localVideoStream.setUserId(CCAtlasClient.getInstance().getUserIdInPusher());
            localVideoStream.setUserName(CCAtlasClient.getInstance().getInteractBean().getUserName());
            topVideoView.addLocalStream(localVideoStream);
            // Mirroring follows localMirror only for the front camera; the rear camera is always
            // unmirrored.
            if (cameraFront)
                atlasClient.setLocalVideoMirror(localMirror);
            else
                atlasClient.setLocalVideoMirror(false);
            atlasClient.publish(new CCAtlasCallBack<Void>() {
                @Override
                public void onFailure(int errorCode, final String errorMsg) {
                    SaasStudentRoomActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (topVideoView != null&&localVideoStream!=null) {
                                topVideoView.removeLocalStream(localVideoStream);
                            }
                            ToastHelper.showToast("推流失败：" + errorMsg);
                        }
                    });
                }
                @Override
                public void onSuccess(Void arg0) {
                    // Media mode 0 turns video off with mic on, and mode 1 turns video on. If not
                    // everyone may speak, audio is then disabled and cameraOn set true whatever
                    // the mode. For example, mode 0 with all audio off ends with cameraOn true and
                    // micOn false.
                    setLinkStatus(3);
                    if (atlasClient.getInteractBean().getMediaMode() == 0) {
                        atlasClient.disableVideo(false);
                        cameraOn = false;
                        micOn = true;
                    } else if (atlasClient.getInteractBean().getMediaMode() == 1) {
                        atlasClient.enableVideo(true);
                        cameraOn = true;
                        micOn = true;
                    }
                    if (!atlasClient.getInteractBean().isAllAllowAudio()) {
                        atlasClient.disableAudio(true);
                        micOn = false;
                        cameraOn = true;
                    }
                    // In auto mic mode the hand-up call is only made while isHandUp is true.
                    // It sends false and clears the flag once the call succeeds.
                    if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().getLianmaiMode() == 3) {
                        if(isHandUp)
                            barLeyManager.Studenthandup(!isHandUp, new CCBarLeyCallBack<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    isHandUp = !isHandUp;
                                }

                                @Override
                                public void onFailure(String s) {
                                }
                            });
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or publishing shows a toast with its message instead of
            // crashing the activity.
            e.printStackTrace();
            ToastHelper.showToast("推流报错：" +e.getMessage());
        }
    }

    /**
     * Unpublish succeeding or failing both end in refreshStreamViews, so the local views are
     * removed either way. Success also sends hands down and, in a big class, detaches the stream
     * from localVideoStream.
     */
    private void unpublish() {
        localVideoStream.setShowPlaceHolder(false);
        atlasClient.unpublish(new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void arg0) {
                sendHandsDown();
                if (classType == CLASS_TYPE_BIG)
                    localVideoStream.setStream(null);
                refreshStreamViews();
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                ToastHelper.showToast(arg1);
                refreshStreamViews();
            }
        });
    }

    /**
     * Sets linkStatus 0 at once on the calling thread, then removes the local stream on the UI
     * thread unless the activity is finishing. The tile view removal is done for both 0 and 1.
     */
    protected void refreshStreamViews() {
        setLinkStatus(0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing && topVideoView != null&& localVideoStream!=null) {
                    topVideoView.removeLocalStream(localVideoStream);
                }
                if (!isFinishing && tileVideoView != null) {
                    tileVideoView.removeVideoView(localVideoStream, 0);
                    tileVideoView.removeVideoView(localVideoStream, 1);
                }
            }
        });
    }
    /**
     * 连麦状态下点击连麦按钮
     */
    private void showHandupOptions() {
        // Acts by linkStatus. At 0 it starts the preview permission flow, but only if the room
        // auto-ups the mic. At 2 it shows the camera and mic menu. Any other value asks to cancel
        // the hand-up, or the queue outside lianmai mode 1.
        try {
            if (linkStatus == 0) {
                boolean autoUpMic = atlasClient.getInteractBean().isRoomAutoUpMic();
                Tools.log(TAG, "autoUpMic " + autoUpMic);

                if (autoUpMic) {
                    SaasStudentRoomPermissions.startPreviewWithPermission(this);
                }
            } else if (linkStatus == 2) {
                // The order of options is fixed because showMenuDialog acts by position: 0
                // switches camera, 1 toggles camera, 2 toggles mic, and anything later sends hands
                // down.
                List<String> options = new ArrayList<>();
                options.add("切换摄像头");
                if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().getUserSetting().isAllowVideo()) {
                    options.add("关闭摄像头");
                } else {
                    options.add("开启摄像头");
                }

                if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().getUserSetting().isAllowAudio()) {
                    options.add("关闭麦克风");
                } else {
                    options.add("开启麦克风");
                }

                // In lianmai mode 3 no leave option is added, so only positions 0 to 2 can be
                // clicked.
                if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().getLianmaiMode() == 3) {//自动上麦模式下不提供下麦选项
                    if (isNewSession) {
                        isNewSession = false;
                    }
                } else {
                    options.add("下麦");
                }
                showMenuDialog(options);
            } else {
                if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().getLianmaiMode() == 1) {
                    showConfirmDialog("取消举手");
                } else {
                    showConfirmDialog("取消排麦");
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Handles clicks by position, not by text. Camera actions need the user's allow-video setting
     * or client media mode 1. The mic is toggled locally only after mediaSwitchAudioUserid
     * succeeds.
     */
    private void showMenuDialog(List<String> options) {
        new BottomMenuDialog(this, options, true)
                .setOnMenuItemClickListener(new BottomMenuDialog.OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int position) {
                        if (position == 0) {
                            if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().getUserSetting().isAllowVideo()) {
                                atlasClient.switchCamera();
                            } else {
                                ToastHelper.showToast("不支持当前操作，摄像头被关闭了");
                            }
                        } else if (position == 1) {
                            if (atlasClient.getMediaMode() == 1) {
                                if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().getUserSetting().isAllowVideo()) {
                                    atlasClient.disableVideo(true);
                                    cameraOn = false;
                                } else {
                                    atlasClient.enableVideo(true);
                                    cameraOn = true;
                                }
                            } else {
                                ToastHelper.showToast("老师已经设置当前直播间的连麦模式为仅音频");
                            }
                        } else if (position == 2) {
                            final CCInteractBean interactBean = atlasClient.getInteractBean();
                            // A missing interact bean counts as mic off, so the click tries to
                            // turn it on, which still requires isAllAllowAudio.
                            boolean isAllowAudio = interactBean != null && interactBean.getUserSetting().isAllowAudio();
                            if (isAllowAudio) {
                                atlasClient.mediaSwitchAudioUserid(false, interactBean.getUserId(), 1, new CCAtlasCallBack<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        atlasClient.disableAudio(true);
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        ToastHelper.showToast(s);
                                    }
                                });
                            } else {
                                if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().isAllAllowAudio()) {
                                    atlasClient.mediaSwitchAudioUserid(true, interactBean.getUserId(), 1, new CCAtlasCallBack<String>() {
                                        @Override
                                        public void onSuccess(String s) {
                                            atlasClient.enableAudio(true);
                                        }

                                        @Override
                                        public void onFailure(int i, String s) {
                                            ToastHelper.showToast(s);
                                        }
                                    });
                                } else {
                                    ToastHelper.showToast("老师已经设置当前直播间的麦克风关闭");
                                }
                            }
                        } else {
                            sendHandsDown();
                        }
                    }
                });
    }

    /**
     * Shows the loading indicator and dismisses it on both outcomes; only a failure shows its
     * message.
     */
    private void sendHandsDown() {
        showLoading();
        barLeyManager.handsDown(new CCBarLeyCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                dismissLoading();
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                ToastHelper.showToast(msg);
            }
        });
    }

    /**
     * 取消举手弹窗
     *
     * @param content 弹窗内容
     */
    private void showConfirmDialog(String content) {
        // Only the right-hand confirm button does anything, calling cancelHandsUp; the other two
        // listeners are empty.
        CustomTextViewDialog dialog = new CustomTextViewDialog(this);
        dialog.setMessage(content);
        dialog.setBtn("取消", "确认", new CustomTextViewDialog.CustomClickListener() {
            @Override
            public void onRightClickListener() {
                cancelHandsUp();
            }

            @Override
            public void onLeftClickListener() {
            }

            @Override
            public void onOneBtnClickListener() {

            }
        });
    }

    /**
     * linkStatus is reset to 0 only when the cancel succeeds; a failure keeps the current status
     * and shows the message.
     */
    private void cancelHandsUp() {
        showLoading();
        barLeyManager.handsUpCancel(new CCBarLeyCallBack<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                dismissLoading();
                setLinkStatus(0);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                ToastHelper.showToast(msg);
            }
        });
    }

    /**
     * The generated helper calls this once camera, audio and both storage permissions are all
     * granted, and only then is the hand-up sent.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCameraMicPermitted() {
        sendHandsUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission helper needs the result forwarded to it, or the permitted actions never
        // run.
        SaasStudentRoomPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * The vote position arrives as fractions of the tile video size. For example, a width of 1000
     * px and left 0.25 give 250 px, and the int cast drops any fractional pixel.
     */
    @Override
    protected void onVoteMove(DomVideoBean data) {
        int real_left = (int) (tileVideoView.getVideoWidth() * data.getValue().getData().getPosition().getLeft());
        int real_top = (int) (tileVideoView.getVideoHeight() * data.getValue().getData().getPosition().getTop());
        roomHelper.moveVoteView(real_left, real_top);
    }

    /**
     * On success the queue rank is cleared to -1 and linkStatus becomes 1; a failure only shows an
     * error tip.
     */
    private void sendHandsUp() {
        barLeyManager.handsup(new CCBarLeyCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                lianmaiRank = -1;
                setLinkStatus(1);
            }

            @Override
            public void onFailure(String msg) {
                showErrorTip(msg);
            }
        });
    }

    /**
     * The warm-up player follows the activity's resume; the null check is needed because
     * releaseVideoView clears the field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (warmUpVideoView != null) {
            warmUpVideoView.onResume();
        }
    }

    /**
     * The stop is passed on only while the warm-up player still exists.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (warmUpVideoView != null) {
            warmUpVideoView.onStop();
        }
    }

    /**
     * The warm-up player is released and nulled before the base release, so later onResume and
     * onStop calls skip it.
     */
    @Override
    protected void releaseVideoView() {
        if (warmUpVideoView != null) {
            warmUpVideoView.release();
            warmUpVideoView = null;
        }
        super.releaseVideoView();
    }

    /**
     * A leave request takes the same route as the back key, through the exit dialog.
     */
    @Override
    protected void onLeaveRequest() {
        onBackPressed();
    }

    /**
     * Back never closes the activity directly; it always asks through the exit dialog first.
     */
    @Override
    public void onBackPressed() {
        showExitDialog("是否退出教室？");
    }

    /**
     * 退出教室先结束连麦
     */
    @Override
    protected void leaveRoom() {
        // isFinishing is set first so onInteractEvent drops events during teardown, and the
        // delayed hand-up timer is cancelled so its options cannot open while leaving. The stored
        // setTeacherPermission flag is reset to false after the calls start, without waiting for
        // their results.
        showLoading();
        isFinishing = true;
        if (handupTimer != null) handupTimer.cancel();
        // While publishing, leaving runs in order: unpublish, then hands down, then leave. If
        // unpublish fails, the views are refreshed and the student stays, with events again.
        if (linkStatus == 3) {
            atlasClient.unpublish(new CCAtlasCallBack<Void>() {
                @Override
                public void onSuccess(Void arg0) {
                    barLeyManager.handsDown(new CCBarLeyCallBack<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            dismissLoading();
                            //退出并销毁资源
                            atlasClient.leave(new CCAtlasCallBack<Void>() {
                                @Override
                                public void onSuccess(Void arg0) {
                                    dismissLoading();
                                    releaseVideoView();
                                }

                                @Override
                                public void onFailure(int arg0, String arg1) {
                                    dismissLoading();
                                    ToastHelper.showToast(arg1);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String msg) {
                            dismissLoading();
                            ToastHelper.showToast(msg);
                        }
                    });
                    // This runs as soon as the hands-down call starts, not when it finishes, so
                    // linkStatus is already 0 and the local views are gone while leaving proceeds.
                    refreshStreamViews();
                }

                @Override
                public void onFailure(int arg0, String arg1) {
                    dismissLoading();
                    isFinishing = false;
                    ToastHelper.showToast(arg1);
                    refreshStreamViews();
                }
            });
        } else {
            //退出并销毁资源
            atlasClient.leave(new CCAtlasCallBack<Void>() {
                @Override
                public void onSuccess(Void arg0) {
                    dismissLoading();
                    releaseVideoView();
                }

                @Override
                public void onFailure(int arg0, String arg1) {
                    dismissLoading();
                    ToastHelper.showToast(arg1);
                }
            });
        }
        //重置权限
        SPUtil.getIntsance().put("setTeacherPermission", false);
    }

    /**
     * Going to the background leaves the room directly, without the exit dialog that back and
     * leave requests show.
     */
    @Override
    protected void onBackgroundStop() {
        leaveRoom();
    }
}
