/*
 * Shows subscribed remote video streams inside a 16:9 container in one of three display modes.
 * Mode 0 places free-floating views at ratio-based positions in a FrameLayout, mode 1 lays streams
 * out as tiles in a non-scrolling grid RecyclerView, and mode 2 rebinds or releases the surface of
 * a stream's existing view or tile in place. Free views are tracked in two maps keyed by remote
 * stream id, tiles live in videoList which the adapter reads, and every added stream sits in
 * subscribedStreams until removeStream or clearStreams drops it. Entering tile mode while free
 * views or a main view exist first converts them all to tiles through buildVideoList, which takes
 * them out of the container. setVisibility sizes the container and should run before the
 * ratio-based methods, which multiply its width and height.
 */
package com.bokecc.room.drag.view.multimedia;

import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bokecc.common.utils.DensityUtil;
import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.room.drag.view.video.stream.StreamVideoAdapter;
import com.bokecc.room.drag.view.video.widget.StreamVideoView2;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiStreamPanel extends BaseMediaLayout {

    private static final int MAX_TILE_COUNT = 100;

    private FrameLayout streamContainer;
    /**
     * Keyed by the remote stream id. createStreamView adds entries only when the stream has a
     * remote stream, and that includes the main view made by updateMainStream.
     */
    protected ConcurrentHashMap<String, StreamVideoView2> streamViewMap;//流视图列表
    /**
     * Holds the same keys as streamViewMap and supplies buildVideoList with the name, user, role
     * and render source of each free view.
     */
    protected ConcurrentHashMap<String,SubscribeRemoteStream> remoteStreamMap;//流Map<StreamId,SubscribeRemoteStream>
    /**
     * Keyed by the subscribe stream's own id. Every addStreamAtRatio call puts an entry here
     * whatever the mode, and removeStream takes it out first thing, so free views converted by
     * buildVideoList leave this map too.
     */
    protected ConcurrentHashMap<String, SubscribeRemoteStream> subscribedStreams;//所有订阅过的流
    private BaseActivity host;
    private int type = 0;
    /**
     * Mode 0 view made by updateMainStream and paired with mainVideoStream; it is also registered
     * in both maps when its stream has a remote stream.
     */
    private StreamVideoView2 mainStreamView = null;//主流
    /**
     * Non-null while a main view exists in mode 0; buildVideoList appends it as the last tile, and
     * removeVideoView with mode 0 resets it.
     */
    private VideoStreamView mainVideoStream = null;
    private int displayMode = 0;
    private int roomType = 0;

    //瓦片布局
    protected StreamVideoAdapter videoAdapter;
    /**
     * The adapter holds this list, and buildVideoList swaps in a new one, so each swap is followed
     * by videoAdapter.setVideoList. Being copy-on-write, it can be iterated while updateVideoList
     * adds or removes.
     */
    protected CopyOnWriteArrayList<VideoStreamView> videoList = new CopyOnWriteArrayList<>();
    private RecyclerView mRecyclerView;

    public MultiStreamPanel(BaseActivity host, int roomType, ViewStub viewStub) {
        super(host,roomType);
        this.roomType = roomType;
        this.host = host;
        // The views looked up in findViews live in the stub's layout, so the stub is inflated
        // first; the maps are also created before findViews.
        viewStub.inflate();
        streamViewMap = new ConcurrentHashMap<>();
        remoteStreamMap = new ConcurrentHashMap<>();
        subscribedStreams = new ConcurrentHashMap<>();
        findViews();
    }

    @Override
    protected void findViews() {
        streamContainer = host.findViewById(R.id.student_stream_video_container);
        mRecyclerView = host.findViewById(R.id.id_stream_tiling_videos);
        videoAdapter = new StreamVideoAdapter(host,1,roomType);
        videoAdapter.setVideoList(videoList);
        videoAdapter.setType(4);
        // Starts with one column; updateVideoList replaces the layout manager whenever the tile
        // count changes.
        mRecyclerView.setLayoutManager(createLayoutManager(1));
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(videoAdapter);
    }

    public void setVisibility(int visibility,int bottomDp){
        // Height is the real screen height minus the bottom inset, and width follows at 16:9; if
        // that is wider than the screen, width is pinned to the screen and height recomputed.
        // Example: real height 1080 and an 80 px inset give 1777 × 1000, which on a 1600 px wide
        // screen becomes 1600 × 900.
        Point realPoint = DensityUtil.getRealHeight(host);
        int bottomH = DensityUtil.dp2px(host, bottomDp);
        this.height= realPoint.y - bottomH;
        this.width = 16*height/9;
        //获取宽高最小那个参数与16/9比例计算
        if(width > DensityUtil.getWidth(host)){
            this.width = DensityUtil.getWidth(host);
            this.height = 9*width/16;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        streamContainer.setLayoutParams(layoutParams);
        streamContainer.setVisibility(visibility);
        streamContainer.bringToFront();
    }

    /**
     * Positioning of the whole container is delegated to the base layout's layoutLeft;
     * layoutContainerCenter does the same with layoutCenter.
     */
    public void layoutContainerLeft(int width,int height,int orderIndex){
        layoutLeft(streamContainer,width,height,orderIndex);
    }

    public void layoutContainerCenter(int width,int height,int orderIndex){
        layoutCenter(streamContainer,width,height,orderIndex);
    }

    public synchronized void removeStream(SubscribeRemoteStream subscribeRemoteStream, int displayMode) {
        // The stream is dropped from subscribedStreams for every mode, including values other than
        // 0, 1 and 2.
        subscribedStreams.remove(subscribeRemoteStream.getStreamId());
        if (displayMode == 0) {
            // Removing keys from a ConcurrentHashMap while iterating its key set is allowed. The
            // matching view's surface is released, and the view leaves the container and both maps
            // and is passed to removePipView.
            for (String key : streamViewMap.keySet()) {
                if (subscribeRemoteStream.getRemoteStream().getStreamId().equals(key)) {
                    final StreamVideoView2 streamView = streamViewMap.get(key);
                    streamView.releaseSurface();
                    streamContainer.removeView(streamView);
                    streamViewMap.remove(key);
                    remoteStreamMap.remove(key);
                    removePipView(streamView);
                }
            }
        } else if (displayMode == 1) {
            VideoStreamView videoStream = null;
            int delPosition = 0;
            // There is no break, so if several tiles share the remote stream id, the last one is
            // removed. Tiles whose stream has no remote stream are skipped.
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getStream().getRemoteStream() != null && subscribeRemoteStream.getRemoteStream().getStreamId().equals(videoList.get(i).getStream().getRemoteStream().getStreamId())) {
                    videoStream = videoList.get(i);
                    delPosition = i;
                }
            }
            // With no match, onMissingUser is called, and updateVideoList then returns at once
            // because videoStream is null.
            if(videoStream == null){
                onMissingUser(subscribeRemoteStream.getUserId());
            }
            updateVideoList(videoStream, delPosition, false);
            if (videoList.size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
            }
        } else if (displayMode == 2) {
            StreamVideoView2 streamVideoView = streamViewMap.get(subscribeRemoteStream.getStreamId());
            // Mode 2 keeps the free view in the container and the maps, only hiding its pip and
            // releasing its surface. Without a free view, the user's tile gets setType 10 with
            // false, which clears its haveVideo flag.
            if (streamVideoView == null) {
                updateUserState(subscribeRemoteStream.getUserId(),false,true,10);
            } else {
                streamVideoView.setPipVisibility(View.GONE);
                streamVideoView.releaseSurface();
            }
        }
    }

    public synchronized void addStreamAtRatio(SubscribeRemoteStream subscribeRemoteStream, int displayMode,
                                              double topRatio, double leftRatio, double widthRatio, double heightRatio) {
        // Bounds are fractions of the panel size set by setVisibility, truncated to int. Example:
        // width 1600 and leftRatio 0.25 give left 400, and heightRatio 0.5 of 900 gives 450. They
        // are used only when a new free view is created.
        int top = (int) (this.height * topRatio);
        int left = (int) (this.width * leftRatio);
        int width = (int) (this.width * widthRatio);
        int height = (int) (this.height * heightRatio);

        subscribedStreams.put(subscribeRemoteStream.getStreamId(),subscribeRemoteStream);

        if (displayMode == 0) {
            StreamVideoView2 newHolder = null;
            if (mRecyclerView.getVisibility() == View.VISIBLE) {
                mRecyclerView.setVisibility(View.GONE);
            }
            // An existing free view for this stream id is reused as it is, keeping its current
            // position.
            for (String key : streamViewMap.keySet()) {
                if (subscribeRemoteStream.getStreamId().equals(key)) {
                    newHolder = streamViewMap.get(key);
                }
            }
            if (newHolder == null) {
                newHolder = createStreamView(subscribeRemoteStream, top, left, width, height);
            }
            // The pip is shown only when hasVideo is set and the stream belongs to userId; in
            // every other case it is hidden.
            if(!hasVideo || !(userId.equals(subscribeRemoteStream.getUserId()))) {
                newHolder.setPipVisibility(View.GONE);
            }else{
                newHolder.setPipVisibility(View.VISIBLE);
            }
            newHolder.bindRemoteStream(subscribeRemoteStream);
        } else if (displayMode == 1) {
            VideoStreamView newVideoStream = null;
            // A user who already owns a tile gets no second one; the match is by user id, not by
            // stream id.
            for (VideoStreamView videoStream : videoList) {
                if (videoStream.getUserId().equals(subscribeRemoteStream.getUserId())) {
                    newVideoStream = videoStream;
                    break;
                }
            }
            if (newVideoStream == null) {
                if(mRecyclerView.getVisibility() == View.GONE){
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                // Free views or a main view still present are converted to tiles first, moving
                // them from the container into the grid before this stream is added.
                if (streamViewMap.size() > 0 || mainVideoStream != null) {
                    videoList = buildVideoList();
                    videoAdapter.setVideoList(videoList);
                }
                VideoStreamView videoStream = new VideoStreamView();
                videoStream.setStream(subscribeRemoteStream);
                // Other users' streams get a render surface from CCAtlasClient. For userId's own
                // stream while hasVideo is set, no surface is made and the tile shows the pip tip
                // instead.
                if(!hasVideo || !(userId.equals(subscribeRemoteStream.getUserId()))) {
                    videoStream.setShowPipTip(false);
                    videoStream.setHaveVideo(true);
                    videoStream.setSurfaceViewList(CCAtlasClient.getInstance().setSubRender(host,subscribeRemoteStream.getRemoteStream(), 1,
                            CCAtlasClient.getInstance().getInteractBean().isRoomMirror()));
                }else{
                    videoStream.setShowPipTip(true);
                    videoStream.setHaveVideo(false);
                }
                videoStream.setUserName(subscribeRemoteStream.getUserName());
                videoStream.setUserId(subscribeRemoteStream.getUserId());
                videoStream.setRole(subscribeRemoteStream.getUserRole());
                // Passing the current size appends the tile, unless updateVideoList moves a role-0
                // stream to the front.
                updateVideoList(videoStream, videoList.size(), true);
            }
        } else if (displayMode == 2) {
            StreamVideoView2 streamVideoView = streamViewMap.get(subscribeRemoteStream.getStreamId());
            // Without a free view, the last tile whose user matches gets a new render surface and
            // then setType 10 with true; if no tile matches, nothing changes.
            if (streamVideoView == null) {
                VideoStreamView videoStream = null;
                for (int i = 0; i < videoList.size(); i++) {
                    if (subscribeRemoteStream.getUserId().equals(videoList.get(i).getUserId())) {
                        videoStream = videoList.get(i);
                    }
                }
                if(videoStream != null){
                    videoStream.setSurfaceViewList(CCAtlasClient.getInstance().setSubRender(host, subscribeRemoteStream.getRemoteStream(), 1,
                            CCAtlasClient.getInstance().getInteractBean().isRoomMirror()));
                    updateUserState(subscribeRemoteStream.getUserId(), true, true, 10);
                }
            } else {
                streamVideoView.setPipVisibility(View.GONE);
                streamVideoView.bindRemoteStream(subscribeRemoteStream);
                // The view is detached from any parent first, because addView throws for a child
                // that already has one. Re-adding makes it the last child, so it draws on top.
                ViewGroup parent = (ViewGroup) streamVideoView.getParent();
                if(parent != null)parent.removeView(streamVideoView);
                streamContainer.addView(streamVideoView);
            }
        }
    }

    public void updateMainStream(VideoStreamView videoStream, int displayMode,
                                 double topRatio, double leftRatio, double widthRatio, double heightRatio) {
        this.displayMode = displayMode;

        if (displayMode == 0) {
            int top = (int) (this.height * topRatio);
            int left = (int) (this.width * leftRatio);
            int width = (int) (this.width * widthRatio);
            int height = (int) (this.height * heightRatio);
            if (mRecyclerView.getVisibility() == View.VISIBLE)
                mRecyclerView.setVisibility(View.GONE);
            // A new free view is made on every mode 0 call, bound to the whole VideoStreamView
            // rather than to the raw stream; its bounds come from the ratios as in
            // addStreamAtRatio.
            mainStreamView = createStreamView(videoStream.getStream(), top, left, width, height);
            if(!hasVideo || !(videoStream.getUserId().equals(userId))) {
                mainStreamView.setPipVisibility(View.GONE);
            }else{
                mainStreamView.setPipVisibility(View.VISIBLE);
            }
            mainStreamView.bindStreamView(videoStream);
            mainVideoStream = videoStream;
        } else if (displayMode == 1) {
            if(mRecyclerView.getVisibility() == View.GONE){
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            // As in addStreamAtRatio, free views and the current main view become tiles first. If
            // videoStream is that main stream, updateVideoList's stream id check keeps it from
            // being added twice, unless it belongs to the pusher's own user id.
            if (streamViewMap.size() > 0 || mainVideoStream != null) {
                videoList = buildVideoList();
                videoAdapter.setVideoList(videoList);
            }
            // For userId's own stream while hasVideo is set, the tile is marked without video and
            // its surface is dropped.
            if(!hasVideo || !(userId.equals(videoStream.getUserId()))) {
                videoStream.setHaveVideo(true);
            }else{
                videoStream.setHaveVideo(false);
                videoStream.setSurfaceViewList(null);
            }
            updateVideoList(videoStream, videoList.size(), true);
        } else if (displayMode == 2) {
            // Requires the stream to already hold a surface. The surface is taken off the top
            // z-order, then rebound to the main view, or, without a main view, the matching tile
            // gets setType 10 with true.
            videoStream.getSurfaceViewList().setZOrderOnTop(false);
            if (mainStreamView != null) {
                mainStreamView.setPipVisibility(View.GONE);
                mainStreamView.bindStreamView(videoStream);
            }else{
                updateUserState(videoStream.getUserId(),true,true,10);
            }
        }
    }

    public void removeVideoView(VideoStreamView videoStreamView, int displayMode) {
        // A null argument is ignored in every mode.
        if (videoStreamView == null) return;

        if (displayMode == 0) {
            // Mode 0 releases and detaches the main view and clears both main fields; it does
            // nothing when there is no main view.
            if (mainStreamView == null) return;
            mainStreamView.releaseSurface();
            streamContainer.removeView(mainStreamView);
            mainStreamView = null;
            mainVideoStream = null;
        } else if (displayMode == 1) {
            // Removal in updateVideoList is by object, so delPosition only feeds its bounds
            // clamping. A tile that is not in the list triggers onMissingUser and leaves the list
            // unchanged.
            int delPosition = videoList.indexOf(videoStreamView);
            if (delPosition < 0) {
                if(videoStreamView != null && videoStreamView.getStream() != null) {
                    onMissingUser(videoStreamView.getStream().getUserId());
                }
            }
            updateVideoList(videoStreamView, delPosition, false);
        } else if (displayMode == 2) {
            // Mode 2 reverses updateMainStream's mode 2: the main view shows its pip again and
            // releases its surface, or the user's tile gets setType 10 with false.
            if (mainStreamView == null){
                updateUserState(videoStreamView.getUserId(),false,true,10);
            }else{
                mainStreamView.setPipVisibility(View.VISIBLE);
                mainStreamView.releaseSurface();
            }
        }
    }

    private StreamVideoView2 createStreamView(SubscribeRemoteStream subscribeRemoteStream, int top, int left, int width, int height) {

        // Position comes from the layout params' top and left margins, so the view sits at those
        // pixel offsets inside the FrameLayout.
        final StreamVideoView2 streamView = new StreamVideoView2(host);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        streamView.setLayoutParams(layoutParams);
        streamView.setBackgroundColor(Color.TRANSPARENT);
        streamContainer.addView(streamView);
        streamView.setOnlyClickable(true);
        streamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FrameLayout draws later children on top, so a click re-adds the view as the last
                // child; a view that is already last is left alone.
                if (streamContainer.getChildAt(streamContainer.getChildCount() - 1) == streamView) return;

                streamContainer.removeView(streamView);
                streamContainer.addView(streamView);
            }
        });
        streamView.setType(0);
        addPipView(streamView);

        // A stream without a remote stream gets a view in the container but no map entries, so
        // removeStream and buildVideoList never reach that view.
        if (subscribeRemoteStream.getRemoteStream() != null) {
            streamViewMap.put(subscribeRemoteStream.getRemoteStream().getStreamId(), streamView);
            remoteStreamMap.put(subscribeRemoteStream.getRemoteStream().getStreamId(),subscribeRemoteStream);
        }
        return streamView;
    }

    public void setAllOnlyClickable(boolean onlyClickable) {
        for (String key : streamViewMap.keySet()) {
            StreamVideoView2 streamVideoView = streamViewMap.get(key);
            // Each view receives the negation of the argument.
            streamVideoView.setOnlyClickable(!onlyClickable);
        }
    }

    public void clearStreams() {
        for (String key : remoteStreamMap.keySet()) {
            // remoteStreamMap holds only the free views, which mode 0 removes from the container
            // and from both maps, whatever mode was passed last to updateMainStream.
            removeStream(remoteStreamMap.get(key), 0);
        }
        if (mainVideoStream != null)
            removeVideoView(mainVideoStream, 0);

        // The copy-on-write iterator walks a snapshot, so removing each tile inside
        // updateVideoList does not disturb the loop. Position 0 does not matter because removal is
        // by object.
        for (VideoStreamView videoStream : videoList) {
            updateVideoList(videoStream, 0, false);
        }
        mRecyclerView.setVisibility(View.GONE);
        streamViewMap.clear();
        subscribedStreams.clear();
    }

    private StaggeredGridLayoutManager createLayoutManager(int spanCount) {
        // Both scroll directions are disabled, so tiles must fit the panel; spanCount is the
        // number of columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        return layoutManager;
    }

    protected synchronized void updateVideoList(final VideoStreamView videoStream, int delPos, boolean isAdd) {
        try {
            // Any exception below, such as a tile without a stream reaching a log call, is
            // printed, and the list keeps whatever changes were made before it.
            if (videoList == null || videoStream == null) return;


            // delPos is clamped to the range 0 to size. Example: 7 with 5 tiles becomes 5, which
            // appends, and -1 becomes 0.
            while (delPos > videoList.size()) {//下标不超过列表长度
                delPos--;
            }

            if (delPos < 0) {
                delPos = 0;
            }
            if (isAdd) {
                Tools.log("houge","16\u5bab\u683c\u6dfb\u52a0\u6d41id\uff1a" + videoStream.getStream().getStreamId());

                for(VideoStreamView existing : videoList){
                    if(videoStream.getStream() == null){
                        break;
                    }
                    // A stream id that is already present blocks the add, except when the new
                    // tile's user is the pusher's own user id, whose duplicates pass this check.
                    if (!videoStream.getUserId().equals(CCAtlasClient.getInstance().getUserIdInPusher()) && videoStream.getStream() != null && existing.getStream() != null && videoStream.getStream().getStreamId().equals(existing.getStream().getStreamId())) {
                        return;
                    }
                }
                // The grid holds at most 16 tiles; further adds are dropped without notice.
                if(videoList.size() >= 16){
                    return;
                }
                // Streams with user role 0 always go to the front; the others go to delPos.
                if(videoStream.getStream().getUserRole() == 0){
                    videoList.add(0,videoStream);
                }else{
                    videoList.add(delPos, videoStream);
                }
                int videoSize = videoList.size();
                // Columns by tile count: 1 gives 1; 2 or 4 give 2; 3 and 5 to 9 give 3; 10 to 16
                // give 4. Example: 5 tiles give 3 columns, and 10 give 4.
                int mSpanCount = 1;
                if(videoSize != 1){
                    if(videoSize == 2 || videoSize == 4){
                        mSpanCount = 2;
                    }else if(videoSize <= 9){
                        mSpanCount = 3;
                    }else if(videoSize > 9){
                        mSpanCount = 4;
                    }
                }
                mRecyclerView.setLayoutManager(createLayoutManager(mSpanCount));
                Tools.log("houge","16\u5bab\u683c\u6dfb\u52a0\u6d41id\u6210\u529f\uff1a" + videoStream.getStream().getStreamId());
            }else{
                Tools.log("houge","16\u5bab\u683c\u79fb\u9664\u6d41id\uff1a" + videoStream.getStream().getStreamId());
                int videoSize = videoList.size();
                // An empty list returns here, before any removal or layout change.
                if (videoSize == 0) return;
                videoList.remove(videoStream);
                videoSize = videoList.size();
                if(videoSize == 0){
                    mRecyclerView.setVisibility(View.GONE);
                }
                int mSpanCount = 1;
                // This gives the same table as the add branch, written differently: 0 or 1 give 1,
                // 2 or 4 give 2, 3 and 5 to 9 give 3, and more than 9 give 4. Example: 6 fails the
                // inner test and falls to 3, while 12 gives 4.
                if(videoSize != 1 && videoSize != 0){
                    if(videoSize == 2 || videoSize == 4){
                        mSpanCount = 2;
                    }else if(videoSize != 3 && (videoSize <= 4 || videoSize > 9)){
                        if(videoSize > 9){
                            mSpanCount = 4;
                        }
                    }else{
                        mSpanCount = 3;
                    }
                }
                mRecyclerView.setLayoutManager(createLayoutManager(mSpanCount));
            }
            // Both branches pass the base layout's full-screen flag to the adapter and redraw
            // every tile.
            videoAdapter.setFull(isFull);
            videoAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private CopyOnWriteArrayList<VideoStreamView> buildVideoList() {
        // Each free view becomes a tile built from its remoteStreamMap entry. removeStream with
        // mode 0 then releases the view, takes it out of the container and both maps, and drops it
        // from subscribedStreams. The main stream's tile goes last, and its view is removed
        // through removeVideoView.
        CopyOnWriteArrayList<VideoStreamView> tileList = new CopyOnWriteArrayList<>();
        for (String key : streamViewMap.keySet()) {
            VideoStreamView videoStream = new VideoStreamView();
            videoStream.setUserName(remoteStreamMap.get(key).getUserName());
            videoStream.setUserId(remoteStreamMap.get(key).getUserId());
            videoStream.setStream(remoteStreamMap.get(key));
            videoStream.setRole(remoteStreamMap.get(key).getUserRole());
            // This follows the same surface rule as addStreamAtRatio: there is no render surface
            // for userId's own stream while hasVideo is set.
            if(!hasVideo || !(userId.equals(remoteStreamMap.get(key).getUserId()))) {
                videoStream.setSurfaceViewList(CCAtlasClient.getInstance().setSubRender(host,remoteStreamMap.get(key).getRemoteStream(), 1,
                        CCAtlasClient.getInstance().getInteractBean().isRoomMirror()));
            }else{
                videoStream.setHaveVideo(false);
                videoStream.setSurfaceViewList(null);
            }
            tileList.add(videoStream);
            removeStream(remoteStreamMap.get(key), 0);
        }

        if (mainVideoStream != null) {
            tileList.add(mainVideoStream);
            removeVideoView(mainVideoStream, 0);
        }

        streamViewMap.clear();
        return tileList;
    }

    /**
     * The getters return the live collections, so changes made by callers act on this panel's
     * state.
     */
    public ConcurrentHashMap<String, StreamVideoView2> getStreamViews() {
        return streamViewMap;
    }

    public ConcurrentHashMap<String, SubscribeRemoteStream> getRemoteStreams(){
        return remoteStreamMap;
    }

    public ConcurrentHashMap<String, SubscribeRemoteStream> getSubscribedStreams(){
        return subscribedStreams;
    }

    public CopyOnWriteArrayList<VideoStreamView> getVideoList(){
        return videoList;
    }

    public int getVideoHeight(){
        return height;
    }

    public int getVideoWidth(){
        return width;
    }

    public void bringToFront(StreamVideoView2 streamView){
        // This raises the view in the z-order the same way as the click listener in
        // createStreamView.
        if (streamContainer.getChildAt(streamContainer.getChildCount() - 1) == streamView) return;

        streamContainer.removeView(streamView);
        streamContainer.addView(streamView);
    }

    public StreamVideoView2 getMainStreamView() {
        return mainStreamView;
    }

    @Override
    protected void applyLayout(FrameLayout.LayoutParams layoutParams,boolean fullScreen) {
        // New container params are applied, free views and the main view are rescaled by the
        // base's scale, and then every tile's full flag is updated.
        streamContainer.setLayoutParams(layoutParams);
        for (String key : streamViewMap.keySet()) {
            applyRatioLayout(streamViewMap.get(key));
        }
        if (mainStreamView != null) {
            applyRatioLayout(mainStreamView);
        }
        for(int i=0;i<videoList.size();i++){
            // Tiles receive setType 11 to switch their full-size flag to fullScreen.
            updateUserState(videoList.get(i).getUserId(),fullScreen,false,11);
        }
    }

    /**
     * The view's current pixel bounds are multiplied by scale. For
     * example, left 200 with scale 1.5 becomes 300. Before the first layout pass they are all 0.
     */
    private void applyRatioLayout(StreamVideoView2 streamView) {
        double viewTop = streamView.getTop();
        double viewLeft = streamView.getLeft();
        double viewWidth = streamView.getWidth();
        double viewHeight = streamView.getHeight();
        // Casting truncates: a left of 201 at scale 1.5 gives 301.5, which is stored as 301.
        int top = (int) (viewTop * this.scale);
        int left = (int) (viewLeft * this.scale);
        int width = (int) (viewWidth * this.scale);
        int height = (int) (viewHeight * this.scale);

        streamView.setLayoutBounds(left, top, width, height);
    }

    private void refreshVideos() {
        // The tile list is rebuilt from free views and the main view when any exist, the same way
        // the mode 1 branches do it.
        if (streamViewMap.size() > 0 || mainVideoStream != null) {
            videoList = buildVideoList();
            videoAdapter.setVideoList(videoList);
            for (int i = 0; i < videoList.size(); i++) {
                if(userId != null && userId.equals(videoList.get(i).getUserId())){
                    VideoStreamView videoStreamView = videoList.get(i);
                }
            }
        }
    }


    public StreamVideoView2 findStreamViewByUserId(String userId) {
        // userId must not be null. The main view is checked first; among free views, the last
        // match in map iteration order wins.
        if (mainStreamView != null && userId.equals(mainStreamView.getUserId())) {
            return mainStreamView;
        }

        StreamVideoView2 streamVideoView2 = null;
        for (ConcurrentHashMap.Entry<String, StreamVideoView2> entry : streamViewMap.entrySet()) {
            if (userId.equals(entry.getValue().getUserId())) {
                streamVideoView2 = entry.getValue();
            }
        }
        return streamVideoView2;
    }

    public boolean hasUserVideo(String userId) {
        // Returns true when the main stream or any tile belongs to the user; userId must not be
        // null.
        if (mainVideoStream != null && userId.equals(mainVideoStream.getUserId())) {
            return true;
        }

        boolean found = false;

        for (VideoStreamView videoStream : videoList) {
            if (userId.equals(videoStream.getUserId())) {
                found = true;
            }
        }

        return found;
    }

    public void updateUserState(String userId, boolean value, boolean uploadStream, int setType) {
        // Only the first tile of this user is changed. Its position is then rebound through
        // bindPayload with setType, and the scan stops. If a tile with a null user id comes before
        // the match, the call ends with no change.
        for (int i = 0; i < videoList.size(); i++) {
            VideoStreamView videoStreamView = videoList.get(i);
            if(videoStreamView.getUserId() == null)return;
            if (videoStreamView.getUserId().equals(userId)) {
                if(setType == 0){
                    if(videoStreamView.getStream() == null) return;
                    // The XOR is true only when the flag differs from value; an unchanged flag
                    // returns without rebinding.
                    if((videoStreamView.getStream().isAllowAudio() ^ value)){
                        videoStreamView.getStream().setAllowAudio(value);
                    }else{
                        return;
                    }
                    // For the pusher's own user, when the change is not marked as an upload, one
                    // of two toasts is shown depending on value.
                    if(CCAtlasClient.getInstance().getUserIdInPusher().equals(userId) && !uploadStream) {
                        ToastHelper.showToast(value ? "\u60a8\u88ab\u8001\u5e08\u5f00\u542f\u9ea6\u514b\u98ce" : "\u60a8\u88ab\u8001\u5e08\u5173\u95ed\u9ea6\u514b\u98ce");
                    }
                }else if(setType == 1){
                    videoStreamView.getStream().setAllowVideo(value);
                }else if(setType == 2){
                    videoStreamView.getStream().setAllowDraw(value);
                }else if(setType == 3) {
                    videoStreamView.getStream().setLock(value);
                }else if(setType == 4){
                    videoStreamView.getStream().setSetupTeacher(value);
                }else if(setType == 9){
                    videoStreamView.setShowPipTip(value);
                }else if(setType == 10){
                    // The pip tip follows hasVideo, not value; value sets haveVideo.
                    if(this.hasVideo){
                        videoStreamView.setShowPipTip(true);
                    }else{
                        videoStreamView.setShowPipTip(false);
                    }
                    videoStreamView.setHaveVideo(value);
                }else if (setType == 11){
                    videoStreamView.setFull(value);
                }
                // Other setType values change nothing but still rebind the tile.
                videoAdapter.bindPayload(i,videoStreamView, setType);
                break;
            }
        }
    }

    public void notifyDataSetChanged(){
        // State is reset on every free view and on the main view, and then the tiles are resynced
        // with the client's user list.
        for (ConcurrentHashMap.Entry<String, StreamVideoView2> entry : streamViewMap.entrySet()) {
            entry.getValue().initState();
        }
        if(mainStreamView != null)mainStreamView.initState();
        refreshUsers(CCAtlasClient.getInstance().getUserList());
    }

    private void refreshUsers(ArrayList<CCUser> users) {
        // A null user list also skips the adapter refresh.
        if (users != null) {
            syncUserSettings(users);
            videoAdapter.notifyDataSetChanged();
        }

    }

    private CopyOnWriteArrayList<VideoStreamView> syncUserSettings(ArrayList<CCUser> users) {
        // Returns null for a null or empty list, and otherwise videoList itself; refreshUsers
        // ignores the result.
        if (users == null || users.size() <= 0) return null;

        for (VideoStreamView videoStream : videoList) {
            for (CCUser user : users) {
                // Each tile's stream takes the four permission flags from the matching user's
                // settings; tiles with no matching user keep their own.
                if (user.getUserId().equals(videoStream.getUserId())) {

                    videoStream.getStream().setAllowAudio(user.getUserSetting().isAllowAudio());
                    videoStream.getStream().setAllowVideo(user.getUserSetting().isAllowVideo());
                    videoStream.getStream().setAllowDraw(user.getUserSetting().isAllowDraw());
                    videoStream.getStream().setSetupTeacher(user.getUserSetting().isSetupTeacher());
                }
            }
        }
        return videoList;
    }

    /**
     * Hook called when a removal finds no tile for the user; it does nothing here, and subclasses
     * may override it.
     */
    protected void onMissingUser(String userId) {}
}
