/*
 * Binds VideoStreamView items to RecyclerView tiles: each tile hosts the item's SurfaceView inside
 * its videoRoot FrameLayout and sets overlay views (name, mic, teacher, lock, cup, hand-up,
 * bandwidth, picture-in-picture tip) from the stream's state and CCAtlasClient room settings. A
 * full bind goes through bindView, while partial refreshes arrive as integer payload codes in
 * bindPayload, each code updating one group of overlays. surfaceFrames and frameSurfaces record
 * which frame holds which surface, so a surface can move between tiles without being added to two
 * parents. Tile sizes come from videoWidth and videoHeight, computed by updateLayoutSize from
 * roomType and display size and split by layoutItemSize according to el.size(). Listeners set
 * through the setters are read when a click happens, inside handlers installed anew on every bind.
 */
package com.bokecc.room.drag.view.video.stream;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.common.utils.DensityUtil;
import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastUtil;
import com.bokecc.room.drag.listener.OnViewClickListener;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.base.BaseVideoView;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.util.LogUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the sizing state shared by all tiles: mType and sClassDirection pick the sizing branch,
 * roomType picks the aspect ratio, and videoWidth and videoHeight hold the canvas size in pixels
 * from which grid cells are cut.
 */
public class StreamVideoAdapter
        extends BaseVideoView {

    private static final String TAG = "StreamVideoAdapter";
    /**
     * 点击监听
     */
    private OnItemClickListener itemClickListener;
    /**
     * 视频打开/关闭操作
     */
    private OnStreamOperateListener operateListener;
    /**
     * 进度条的长按监听
     */
    private OnItemLongClickListener longClickListener;

    /**
     * Value 4 selects the grid-canvas mode in bindView and createStreamViewHolder, where the
     * surface fills its tile; any other value gives fixed 80dp thumbnails.
     */
    private int mType;

    /**
     * 0 fits a 16:9 canvas to the real height minus 47dp and 20dp; 1 and 2 leave room for a side
     * window and use 16:9 and 4:3; payload 11 also reads it in full mode.
     */
    private int roomType;

    private Context context;

    /**
     * Recomputed by updateLayoutSize, by a type-4 bind after setFull, and by payload 11;
     * layoutItemSize divides it by 1 to 4 depending on the item count.
     */
    private int videoWidth;

    private int videoHeight;

    /**
     * Last frame this adapter placed each surface in; frameSurfaces is the reverse. Both are
     * written together in bindView so a rebound tile can pull a surface out of its previous frame
     * before adding it, because addView refuses a view that already has a parent.
     */
    private ConcurrentHashMap<SurfaceView, FrameLayout> surfaceFrames = new ConcurrentHashMap<>();
    private ConcurrentHashMap<FrameLayout, SurfaceView> frameSurfaces = new ConcurrentHashMap<>();
    private ConcurrentHashMap<SurfaceView, FrameLayout> pendingSurfaceFrames = new ConcurrentHashMap<>();
    private ConcurrentHashMap<FrameLayout, SurfaceView> pendingFrameSurfaces = new ConcurrentHashMap<>();

    /**
     * Set only by setFull and not reset in this class, so once it is true every later type-4 bind
     * recomputes the canvas and resizes the item view.
     */
    private boolean needsRelayout = false;
    private boolean isFull = false;

    /**
     * Copied from the constructor's config; 0 makes thumbnails 80dp wide with wrapped height, any
     * other value 80dp high with wrapped width, and 1 also fixes the item size in
     * createStreamViewHolder.
     */
    private int sClassDirection = 0;//横屏 竖屏处理
    /**
     * The holder returned here is later cast back to StreamViewHolder in both bind paths, so every
     * holder must come from createStreamViewHolder.
     */
    @Override
    public OnHideListener createViewHolder(View view, int viewType) {
        return createStreamViewHolder(view, viewType);
    }

    @Override
    public void bindView(OnHideListener holder, int position) {
            // A holder of any other OnHideListener subtype fails this cast with
            // ClassCastException.
            bindView((StreamViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Plain binds always redo the whole tile, including surface placement and click listeners.
        bindView((StreamViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView sends an empty payload list for a full rebind, which bindPayload turns into
        // bindView.
        bindPayload((StreamViewHolder) holder, position, payloads);
    }

    public int getType() {
        return mType;
    }

    /**
     * updateLayoutSize runs here so the canvas size exists before the first holder is created; for
     * roomType 0 that casts mContext to Activity, so a non-Activity context fails at construction.
     */
    public StreamVideoAdapter(Context context, int config, int roomType) {
        super(context);
        this.roomType = roomType;
        this.sClassDirection = config;
        this.context = context;
        // Fills videoWidth and videoHeight; layoutItemSize and createStreamViewHolder read them
        // afterwards.
        updateLayoutSize(roomType);
    }

    /**
     * Only records the mode; the sizes change at the next bindView with mType 4. Full mode takes
     * the getWidth value and derives a 16:9 height, e.g. width 1080 gives height 1080*9/16 = 607.
     */
    public void setFull(boolean full) {
        isFull = full;
        needsRelayout = true;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * Full bind of one tile: places the surface, sizes it, sets every overlay from the stream,
     * then installs fresh click handlers. The whole body sits in one try block, so any exception
     * stops the bind at that step and only prints its stack trace, leaving the rest of the tile as
     * the recycled holder had it.
     */
    public void bindView(final StreamViewHolder holder, final int position) {
        try {
            LogUtil.e(TAG, "StreamVideoAdapter position开始跟新：" + position);
            // An out-of-range position throws here and the tile is left untouched.
            final VideoStreamView videoStreamView = el.get(position);
            SurfaceView surfaceView = videoStreamView.getSurfaceViewList();
            // When no surface exists yet, the stream's renderer is taken instead; while it has
            // none either, this bind attaches nothing and a later bind places the surface.
            if (surfaceView == null) {
                surfaceView = videoStreamView.getRenderer();
            }

            boolean isHaveVideo = videoStreamView.getHaveVideo();

            // pipLayout is the tip shown over tiles with no video of their own.
            if (isHaveVideo) {
                holder.pipLayout.setVisibility(View.GONE);
            } else {
                holder.pipLayout.setVisibility(View.VISIBLE);
            }

            FrameLayout.LayoutParams params = null;
            // In grid mode the surface fills the tile; the tile's own size comes from
            // layoutItemSize, but only when a relayout is pending.
            if (mType == 4) {
                if (needsRelayout) {
                    if (isFull) {
                        videoWidth = DensityUtil.getWidth(context);
                        videoHeight = videoWidth * 9 / 16;
                    } else {
                        // Leaving full mode returns to the roomType-based size.
                        updateLayoutSize(roomType);
                    }
                    // Resizes holder.itemView, whereas payload 11 resizes holder.videoLayout.
                    layoutItemSize(holder.itemView, position);
                }
                holder.usernameText.setVisibility(View.VISIBLE);
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                holder.usernameText.setVisibility(View.VISIBLE);
                // With direction 0 the surface is 80dp wide and its height follows its content;
                // otherwise it is 80dp high.
                if (sClassDirection == 0) {
                    params = new FrameLayout.LayoutParams(DensityUtil.dp2px(mContext, 80), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(mContext, 80));
                }
            }
            // The surface is centered inside videoRoot in both branches.
            params.gravity = Gravity.CENTER;
            // With no video, a surface that some other, untracked parent (a window on the
            // document, the picture-in-picture box) still holds stays there; this tile shows none.
            if (surfaceView != null && !isHaveVideo && surfaceView.getParent() != null
                    && surfaceView.getParent() != surfaceFrames.get(surfaceView)) {
                holder.videoRoot.removeAllViews();
                surfaceView = null;
            }
            // The order of detaching matters: first from the frame this adapter last used, then
            // the frame's previous surface, then any other parent, so addView below never meets a
            // surface that still has a parent.
            if (surfaceView != null) {
                surfaceView.setLayoutParams(params);

                // Pulls the surface out of the tile it was last placed in, e.g. when this item
                // moved to another position or holder.
                if (surfaceFrames.get(surfaceView) != null) {
                    surfaceFrames.get(surfaceView).removeView(surfaceView);
                }
                // A recycled holder's frame may still show another item's surface; it is removed
                // so two surfaces never share one tile.
                if (frameSurfaces.get(holder.videoRoot) != null) {
                    holder.videoRoot.removeView(frameSurfaces.get(holder.videoRoot));
                }
                ViewGroup viewGroup = (ViewGroup) surfaceView.getParent();
                // An untracked parent is removed only when the stream has video; with no video,
                // such a surface was left where it is above.
                if (viewGroup != null && isHaveVideo) {
                    viewGroup.removeView(surfaceView);
                }
                // Applied before addView, since the flag only takes effect before the surface is
                // attached to a window.
                surfaceView.setZOrderMediaOverlay(false);
                // Clears any leftover children such as a surface that was never recorded in the
                // maps.
                holder.videoRoot.removeAllViews();
                // The int argument is the child index, not a size; MATCH_PARENT is -1, which
                // appends, and the size comes from the params set above.
                holder.videoRoot.addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT);
                // A surface hidden elsewhere is shown again once it sits in this tile.
                if (surfaceView.getVisibility() == View.GONE) {
                    surfaceView.setVisibility(View.VISIBLE);
                }
                // Both maps are updated together so either lookup finds the pairing on the next
                // bind.
                surfaceFrames.put(surfaceView, holder.videoRoot);
                frameSurfaces.put(holder.videoRoot, surfaceView);
            }
            // With no stream, the name, icons and cup keep whatever the recycled holder showed
            // before.
            if (videoStreamView.getStream() != null) {
                holder.usernameText.setText(videoStreamView.getStream().getUserName());
                // The mic icon ends up shown only for a muted stream, with the closed-mic image.
                holder.micIcon.setVisibility(View.VISIBLE);
                if (videoStreamView.getStream().isAllowAudio()) {
                    holder.micIcon.setVisibility(View.GONE);
                    holder.micIcon.setImageResource(R.mipmap.mic_open_icon);
                } else {
                    holder.micIcon.setVisibility(View.VISIBLE);
                    holder.micIcon.setImageResource(R.mipmap.mic_close_icon);
                }

                if (videoStreamView.getStream().getRemoteStream() != null && videoStreamView.getStream().getRemoteStream().getStreamId().contains("-10-"))
                    holder.micIcon.setVisibility(View.GONE); //共享桌面不需要显示麦克风按钮

                if (videoStreamView.getStream().isSetupTeacher()) {
                    holder.teacherIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.teacherIcon.setVisibility(View.GONE);
                }
                // Lock icons apply only in lianmai mode 3; in every other mode both the normal and
                // the single-item lock icon are hidden.
                if (CCAtlasClient.getInstance().getInteractBean().getLianmaiMode() == 3) {
                    if (videoStreamView.getStream().isLock()) {
                        holder.lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.lockIcon.setVisibility(View.GONE);
                    holder.oneItemLockIcon.setVisibility(View.GONE);
                }

                //如果用户没有开启视频
                if (videoStreamView.getStream().getUserRole() != 0 && videoStreamView.getStream().getUserRole() != 4 && CCAtlasClient.getInstance().getMediaMode() == 0) {
                    //自己的屏幕共享，不显示关闭视频按钮
                    if (videoStreamView.getStream().getUserId().equals("isScreen")) {
                        // The "isScreen" user gets no closed-video overlay, so its name stays in
                        // usernameText.
                        holder.otherLayout.setVisibility(View.GONE);
                        holder.videoIcon.setVisibility(View.GONE);
                        holder.usernameText.setVisibility(View.VISIBLE);
                    } else {
                        // For these roles under media mode 0 the name moves from usernameText to
                        // closeVideoNameText on the closed-video overlay.
                        holder.otherLayout.setVisibility(View.VISIBLE);
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        holder.usernameText.setVisibility(View.GONE);
                        holder.closeVideoNameText.setText(videoStreamView.getStream().getUserName());
                    }
                } else if (!videoStreamView.getStream().isAllowVideo()) {
                    holder.otherLayout.setVisibility(View.VISIBLE);
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    if (videoStreamView.getShowPipTip()) {
                        holder.usernameText.setVisibility(View.VISIBLE);
                    } else {
                        holder.usernameText.setVisibility(View.GONE);
                    }
                    holder.closeVideoNameText.setText(videoStreamView.getStream().getUserName());
                } else {
                    // Video is allowed, so the overlay starts hidden; the remote stream's own
                    // track state can still turn it back on below.
                    holder.otherLayout.setVisibility(View.GONE);
                    holder.videoIcon.setVisibility(View.GONE);
                    holder.usernameText.setVisibility(View.VISIBLE);
                    if (videoStreamView.getStream().getRemoteStream() != null) {
                        videoStreamView.getStream().getRemoteStream().hasAudio();
                        // A remote stream without a video track shows the closed-video overlay
                        // even though video is allowed; with no remote stream the overlay stays
                        // hidden.
                        boolean hasVideo = videoStreamView.getStream().getRemoteStream().hasVideo();
                        if (!hasVideo) {
                            holder.otherLayout.setVisibility(View.VISIBLE);
                            holder.videoIcon.setVisibility(View.VISIBLE);
                            holder.usernameText.setVisibility(View.GONE);
                            holder.closeVideoNameText.setText(videoStreamView.getStream().getUserName());
                        }
                    }

                }
                // Cup count is asked for twice; the layout appears only for a count above zero,
                // e.g. 3 shows "x 3".
                if (CCAtlasClient.getInstance().getCupNum(videoStreamView.getStream().getUserId()) > 0) {
                    holder.cupLayout.setVisibility(View.VISIBLE);
                    holder.cupNumText.setText("x " + CCAtlasClient.getInstance().getCupNum(videoStreamView.getStream().getUserId()));
                } else {
                    holder.cupLayout.setVisibility(View.GONE);
                }
            }


            // Each handler captures position as of this bind, so a click reports that value until
            // the tile is bound again; the listener field is read at click time, so a listener set
            // later still fires.
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            // The operate listener receives the bound item itself as well as its position.
            holder.audioCutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operateListener != null) {
                        operateListener.onOperate(videoStreamView, position);
                    }
                }
            });
            holder.progressButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(position);
                    }
                    // Returning true consumes the long press even when no listener is set.
                    return true;
                }
            });
            holder.videoRoot.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Only users whose own role is 0 can send this event; the class must also be
                    // live, otherwise a toast explains and nothing is sent.
                    if (CCAtlasClient.getInstance().getRole() != 0) {
                        return;
                    }
                        if (!CCAtlasClient.getInstance().isRoomLive()) {
                            ToastUtil.showToast(mContext.getResources().getString(R.string.cc_class_start_tip));
                            return;
                        }
                        try {
                            String userId = "";
                            String streamId = "";
                            // An item with role 0 takes its stream id from the interact bean; any
                            // other item takes it from its remote stream, and a null stream or
                            // remote stream throws into the empty catch below, so nothing is sent.
                            if (videoStreamView.getRole() == 0) {
                                userId = videoStreamView.getUserId();
                                streamId = CCAtlasClient.getInstance().getInteractBean().getZegoStreamId();
                            } else {
                                userId = videoStreamView.getUserId();
                                streamId = videoStreamView.getStream().getRemoteStream().getStreamId();
                            }
                            // The code 1 and both callbacks are empty, so success and failure
                            // leave the tile unchanged.
                            CCAtlasClient.getInstance().DomSynEvent(userId, streamId, 1, new CCAtlasCallBack<String>() {
                                @Override
                                public void onSuccess(String s) {

                                }

                                @Override
                                public void onFailure(int code, String reason) {
                                }
                            });
                        } catch (Exception e) {

                        }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies each payload code in list order, each refreshing one overlay group without touching
     * surface placement (except 10 and 11). Every payload is cast to int, so a non-Integer payload
     * throws and the outer catch skips the remaining codes. Code 2 does nothing, and a code
     * outside 0 to 11 triggers a full bindView.
     */
    public void bindPayload(StreamViewHolder holder, final int position, List<Object> payloads) {
        try {
            if (payloads == null || payloads.isEmpty()) {
                bindView(holder, position);
            } else {
                VideoStreamView videoGridView = el.get(position);
                for (int i = 0; i < payloads.size(); i++) {
                    // Code 0 repeats the mic rule of bindView: icon shown only when audio is
                    // muted.
                    if ((int) payloads.get(i) == 0) {
                        if (videoGridView.getStream().isAllowAudio()) {
                            holder.micIcon.setVisibility(View.GONE);
                            holder.micIcon.setImageResource(R.mipmap.mic_open_icon);
                        } else {
                            holder.micIcon.setVisibility(View.VISIBLE);
                            holder.micIcon.setImageResource(R.mipmap.mic_close_icon);
                        }
                    } else if ((int) payloads.get(i) == 1) {
                        //切换video;
                        //如果用户没有开启视频
                        if (videoGridView.getStream().getUserRole() != 0 && videoGridView.getStream().getUserRole() != 4 && CCAtlasClient.getInstance().getMediaMode() == 0) {
                            //自己的屏幕共享，不显示关闭视频图标
                            if (videoGridView.getStream().getUserId().equals("isScreen")) {
                                holder.otherLayout.setVisibility(View.GONE);
                                holder.videoIcon.setVisibility(View.GONE);
                                holder.usernameText.setVisibility(View.VISIBLE);
                            } else {
                                holder.otherLayout.setVisibility(View.VISIBLE);
                                holder.videoIcon.setVisibility(View.VISIBLE);
                                holder.usernameText.setVisibility(View.GONE);
                                holder.closeVideoNameText.setText(videoGridView.getUserName());
                            }
                        } else if (!videoGridView.getStream().isAllowVideo()) {
                            holder.otherLayout.setVisibility(View.VISIBLE);
                            holder.videoIcon.setVisibility(View.VISIBLE);
                            holder.usernameText.setVisibility(View.GONE);
                            holder.closeVideoNameText.setText(videoGridView.getUserName());
                        } else {
                            holder.otherLayout.setVisibility(View.GONE);
                            holder.videoIcon.setVisibility(View.GONE);
                            holder.usernameText.setVisibility(View.VISIBLE);
                            if (videoGridView.getStream().getRemoteStream() != null) {
                                boolean hasAudio = videoGridView.getStream().getRemoteStream().hasAudio();
                                if (!hasAudio) {
                                    // Only visibility changes here; the mic image stays as last
                                    // set by code 0 or bindView.
                                    holder.micIcon.setVisibility(View.VISIBLE);
                                }
                                boolean hasVideo = videoGridView.getStream().getRemoteStream().hasVideo();
                                if (!hasVideo) {
                                    holder.otherLayout.setVisibility(View.VISIBLE);
                                    holder.videoIcon.setVisibility(View.VISIBLE);
                                    holder.usernameText.setVisibility(View.GONE);
                                    holder.closeVideoNameText.setText(videoGridView.getUserName());
                                }
                            }
                        }
                        if (videoGridView.getStream() != null && videoGridView.getStream().getUserName().equals("共享桌面")) {
                            holder.micIcon.setVisibility(View.GONE); //共享桌面不需要显示麦克风按钮
                        }

                    } else if ((int) payloads.get(i) == 2) {
                        //video画面
                    } else if ((int) payloads.get(i) == 3) {
                        // Code 3 uses the same lianmai mode 3 lock rule as bindView.
                        if (CCAtlasClient.getInstance().getInteractBean().getLianmaiMode() == 3) {
                            if (videoGridView.getStream().isLock()) {
                                holder.lockIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.lockIcon.setVisibility(View.GONE);
                            }
                        } else {
                            holder.lockIcon.setVisibility(View.GONE);
                            holder.oneItemLockIcon.setVisibility(View.GONE);
                        }

                    } else if ((int) payloads.get(i) == 4) {
                        // Code 4 shows the teacher badge only for streams set up as teacher.
                        if (videoGridView.getStream().isSetupTeacher()) {
                            holder.teacherIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.teacherIcon.setVisibility(View.GONE);
                        }

                    } else if ((int) payloads.get(i) == 5) {
                        // Code 5 shows the problem layout for a black stream and writes bandwidth
                        // divided by 1000, with an up arrow for item type 0 and a down arrow for
                        // any other type.
                        if (videoGridView.getBlackStream()) {
                            holder.progressOtherLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.progressOtherLayout.setVisibility(View.GONE);
                        }
                        if (videoGridView.getType() == 0) {
                            holder.bandwidthText.setText("↑" + videoGridView.getBandwidth() / 1000 + "kb/s");
                        } else {
                            holder.bandwidthText.setText("↓" + videoGridView.getBandwidth() / 1000 + "kb/s");
                        }

                    } else if ((int) payloads.get(i) == 6) {
                        // Code 6 hides progressOtherLayout in both branches; only audioOtherLayout
                        // follows getAudio.
                        if (videoGridView.getAudio()) {
                            holder.audioOtherLayout.setVisibility(View.VISIBLE);
                            holder.progressOtherLayout.setVisibility(View.GONE);
                        } else {
                            holder.audioOtherLayout.setVisibility(View.GONE);
                            holder.progressOtherLayout.setVisibility(View.GONE);
                        }
                    } else if ((int) payloads.get(i) == 7) {
                        //奖杯
                        if (CCAtlasClient.getInstance().getCupNum(videoGridView.getStream().getUserId()) > 0) {
                            holder.cupLayout.setVisibility(View.VISIBLE);
                            holder.cupNumText.setText(" x " + CCAtlasClient.getInstance().getCupNum(videoGridView.getStream().getUserId()));
                        } else {
                            holder.cupLayout.setVisibility(View.GONE);
                        }
                    } else if ((int) payloads.get(i) == 8) {
                        // Code 8 toggles the raised-hand icon.
                        if (videoGridView.getShowHandUp()) {
                            holder.handUpIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.handUpIcon.setVisibility(View.GONE);
                        }
                    } else if ((int) payloads.get(i) == 9) {
                        // Code 9 shows videoIcon with the tip but leaves it as it was when the tip
                        // is hidden.
                        if (videoGridView.getShowPipTip()) {
                            holder.pipLayout.setVisibility(View.VISIBLE);
                            holder.videoIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.pipLayout.setVisibility(View.GONE);
                        }
                    } else if ((int) payloads.get(i) == 10) {
                        // Code 10 handles video appearing or disappearing. Neither branch updates
                        // surfaceFrames or frameSurfaces, so after this the maps can still name a
                        // frame the surface has left.
                        boolean isHaveVideo = videoGridView.getHaveVideo();
                        if (!isHaveVideo) {
                            if (videoGridView.getStream() != null) {
                                holder.usernameText.setText(videoGridView.getStream().getUserName());
                            }
                            holder.videoRoot.removeAllViews();
                        } else {
                            holder.pipLayout.setVisibility(View.GONE);
                            // Unlike bindView there is no fallback to getRenderer here; a null
                            // surface throws and the remaining codes are skipped.
                            SurfaceView surfaceView = videoGridView.getSurfaceViewList();
                            ViewGroup viewGroup = (ViewGroup) surfaceView.getParent();
                            if (viewGroup != null) {
                                viewGroup.removeView(surfaceView);
                            }
                            surfaceView.setZOrderMediaOverlay(false);
                            surfaceView.setVisibility(View.VISIBLE);
                            holder.videoRoot.removeAllViews();
                            // As in bindView, -1 is the child index and appends the surface.
                            holder.videoRoot.addView(surfaceView, FrameLayout.LayoutParams.MATCH_PARENT);
                        }
                        // Name visibility follows isAllowVideo first, then a set tip forces it
                        // visible again.
                        if (videoGridView.getStream() != null && videoGridView.getStream().isAllowVideo()) {
                            holder.usernameText.setVisibility(View.VISIBLE);
                        } else {
                            holder.usernameText.setVisibility(View.GONE);
                        }
                        if (videoGridView.getShowPipTip()) {
                            holder.usernameText.setVisibility(View.VISIBLE);
                            holder.pipLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.pipLayout.setVisibility(View.GONE);
                        }
                    } else if ((int) payloads.get(i) == 11) {
                        //设置宽高
                        if (videoGridView.getFull()) {
                            if (roomType == 1) {
                                videoHeight = DensityUtil.getHeight(context);
                                videoWidth = videoHeight * 16 / 9;
                            } else if (roomType == 2) {
                                videoHeight = DensityUtil.getHeight(context);
                                videoWidth = videoHeight * 4 / 3;
                            }
                        } else {
                            updateLayoutSize(roomType);
                        }
                        FrameLayout.LayoutParams params = null;
                        // One or two items get the whole or half canvas; more items take their
                        // grid cell from layoutItemSize.
                        if (el.size() == 1) {
                            params = new FrameLayout.LayoutParams(videoWidth, videoHeight);
                        } else if (el.size() == 2) {
                            params = new FrameLayout.LayoutParams(videoWidth / 2, videoHeight);
                        } else {
                            // For three or more items the cell size is written into videoLayout's
                            // current params and then copied into new FrameLayout params.
                            layoutItemSize(holder.videoLayout, position);
                            params = new FrameLayout.LayoutParams(holder.videoLayout.getLayoutParams());
                        }
                        holder.videoLayout.setLayoutParams(params);
                        // The same params instance is set on the tile and the surface, so both get
                        // the same size; a null surface throws here.
                        videoGridView.getSurfaceViewList().setLayoutParams(params);
                        // For item type 0 any outline clipping is removed from the surface after
                        // it is resized.
                        if (videoGridView.getType() == 0) {
                            resetSurfaceOutline(videoGridView.getSurfaceViewList());
                        }
                    } else {
                        bindView(holder, position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getLayoutId(int viewType) {
        // Every view type inflates the same item layout.
        return R.layout.cc_saas_little_item_video_layout2;
    }

    /**
     * 创建RecyclerView的ViewHolder
     *
     * @param view
     * @param viewType
     */
    public StreamViewHolder createStreamViewHolder(View view, int viewType) {
        // In grid mode layoutItemSize runs once per index on the same view, so the size left
        // behind is that of the last index, el.size() - 1; e.g. with 5 items index 4 gets a third
        // of the width and half the height. With no items the size is left as inflated.
        if (mType == 4) {
            for (int i = 0; i < el.size(); i++) {
                layoutItemSize(view, i);
            }
        } else {
            // With direction 1 and at most 7 items each tile is 47dp high and 16:9 wide, e.g. if
            // dp2px gives 141 the width is 141*16/9 = 250; above 7 the width becomes the
            // getRealHeight x value divided by 16, e.g. 2400 gives 150.
            if (sClassDirection == 1) {
                if (el.size() <= 7) {
                    view.getLayoutParams().width = DensityUtil.dp2px(mContext, 47) * 16 / 9;
                    view.getLayoutParams().height = DensityUtil.dp2px(mContext, 47);
                } else {
                    view.getLayoutParams().width = DensityUtil.getRealHeight((Activity) mContext).x / 16;//屏幕宽除以16
                    view.getLayoutParams().height = DensityUtil.dp2px(mContext, 47);//默认高度为47dp
                }
            }
        }

        // Other direction values and modes keep the inflated layout size.
        return new StreamViewHolder(view);
    }

    /**
     * Cuts a cell from the canvas by el.size(): one item is full size, two are halves, four are
     * half by half, three and five to nine are thirds, ten to sixteen are quarters. Some positions
     * get taller cells, e.g. with 5 items and videoHeight 900 position 1 gets 900 and the others
     * 450. A count of 0 or above 16 leaves the params unchanged.
     */
    private void layoutItemSize(View view, int position) {
        if (el.size() == 1) {
            view.getLayoutParams().width = videoWidth;
            view.getLayoutParams().height = videoHeight;
        } else if (el.size() == 2) {
            view.getLayoutParams().width = videoWidth / 2;
            view.getLayoutParams().height = videoHeight;
        } else if (el.size() == 3) {
            view.getLayoutParams().width = videoWidth / 3;
            view.getLayoutParams().height = videoHeight;
        } else if (el.size() == 4) {
            view.getLayoutParams().width = videoWidth / 2;
            view.getLayoutParams().height = videoHeight / 2;
        } else if (el.size() == 5) {
            view.getLayoutParams().width = videoWidth / 3;
            if (position == 1) {
                view.getLayoutParams().height = videoHeight;
            } else {
                view.getLayoutParams().height = videoHeight / 2;
            }
        } else if (el.size() == 6) {
            view.getLayoutParams().width = videoWidth / 3;
            view.getLayoutParams().height = videoHeight / 2;
        } else if (el.size() == 7) {
            view.getLayoutParams().width = videoWidth / 3;
            if (position == 1) {
                view.getLayoutParams().height = videoHeight;
            } else {
                view.getLayoutParams().height = videoHeight / 3;
            }
        } else if (el.size() == 8) {
            view.getLayoutParams().width = videoWidth / 3;
            if (position == 1 || position == 5) {
                view.getLayoutParams().height = videoHeight / 2;
            } else {
                view.getLayoutParams().height = videoHeight / 3;
            }
        } else if (el.size() == 9) {
            view.getLayoutParams().width = videoWidth / 3;
            view.getLayoutParams().height = videoHeight / 3;
        } else if (el.size() == 10) {
            view.getLayoutParams().width = videoWidth / 4;
            if (position == 1 || position == 2) {
                view.getLayoutParams().height = videoHeight;
            } else {
                view.getLayoutParams().height = videoHeight / 4;
            }

        } else if (el.size() == 11) {
            view.getLayoutParams().width = videoWidth / 4;
            if (position == 2) {
                view.getLayoutParams().height = videoHeight;
            } else {
                if (position == 1 || position == 6) {
                    view.getLayoutParams().height = videoHeight / 2;
                } else {
                    view.getLayoutParams().height = videoHeight / 4;
                }
            }
        } else if (el.size() == 12) {
            view.getLayoutParams().width = videoWidth / 4;
            if (position == 1 || position == 2) {
                view.getLayoutParams().height = videoHeight / 2;
            } else if (position == 6 || position == 7) {
                view.getLayoutParams().height = videoHeight / 2;
            } else {
                view.getLayoutParams().height = videoHeight / 4;
            }

        } else if (el.size() == 13) {
            view.getLayoutParams().width = videoWidth / 4;
            if (position == 1 || position == 6 || position == 10) {
                view.getLayoutParams().height = videoHeight / 3;
            } else if (position == 2 || position == 7) {
                view.getLayoutParams().height = videoHeight / 2;
            } else {
                view.getLayoutParams().height = videoHeight / 4;
            }

        } else if (el.size() == 14) {
            view.getLayoutParams().width = videoWidth / 4;
            if (position == 1 || position == 2) {
                view.getLayoutParams().height = videoHeight / 3;
            } else if (position == 6 || position == 7) {
                view.getLayoutParams().height = videoHeight / 3;
            } else if (position == 10 || position == 11) {
                view.getLayoutParams().height = videoHeight / 3;
            } else {
                view.getLayoutParams().height = videoHeight / 4;
            }

        } else if (el.size() == 15) {
            view.getLayoutParams().width = videoWidth / 4;
            if (position == 2 || position == 7) {
                view.getLayoutParams().height = videoHeight / 3;
            } else if (position == 11) {
                view.getLayoutParams().height = videoHeight / 3;
            } else {
                view.getLayoutParams().height = videoHeight / 4;
            }
        } else if (el.size() == 16) {
            view.getLayoutParams().width = videoWidth / 4;
            view.getLayoutParams().height = videoHeight / 4;
        }
    }

    /**
     * Stored for click time, so replacing the listener affects tiles already bound.
     */
    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOperateListener(OnStreamOperateListener onStreamOperateListener) {
        this.operateListener = onStreamOperateListener;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Looks up every child view once by id; an id absent from the inflated layout leaves its field
     * null, and the first bind that touches it throws and is caught in the bind method.
     */
    protected class StreamViewHolder extends OnHideListener {
        RelativeLayout videoLayout;

        FrameLayout videoRoot;
        //讨论组item的最上面一行
        RelativeLayout topLayout;
        //奖杯layout
        LinearLayout cupLayout;
        //奖杯个数text
        TextView cupNumText;
        //手举图标
        ImageView handUpIcon;
        //讨论组item视频连麦操作layout
        RelativeLayout operLayout;
        //用户名称text
        TextView usernameText;
        //麦克风图标
        ImageView micIcon;
        //讨论组视频按钮图标
        ImageView videoIcon;
        //视频连麦画笔按钮图标
        ImageView drawIcon;
        //讨论组设置老师按钮图标
        ImageView teacherIcon;
        //锁定画笔按钮图标
        ImageView lockIcon;
        //讨论组视频关闭Layout
        RelativeLayout otherLayout;
        //视频关闭时的用户名称
        TextView closeVideoNameText;
        //讨论组当只有一路视频时
        LinearLayout oneItemLayout;
        //讨论组当只有一路视频的用户名称text
        TextView oneItemNameText;
        //带宽
        TextView bandwidthText;
        //讨论组当只有一路视频的麦克风图标
        ImageView oneItemMicCloseIcon;
        //讨论组当只有一路视频的画笔图标
        ImageView oneItemVideoDrawIcon;
        //讨论组当只有一路视频的设置老师图标
        ImageView oneItemTeacherIcon;
        //讨论组当只有一路视频的设置锁定画笔图标
        ImageView oneItemLockIcon;
        //讨论组视频存在问题时的Layout
        RelativeLayout progressOtherLayout;
        //进度条
        ProgressBar progressBar;
        //进度条的text
        TextView progressButton;
        //讨论组视频关闭的Layout，显示关闭声音
        RelativeLayout audioOtherLayout;
        //讨论组视频声音被关闭时显示的图标
        ImageView audioOtherIcon;
        //讨论组视频声音被关闭时的切播放按钮
        TextView audioCutButton;
        //讨论组视频顶部显示
        RelativeLayout pipLayout;

        StreamViewHolder(View itemView) {
            super(itemView);
            videoLayout = (RelativeLayout) itemView.findViewById(R.id.id_video_relative_layout);
            videoRoot = (FrameLayout) itemView.findViewById(R.id.id_little_video_item_root);

            topLayout = (RelativeLayout) itemView.findViewById(R.id.id_little_video_top);
            cupLayout = (LinearLayout) itemView.findViewById(R.id.id_little_video_top_cup);
            cupNumText = (TextView) itemView.findViewById(R.id.id_little_video_top_cup_num);
            handUpIcon = (ImageView) itemView.findViewById(R.id.id_little_video_top_hand_up);
            operLayout = (RelativeLayout) itemView.findViewById(R.id.id_little_video_oper);
            usernameText = (TextView) itemView.findViewById(R.id.id_little_video_item_username);
            micIcon = (ImageView) itemView.findViewById(R.id.id_little_video_item_mic);
            videoIcon = (ImageView) itemView.findViewById(R.id.id_little_video_item_video);
            drawIcon = (ImageView) itemView.findViewById(R.id.id_little_video_item_draw);
            teacherIcon = (ImageView) itemView.findViewById(R.id.id_little_video_item_setup_theacher);
            lockIcon = (ImageView) itemView.findViewById(R.id.id_little_video_item_lock);
            otherLayout = (RelativeLayout) itemView.findViewById(R.id.id_little_video_item_other_layout);
            closeVideoNameText = (TextView) itemView.findViewById(R.id.id_little_video_item_close_video_name);
            oneItemLayout = (LinearLayout) itemView.findViewById(R.id.id_little_video_one_item);
            oneItemNameText = (TextView) itemView.findViewById(R.id.id_little_video_one_item_name);
            bandwidthText = (TextView) itemView.findViewById(R.id.id_bandwidth);
            oneItemMicCloseIcon = (ImageView) itemView.findViewById(R.id.id_little_video_one_item_mic_close);
            oneItemVideoDrawIcon = (ImageView) itemView.findViewById(R.id.id_little_video_one_item_video_draw);
            oneItemTeacherIcon = (ImageView) itemView.findViewById(R.id.id_little_video_one_item_video_setup_theacher);
            oneItemLockIcon = (ImageView) itemView.findViewById(R.id.id_little_video_one_item_video_lock);
            progressOtherLayout = (RelativeLayout) itemView.findViewById(R.id.id_little_progressnbar_item_other_layout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.id_progressbar);
            progressButton = (TextView) itemView.findViewById(R.id.id_little_progress_item_button);
            audioOtherLayout = (RelativeLayout) itemView.findViewById(R.id.id_little_audio_item_other_layout);
            audioOtherIcon = (ImageView) itemView.findViewById(R.id.id_little_audio_item_other_icon);
            audioCutButton = (TextView) itemView.findViewById(R.id.id_little_audio_item_cut_button);
            pipLayout = (RelativeLayout) itemView.findViewById(R.id.rl_video_grid_pip);
        }

    }

    /**
     * Fired from a tap on videoLayout with the position captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * Fired from audioCutButton with the bound item and its position.
     */
    public interface OnStreamOperateListener {
        void onOperate(VideoStreamView videoStream, int pos);
    }


    /**
     * Fired from a long press on progressButton; the press is consumed whether or not this is set.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int pos);
    }

    /**
     * On API 21 and above removes any outline and its clipping so the surface draws to its full
     * rectangle; below that these calls do not exist and nothing changes.
     */
    private void resetSurfaceOutline(SurfaceView surfaceView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surfaceView.setOutlineProvider(null);
            surfaceView.setClipToOutline(false);
        }
    }

    /**
     * 更新item布局大小
     */
    private void updateLayoutSize(int roomType) {
        // roomType 0: height is the real-height y value minus 47dp and 20dp, width is 16:9 of
        // that, capped at the screen width with the height rederived; e.g. 1080 minus 141 and 60
        // gives 879, width 1562.
        if (roomType == 0) {
            videoHeight = DensityUtil.getRealHeight((Activity) mContext).y - DensityUtil.dp2px(context, 47) - DensityUtil.dp2px(context, 20);
            videoWidth = videoHeight * 16 / 9;
            if (videoWidth > DensityUtil.getWidth(context)) {
                videoWidth = DensityUtil.getWidth(context);
                videoHeight = videoWidth * 9 / 16;
            }
        } else {
            // Other room types leave a side window of 20% of the width plus 10dp margins; e.g.
            // width 2400, height 1080, margin 30 gives a 480 window, childRight 510, childBottom
            // 60 and videoHeight 1020.
            int width = DensityUtil.getWidth(context);
            int height = DensityUtil.getHeight(context);
            int margin = Tools.dipToPixel(10);
            int smallWindow = (int) (width * 0.2);
            int smallHeight = smallWindow * 3 / 4;
            int childRight = smallWindow + margin;
            int childBottom = margin + margin;
            videoHeight = height - childBottom;
            // roomType 1 gives 16:9, e.g. 1020*16/9 = 1813; 2 gives 4:3, 1360; any other value
            // keeps the previous videoWidth.
            if (roomType == 1) {
                videoWidth = videoHeight * 16 / 9;
            } else if (roomType == 2) {
                videoWidth = videoHeight * 4 / 3;
            }

            // The cap is the width minus the side window and both margins, e.g. 2400 - 510 - 60 =
            // 1830, so 1813 stays; past the cap the height is rederived from the same aspect.
            if (videoWidth > width - childRight - childBottom) {
                videoWidth = width - childRight - childBottom;
                if (roomType == 1) {
                    videoHeight = videoWidth * 9 / 16;
                } else if (roomType == 2) {
                    videoHeight = videoWidth * 3 / 4;
                }
            }
        }


    }

}
