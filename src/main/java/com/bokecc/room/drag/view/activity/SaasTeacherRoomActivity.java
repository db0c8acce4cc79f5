/*
 * Runs the teacher side of a SaaS class room: layout and start-live button, local camera preview,
 * live start and stop, publishing, room exit, and the document library panel. For a small class,
 * startRoom shows only a dialog that exits; otherwise it builds the local stream, schedules the
 * preview through the permission helper, and, if the room is already live, asks whether to
 * continue. The start button or the continue dialog calls startLive, whose success calls publish.
 * startLive also stores isLiveContinued, which onPublishStart reads to decide whether the
 * documents are kept. Room events arrive as numbered MyEBEvent codes in onInteractEvent and update
 * the video views, menus and loading state.
 */
package com.bokecc.room.drag.view.activity;

import android.Manifest;
import android.graphics.Color;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.bokecc.ccdocview.SPUtil;
import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.room.drag.model.DocLibDocBean;
import com.bokecc.room.drag.model.DocLibVideoBean;
import com.bokecc.room.drag.model.DocListBean;
import com.bokecc.room.drag.model.MyEBEvent;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.dialog.CommonDialog;
import com.bokecc.room.drag.view.doclib.DocLibFragment;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.util.LogUtil;
import com.bokecc.stream.bean.CCStreamQuality;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * SaaS老师端
 */
@RuntimePermissions
public class SaasTeacherRoomActivity extends BaseClassRoomActivity implements View.OnClickListener {

    /**
     * Shown while not live, hidden after startLive succeeds, shown again after stopLive succeeds;
     * hidden for good in a small class.
     */
    private View startLiveButton;
    /**
     * Created on first use and reused, so its listener is attached only once.
     */
    private CommonDialog continueLiveDialog;
    /**
     * Set by startLive before its request; onPublishStart reads it to skip both the doc list
     * refresh and the document reset.
     */
    private boolean isLiveContinued; // the running live was continued, so its documents stay
    /**
     * Created on first back press during a live and reused afterwards.
     */
    private CommonDialog exitRoomDialog;
    private CommonDialog stopLiveDialog;


    /**
     * Created on the first showDocLib and after that only shown or hidden, never recreated while
     * the field is set.
     */
    private DocLibFragment docLibFragment;

    /**
     * Every callback hides the library first, so the panel closes even when the item is refused.
     */
    private DocLibFragment.DocLibListener docLibListener = new DocLibFragment.DocLibListener() {
        @Override
        public void onClose() {
            hideDocLib();
        }

        @Override
        public void onDocClick(DocLibDocBean doc, int position) {
            hideDocLib();
            // canOpenDoc returns true when the document was already open and has been switched to,
            // or when the open-document limit was hit; in both cases it is not opened again.
            if (canOpenDoc(doc.getId())) return;
            docView.openDocFromResourceLib(doc);
        }

        @Override
        public void onVideoClick(final DocLibVideoBean video, int position) {
            hideDocLib();
            // Media can be inserted only during a live; otherwise a hint toast is shown and
            // nothing else happens.
            if (!CCAtlasClient.getInstance().isRoomLive()) {
                ToastHelper.showToast(context.getResources().getString(R.string.cc_class_start_tip));
                return;
            }
            if (canOpenDoc(video.getId())) return;
            // The media menu is updated before the URL request, so it changes even if that request
            // fails.
            docMenuView.onMediaSelected();
            // The URL is fetched asynchronously; a null result is dropped silently, and a failure
            // is only logged.
            atlasClient.getMediaVideoUrl(video.getId(), video.getMediaType(), new CCAtlasCallBack() {
                @Override
                public void onSuccess(Object videoPath) {
                    if (videoPath == null) {
                        return;
                    }
                    String url = videoPath.toString();
                    // Media type 1 is treated as video here, matching startRoom, which passes 1
                    // for video and 2 for audio to showInterOutInset.
                    Tools.log(TAG, "onVideoItem is video:" + (video.getMediaType() == 1));
                    showInterOutInset(video.getId(), video.getMediaType(), url, video.getTitle());
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    LogUtil.e(TAG, "errCode:" + errCode + ",  errMsg:" + errMsg);
                }
            });
        }
    };

    @Override
    protected void resetState() {
        super.resetState();
        userRole = 0;
    }

    @Override
    protected int getLayoutId() {
        // A small class gets the 1v1 layout; every other class type gets the standard teacher
        // layout.
        if (classType == CLASS_TYPE_SMALL) {
            return R.layout.activity_teacher_room_h_saas_1v1;
        }
        return R.layout.activity_teacher_room_layout_h_saas;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The button's clicks go to onClick, and it is drawn as an orange gradient with corner
        // radius 21.
        startLiveButton = findViewById(R.id.cc_start_live_btn);
        startLiveButton.setOnClickListener(this);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) startLiveButton.getLayoutParams();
        startLiveButton.setLayoutParams(params);
        startLiveButton.setBackground(Tools.getGradientDrawable(Color.parseColor("#FF9502"), 21));
    }

    @Override
    protected void startRoom() {
        //默认开启摄像头和麦克风
        micOn = true;
        // Both flags are set before the class-type branch, so they are on even in the small-class
        // path that only exits.
        cameraOn = true;

        if (classType == CLASS_TYPE_SMALL) {
            // The 1v1 teacher is unsupported: the button is hidden and the dialog leaves the room
            // on confirm, so no stream or preview is set up.
            startLiveButton.setVisibility(View.GONE);
            showUnsupported1v1Dialog();
        } else {
            // 初始化推流和拉流surfaceView
            initVideoViews();
            // 标记文档容器上支持老师的操作
            docView.handleOnSetupTeacher(true);

            // This runs before the live check, so the delayed preview is scheduled whether or not
            // the room is already live.
            setupLocalStream();
            // Rejoining a running live: the start button is hidden, the screen stays on, doc
            // history is loaded, the continue-or-stop dialog is shown, and remote streams are
            // subscribed.
            if (atlasClient.isRoomLive()) {
                // 已经开播
                startLiveButton.setVisibility(View.GONE);
                Tools.log(TAG, "已经开播。。。");
                isKeptScreenOn = true;
                requestDocHistory();
                // 显示继续直播的dialog
                showContinueLiveDialog();
                // 调用订阅流
                atlasClient.setSubscribeRemoteStreams();
                // 修改menu状态
                if (classType == CLASS_TYPE_BIG) {
                    menuView.setStatusBar(true);
                    menuView.onPublishStopped();
                } else if (classType == CLASS_TYPE_SMALL) {
                    leftMenuView.setStatusBar(true);
                    leftMenuView.onPublishStopped();
                }
            } else {
                // Before any live, stop-live is disabled in a big class until startLive succeeds
                // and enables it.
                if (classType == CLASS_TYPE_BIG)
                    menuView.setStopLiveEnable(false);
            }
            // 恢复已插入的音视频
            try {
                // With insert type 1, only the filename is recorded, and video overwrites audio
                // when both exist. Otherwise both are reopened, audio as type 2 and then video as
                // type 1, so currentMediaId ends up as the video's id. Any exception while reading
                // these fields is caught and printed, and startRoom still completes.
                if (atlasClient.getInteractBean() != null && atlasClient.getInteractBean().hasMedia()) {
                    if (CCAtlasClient.getInstance().getInteractBean().getInsertMediaType() == 1) {
                        if (atlasClient.getInteractBean().getAudio() != null) {
                            insertFileName = atlasClient.getInteractBean().getAudio().getString("filename");
                        }
                        if (atlasClient.getInteractBean().getVideo() != null) {
                            insertFileName = atlasClient.getInteractBean().getVideo().getString("filename");
                        }
                    } else {
                        if (atlasClient.getInteractBean().getAudio() != null) {
                            boolean audioIsPlay = atlasClient.getInteractBean().getAudio().getString("status").equals("1");
                            String audioUrl = atlasClient.getInteractBean().getAudio().getString("src");
                            String audioTitle = atlasClient.getInteractBean().getAudio().getString("filename");
                            currentMediaId = atlasClient.getInteractBean().getAudio().getString("mediaid");
                            showInterOutInset(currentMediaId, 2, audioUrl, audioTitle);
                        }
                        if (atlasClient.getInteractBean().getVideo() != null) {

                            boolean videoIsPlay = atlasClient.getInteractBean().getVideo().getString("status").equals("1");
                            String videoUrl = atlasClient.getInteractBean().getVideo().getString("src");
                            String videoTitle = atlasClient.getInteractBean().getVideo().getString("filename");
                            currentMediaId = atlasClient.getInteractBean().getVideo().getString("mediaid");
                            showInterOutInset(currentMediaId, 1, videoUrl, videoTitle);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog has a single button, and confirming it calls exitRoom, so the teacher cannot stay
     * in a small-class room.
     */
    private void showUnsupported1v1Dialog() {
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(dialog.getBundle("暂不支持 1v1 老师端", "确定", false));
        dialog.setConfirmListener(new CommonDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                exitRoom();
            }
        });
        dialog.show(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cc_start_live_btn) {
            // The button always starts a fresh live (false), so onPublishStart and the startLive
            // callback both reset the documents.
            startLive(false);
        }
    }

    /**
     * "终止" (negative) unpublishes through stopLive; "继续" (positive) calls startLive(true), which
     * keeps the open documents.
     */
    private void showContinueLiveDialog() {
        if (continueLiveDialog == null) {
            continueLiveDialog = new CommonDialog();
            continueLiveDialog.setArguments(continueLiveDialog.getBundle("是否继续上场直播", "终止", "继续"));
            continueLiveDialog.setListener(new CommonDialog.DialogActionListener() {
                @Override
                public void onNegative() {
                    stopLive();
                }

                @Override
                public void onPositive() {
                    startLive(true);
                }
            });
        }
        continueLiveDialog.show(this);
    }


    private void setupLocalStream() {
        // A new view replaces any earlier local stream view. The stream data is filled in only
        // when the interact bean exists, with the pusher user id and role 0.
        localVideoStream = new VideoStreamView();
        if (atlasClient.getInteractBean() != null) {
            SubscribeRemoteStream remoteStream = new SubscribeRemoteStream();
            remoteStream.setUserName(atlasClient.getInteractBean().getUserName());
            remoteStream.setUserId(atlasClient.getUserIdInPusher());
            remoteStream.setAllowAudio(atlasClient.getInteractBean().getUserSetting().isAllowAudio());
            remoteStream.setAllowVideo(atlasClient.getInteractBean().getUserSetting().isAllowVideo());
            remoteStream.setLock(atlasClient.getInteractBean().isLock());
            remoteStream.setUserRole(0);
            localVideoStream.setStream(remoteStream);
        }
        // 默认开启预览推流摄像头，摄像头权限设置
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SaasTeacherRoomPermissions.startPreviewWithPermission(SaasTeacherRoomActivity.this);
            }
        }, 1000);
    }

    /**
     * 动态申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The helper acts only on its own request code 2 when every permission is granted; other
        // results are left to super.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SaasTeacherRoomPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void startPreview() {
        // Orientation is true only when sClassDirection is 0. The resolution comes from the saved
        // TEACHER_RESOLUTION value, falling back to the client's default. The preview surface,
        // join time, name and id are taken from the local stream, which is then added to the top
        // video row. Any exception is printed and its message shown as a toast.
        try {
            atlasClient.setAppOrientation(sClassDirection == 0);
            atlasClient.setResolution(SPUtil.getIntsance().getInt(TEACHER_RESOLUTION, atlasClient.getDefaultResolution()));
            SurfaceView surfaceView = atlasClient.startPreview(this, 1);
            localVideoStream.setSurfaceViewList(surfaceView);
            localVideoStream.setJoinTime(atlasClient.getUserJoinTime(localVideoStream.getStream().getUserId()));
            localVideoStream.setUserName(localVideoStream.getStream().getUserName());
            localVideoStream.setUserId(localVideoStream.getStream().getUserId());
            localVideoStream.setRole(0);
            topVideoView.addVideoView(localVideoStream);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToast(e.getMessage());
        }
    }

    protected void stopLive() {
        // Loading is dismissed on both paths; only success restores the start button and disables
        // stop-live in a big class, while failure only logs.
        showLoading();
        atlasClient.unpublish(new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                dismissLoading();
                startLiveButton.setVisibility(View.VISIBLE);
                if (classType == CLASS_TYPE_BIG) {
                    menuView.setStopLiveEnable(false);
                }
                ToastHelper.showToast("已结束直播");
                Tools.loge(TAG, "unpublish ：success");
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                dismissLoading();
                Tools.loge(TAG, "errCode：" + errCode + "， errMsg：" + errMsg);
            }
        });
    }

    @Override
    protected void onInteractEvent(MyEBEvent event) {
        // The base handler runs first, then the teacher-specific codes; unlisted codes do nothing
        // here.
        super.onInteractEvent(event);
        switch (event.what) {
            // 新增远程流
            case 4114:
                // A role-0 stream is recorded as the teacher stream before it is added to the top
                // view; any exception, including a null or wrongly typed event.obj, is printed and
                // skipped.
                try {
                    SubscribeRemoteStream remoteStream = (SubscribeRemoteStream) event.obj;
                    if (remoteStream != null && remoteStream.getUserRole() == 0) {
                        teacherStreamId = remoteStream.getStreamId();
                    }
                    Tools.log("ADDVIDEOVIEW", "1.onInteractEvent:" + remoteStream.getUserId() + ":" + remoteStream.getUserName() + ":" + remoteStream.getUserRole() + ":" + remoteStream.getStreamId());
                    topVideoView.addRemoteStream(remoteStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4115:
                //订阅成功，显示视频画面
                try {
                    // The stream is shown in the top view if that view knows its id, and added to
                    // the tile view if the tile view has subscribed it. The tile list is then
                    // searched for a view whose remote stream has the same id, and that view's
                    // stream is added again; with no match, the case ends.
                    SubscribeRemoteStream remoteStream = (SubscribeRemoteStream) event.obj;
                    String streamId = remoteStream.getRemoteStream().getStreamId();
                    if (topVideoView.getStreamMap().containsKey(streamId)) {
                        topVideoView.showStream(remoteStream, true);
                    }
                    if (tileVideoView.getSubscribedStreams().containsKey(streamId)) {
                        tileVideoView.addStreamAtRatio(remoteStream, 2, 0, 0, 0, 0);
                    }
                    VideoStreamView videoStreamView = null;
                    for (VideoStreamView view : tileVideoView.getVideoList()) {
                        if (view.getStream().getRemoteStream() == null)
                            continue;
                        if (streamId.equals(view.getStream().getRemoteStream().getStreamId())) {
                            videoStreamView = view;
                            break;
                        }
                    }
                    if (videoStreamView == null) {
                        break;
                    }
                    tileVideoView.addStreamAtRatio(videoStreamView.getStream(), 2, 0, 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4116:
                // Codes 4116 and 4135 both go to onStreamError, only with different messages.
                onStreamError("流发生错误");
                break;
            case 4135:
                onStreamError("老师流异常remove");
                break;
            case 4162:
                Tools.logw(TAG, "学生翻页了");
                break;
            case 4151:
                // event.obj2 supplies the name placed in front of the device-unavailable message.
                ToastHelper.showToast(event.obj2 + " 连麦设备不可用，上麦失败");
                break;
            case 4099:
                // Only a big class with its menu created refreshes the speak state.
                if (classType == CLASS_TYPE_BIG) {
                    if (menuView == null)
                        break;
                    menuView.refreshSpeakState();
                }
                break;
            case 4194:
                Tools.log(TAG, "INTERACT_EVENT_WHAT_SWITCH_SPEAK_ON: ");
                // The preview is restarted through the helper, so the permissions are checked
                // again before startPreview.
                SaasTeacherRoomPermissions.startPreviewWithPermission(this);
                break;
            case 4195:
                Tools.log(TAG, "INTERACT_EVENT_WHAT_SWITCH_SPEAK_OFF: ");
                // Only the local view is removed; the preview comes back on 4194 or 4200.
                topVideoView.removeVideoView(localVideoStream);
                break;
            //上麦按钮状态改变事件
            case 4148:
                // event.obj carries the user id and event.obj2 the Boolean hand-up flag.
                String userId = (String) (event.obj);
                // Only this user's own hand-up flag is stored. Other users' changes are
                // ignored.
                if (userId.equals(atlasClient.getUserIdInPusher())) {
                    isHandUp = (Boolean) (event.obj2);
                }
                break;
            // 网络状态变化
            case 4469:
                // Receive quality, round-trip time and packet loss are passed to the menu for the
                // current class type; a null quality, or a menu not yet created, is skipped.
                CCStreamQuality streamQuality = (CCStreamQuality) (event.obj2);
                if (streamQuality != null) {
                    if (classType == CLASS_TYPE_SMALL) {
                        if (leftMenuView != null) {
                            leftMenuView.updateNetworkStatus(streamQuality.getRxQuality(), streamQuality.getRtt(), streamQuality.getPktLostRate());
                        }
                    } else if (classType == CLASS_TYPE_BIG) {
                        if (menuView != null) {
                            menuView.updateNetworkStatus(streamQuality.getRxQuality(), streamQuality.getRtt(), streamQuality.getPktLostRate());
                        }
                    }

                }
                break;
            case 4197:
                // The loading shown here stays until 4198 or 4201 dismisses it, while the local
                // view is removed and the class's menu is reset.
                showLoading();
                topVideoView.removeVideoView(localVideoStream);
                if (classType == CLASS_TYPE_SMALL) {
                    leftMenuView.reset();
                } else if (classType == CLASS_TYPE_BIG) {
                    menuView.reset();
                }
                break;
            case 4198:
            case 4201:
                dismissLoading();
                break;
            case 4200:
                // Restarts preview through the permission helper, as 4194 does.
                SaasTeacherRoomPermissions.startPreviewWithPermission(this);
                break;
        }
    }

    // 推流开始
    @Override
    protected void onPublishStart() {
        // 更新menu状态
        if (classType == CLASS_TYPE_BIG) {
            // In a big class, the menu switches to publishing and the doc list is refreshed unless
            // the live was continued; a small class only updates its left menu.
            if (menuView != null)
                menuView.onPublishStarted();
            if (docMenuView != null && !isLiveContinued)
                docMenuView.refreshDocs();
        } else if (classType == CLASS_TYPE_SMALL) {
            if (leftMenuView != null)
                leftMenuView.onPublishStarted();
        }
        // Documents are reset on a publish start, except in a continued live session.
        if (!isLiveContinued)
            docView.removeAllDocViews();
        // startClass runs for both fresh and continued lives, after any reset.
        docView.startClass();
    }


    // 推流结束
    @Override
    protected void onPublishStop() {
        // 更新menu状态
        if (classType == CLASS_TYPE_BIG) {
            // Only the menu matching the class type is switched back to stopped.
            if (menuView != null) menuView.onPublishStopped();
        } else if (classType == CLASS_TYPE_SMALL) {
            if (leftMenuView != null) leftMenuView.onPublishStopped();
        }
        // Only a small class stops the document class here.
        if (classType == CLASS_TYPE_SMALL && docView != null) docView.stopClass(false);
    }

    private void startLive(final boolean isContinue) {
        // Stored before the request so that onPublishStart, triggered by the later publish, sees
        // this start's mode.
        isLiveContinued = isContinue;
        showLoading();
        atlasClient.startLive(1, new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // 隐藏loading
                dismissLoading();
                // On success, a fresh live refreshes the doc list and clears the documents, while
                // a continued one keeps both. The start button is hidden, stop-live is enabled in
                // a big class, and publish runs automatically. On failure, the server message is
                // toasted and the button stays.
                if (classType == CLASS_TYPE_BIG) {
                    if (!isContinue && docMenuView != null) {
                        docMenuView.refreshDocs();
                    }
                    if (menuView != null) {
                        menuView.setStatusBar(true);
                    }
                }
                // 如果不是继续直播，重置文档
                if (!isContinue) {
                    docView.removeAllDocViews();
                }
                startLiveButton.setVisibility(View.GONE);
                linkStatus = 3;
                if (classType == CLASS_TYPE_BIG) {
                    menuView.setStopLiveEnable(true);
                }
                // 自动上麦
                publish();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                dismissLoading();
                ToastHelper.showToast(errMsg);
            }
        });
    }

    /**
     * Synchronized on the activity, so overlapping calls enter one at a time. Loading stays up
     * until the callback, and a failure toasts the message.
     */
    private synchronized void publish() {
        showLoading();
        atlasClient.publish(new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Tools.log(TAG, "thread:" + Thread.currentThread() + ", onSuccess: [ " + atlasClient.getLocalStreamId() + " ]");
                dismissLoading();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                dismissLoading();
                ToastHelper.showToast(errMsg);
            }
        });
    }

    @Override
    protected void hideDialogs() {
        // 隐藏房间内的dialogs
        dismissRoomDialogs(new CommonDialog[]{continueLiveDialog});
        super.hideDialogs();
    }

    @Override
    protected void onLeaveRequest() {
        // Leave requests go through the same live-aware exit dialogs as the back key.
        onBackPressed();
    }

    @Override
    protected void onEndLiveRequested() {
        // Created once and reused. Confirming stops the live through stopLive; declining does
        // nothing and the live goes on.
        if (stopLiveDialog == null) {
            stopLiveDialog = new CommonDialog();
            stopLiveDialog.setArguments(stopLiveDialog.getBundle("是否结束直播？"));
            stopLiveDialog.setListener(new CommonDialog.DialogActionListener() {
                @Override
                public void onPositive() {
                    stopLive();
                }

                @Override
                public void onNegative() {
                }
            });
        }
        stopLiveDialog.show(this);
    }

    @Override
    protected void onBackgroundStop() {
        Tools.loge(TAG, "======clickHomeKey===");
        // Only local publishing is stopped, so the room stays live. Leaving happens only after
        // success, and a failure keeps the teacher in the room with the error shown.
        atlasClient.unLocalPublish(new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                leaveRoom();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                ToastHelper.showToast(errMsg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // During a live, "仅退出教室" keeps the live running through onBackgroundStop, and "退出并结束直播"
        // unpublishes and leaves through exitRoom. Otherwise the base exit dialog is shown.
        // super.onBackPressed is not called, so the key alone never closes the activity.
        if (atlasClient.isRoomLive()) {
            if (exitRoomDialog == null) {
                exitRoomDialog = new CommonDialog();
                exitRoomDialog.setArguments(exitRoomDialog
                        .getBundle("正在直播中，是否退出教室？", "仅退出教室", "退出并结束直播",
                                true, 2));
                exitRoomDialog.setListener(new CommonDialog.DialogActionListener() {
                    @Override
                    public void onPositive() {
                        exitRoom();
                    }

                    @Override
                    public void onNegative() {
                        // 仅退出教室
                        onBackgroundStop();
                    }
                });
            }
            exitRoomDialog.show(this);
        } else {
            showExitDialog("是否退出教室？");
        }
    }

    protected void leaveRoom() {
        // Both outcomes dismiss loading; only success hides the room dialogs, and a failure toasts
        // the message.
        atlasClient.leave(new CCAtlasCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Tools.log(TAG, "leave room onSuccess:");
                dismissLoading();
                hideDialogs();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                Tools.log(TAG, "leave room  onFailure ,errCode:" + errCode + ",errMsg:" + errMsg);
                dismissLoading();
                ToastHelper.showToast(errMsg);
            }
        });
    }

    /**
     * 退出教室, 若直播则先结束直播
     */
    @Override
    protected void exitRoom() {
        // The flag below is written at once, without waiting for the unpublish or leave callbacks.
        // A failed unpublish is logged and toasted, and the room is still left.
        showLoading();
        if (atlasClient.isRoomLive()) {
            atlasClient.unpublish(new CCAtlasCallBack<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    leaveRoom();
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    Tools.log(TAG, "errCode:" + errCode + ", errMsg:" + errMsg);
                    ToastHelper.showToast(errMsg);
                    leaveRoom();
                }
            });
        } else {
            leaveRoom();
        }
        SPUtil.getIntsance().put("setTeacherPermission", false);
    }


    @Override
    protected void onDocReady() {
        // Once documents are ready, the resource library opens automatically.
        showDocLib();
    }

    private void showDocLib() {
        Tools.logd(TAG, "open resource lib");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Three cases: an existing fragment not yet added is added and shown; an added one is only
        // shown; with none, one is created, given the listener, added and shown in fl_doc_lib.
        if (docLibFragment != null) {
            if (!docLibFragment.isAdded()) {
                transaction.add(R.id.fl_doc_lib, docLibFragment).show(docLibFragment).commit();
            } else {
                transaction.show(docLibFragment).commit();
            }
        } else {
            docLibFragment = new DocLibFragment();
            docLibFragment.setListener(docLibListener);
            transaction.add(R.id.fl_doc_lib, docLibFragment).show(docLibFragment).commit();
        }
    }


    private void hideDocLib() {
        // With no fragment yet there is nothing to hide, and the transaction is left uncommitted.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (docLibFragment != null)
            transaction.hide(docLibFragment).commit();
    }


    private void releaseDocLib() {
        if (docLibFragment != null)
            docLibFragment = null;
    }


    private boolean canOpenDoc(String docId) {
        // Only a big class checks anything; every other class type returns false, so the document
        // opens. Example: with 5 documents open and a new id, the limit dialog appears and true is
        // returned. With 4 open, false is returned and the caller opens the document.
        if (classType == CLASS_TYPE_BIG) {
            DocListBean docListBean = docMenuView.findDoc(docId);
            if (docListBean != null) { // 文档已经打开，切换到此页
                Tools.log(TAG, "doc  is exist： " + docId);
                docMenuView.switchToDoc(docListBean);
                return true;
            } else { // 没打开的话，判断有没有达到5个文档
                if (docMenuView.getDocListCount() >= 5) {
                    Tools.log(TAG, "doc num is： " + docMenuView.getDocListCount());
                    CommonDialog dialog = new CommonDialog();
                    dialog.setArguments(
                            dialog.getBundle(getString(R.string.cc_doc_max_count_hint), "确定", false));
                    dialog.show(this);
                    return true;
                }
            }
        }
        return false;
    }
}
