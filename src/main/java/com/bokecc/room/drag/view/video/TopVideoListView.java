/*
 * Keeps the list of video tiles shown in the top strip, and refreshes the adapter after each add
 * or remove. Adds are skipped when the same stream id is already present, and the list is sorted
 * when it has more than one entry. sClassDirection picks the layout manager, the divider and how
 * surfaces are sized. displayMode and the stream's user role decide whether a tap requests a black
 * stream or goes to itemClickListener. attachSurface and selectStream both change the list through
 * the synchronized updateStreamList. In layoutMode 0, updateStreamList also recomputes the item
 * size. User permission flags are copied from the client's user list onto matching streams.
 */
package com.bokecc.room.drag.view.video;

import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.common.utils.DensityUtil;
import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.room.drag.view.video.manager.MyLinearlayoutManager;
import com.bokecc.room.drag.view.widget.ColorDividerDecoration;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.common.exception.StreamException;
import com.bokecc.stream.bean.CCStream;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 顶部视频区控制
 */
public class TopVideoListView extends VideoListBase {
    /**
     * Found on the activity, not inside the stub; the visibility, size, gravity and background
     * setters below act on this frame.
     */
    private FrameLayout topFrameLayout;
    /**
     * Set by selectStream and reset by onUserLeft; it keeps the position from when the selection
     * was made and does not follow later list changes.
     */
    private int selectedIndex;
    private VideoStreamView selectedView;
    /**
     * Written once by sortByJoinTime and never cleared here, so only the first call that finds two
     * or more streams sorts.
     */
    private volatile boolean hasSorted = false;

    public TopVideoListView(BaseActivity activity, int id, ViewStub stub) {
        super(activity, id, 1, stub);
        topFrameLayout = activity.findViewById(R.id.top_framelayout);
    }

    @Override
    protected int getListId() {
        return R.id.id_top_videos;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Direction 0 gives a reversed horizontal list using the item-count-aware manager. Any
        // other value gives a plain LinearLayoutManager, which is vertical by default.
        if (sClassDirection == 0)
            return new MyLinearlayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
        else
            return new LinearLayoutManager(context);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // A 4dp divider with zero alpha, so it only adds spacing; its orientation argument is
        // swapped between the two list directions.
        if (sClassDirection == 0)
            return new ColorDividerDecoration(context, LinearLayoutManager.VERTICAL, Tools.dipToPixel(4), Color.parseColor("#00000000"), 0, 0, 0);
        else
            return new ColorDividerDecoration(context, LinearLayoutManager.HORIZONTAL, Tools.dipToPixel(4), Color.parseColor("#00000000"), 0, 0, 0);
    }

    @Override
    public void onItemSelected(int position) {
        // Taps on a position past the end of the list are ignored.
        if (position >= videoStreams.size()) {
            return;
        }
        VideoStreamView avs = videoStreams.get(position);
        // Runs before any mode check, so every tapped tile is marked with 0 even when nothing else
        // happens.
        avs.setIsBig(0);
        // In modes 1 and 3 a tap never reaches the listener; it only calls getBlackStream, and
        // only when getAudio is false. Other modes besides 0 do nothing after setIsBig.
        if (displayMode == 1 || displayMode == 3) {
            if (!avs.getAudio()) {
                avs.getBlackStream();
            }
            return;
        }
        if (displayMode == 0) {

            // Role 0 behaves like modes 1 and 3; any other role forwards the tap when a listener
            // is set.
            int userRole = avs.getStream().getUserRole();
            if (userRole == 0) {
                if (!avs.getAudio()) {
                    avs.getBlackStream();
                }
            } else if (userRole == 4) {
                if (itemClickListener != null) {
                    itemClickListener.onVideoClick(avs, position);
                }

            } else if (itemClickListener != null) {
                itemClickListener.onVideoClick(avs, position);
            }
            return;
        }
    }

    @Override
    public void onStreamUpdated(String userId, boolean enabled, boolean send, int type) {
        super.onStreamUpdated(userId, enabled, send, type);
    }

    /**
     * Centers the surface: direction 0 fills the width and wraps the height, other directions fill
     * the height and wrap the width.
     */
    private void addSurfaceView(RelativeLayout layout, SurfaceView surfaceView) {
        RelativeLayout.LayoutParams lp;
        if (sClassDirection == 0)
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        else
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setLayoutParams(lp);
        // Keeps the surface below the window instead of on top, so views drawn over the tile stay
        // visible.
        surfaceView.setZOrderOnTop(false);
        layout.addView(surfaceView);
    }

    @Override
    protected void onUserLeft(String id) {
        // Clears the selection only when the leaving user owns the selected tile; this reads
        // selectedView's stream without a null check.
        if (selectedView != null && selectedView.getStream().getUserId().equals(id)) {
            selectedView = null;
            selectedIndex = 0;
        }
    }

    @Override
    protected synchronized void updateStreamList(VideoStreamView avs, int index, boolean isAdd) {
        try {
            if (videoStreams == null) {
                return;
            }
            if (avs == null) {
                return;
            }
            // 防止index越界
            while (index > videoStreams.size()) {
                index--;
            }
            if (index < 0) {
                index = 0;
            }
            if (isAdd) {
                // Checks for duplicates before adding. A view with no stream breaks out at once
                // and is always added.
                for (VideoStreamView videoStreamView : videoStreams) {
                    if (avs.getStream() == null) {
                        break;
                    }
                    // The local pusher's own view skips the duplicate check, so a repeat add of it
                    // is not stopped here.
                    if (avs.getUserId().equals(CCAtlasClient.getInstance().getUserIdInPusher()) || avs.getStream() == null
                            || videoStreamView.getStream() == null) {
                        continue;
                    }
                    // A stream id already in the list returns early, without adding or notifying
                    // the adapter.
                    if (avs.getStream().getStreamId().equals(videoStreamView.getStream().getStreamId())) {
                        return;
                    }

                }
                videoStreams.add(avs);
                // Sorting needs at least two entries and a join time on the new view.
                if (videoStreams.size() > 1 && avs.getJoinTime() != null) {
                    sortStreams();
                }
                Tools.log("notifyItemChanged", "添加流" + avs.getJoinTime() + avs.getUserName() + avs.getUserId());
            } else {
                // Removal is by equality on the view object; index plays no part in it.
                videoStreams.remove(avs);
                Tools.log("notifyItemChanged", "移除流" + index + avs.getUserName() + avs.getUserId() + videoStreams.size());
            }
            // Refreshes the whole adapter for both add and remove, not a single item.
            adapter.notifyDataSetChanged();
            // Item sizes are recalculated only in layoutMode 0.
            if (layoutMode != 0) {
                return;
            }
            // 重新计算条目尺寸
            int size = videoStreams.size();
            // A 47dp height scaled by 16/9 in integer math; at density 2, 94px * 16 / 9 = 167.
            int currH = Tools.dipToPixel(47) * 16 / 9;
            int realH = DensityUtil.getRealHeight(context).x;
            // When all tiles fit, each gets currH. Otherwise they share realH; for example, 8
            // tiles with realH 1080 need 1336 > 1080, so each gets 1080 / 8 = 135.
            if (size * currH < realH) {
                gridHelper.updateItemSize(videoStreams.size(), currH, gridHelper);
            } else {
                gridHelper.updateItemSize(videoStreams.size(), realH / size, gridHelper);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getSpanCount() {
        // layoutMode 1 gives 5 columns, 2 gives 6, and any other mode gives 1.
        int spanCount = 1;
        if (layoutMode == 1) {
            spanCount = 5;
        } else if (layoutMode == 2) {
            spanCount = 6;
        }
        return spanCount;
    }

    private void selectStream(String streamId) {
        for (int i = 0; i < videoStreams.size(); i++) {
            VideoStreamView avs = videoStreams.get(i);
            // Entries whose remote stream is null are picked too but do not end the loop, so a
            // later match or later null entry replaces them.
            CCStream s = avs.getStream().getRemoteStream();
            if (s != null) {
                if (s.getStreamId().equals(streamId)) {
                    selectedView = avs;
                    selectedIndex = i;
                    break;
                }
            } else {
                selectedView = avs;
                selectedIndex = i;
            }
        }
        // The selection fields keep earlier values when nothing matches, so this stops the removal
        // only if nothing was ever selected.
        if (selectedView == null) {
            return;
        }
        updateStreamList(selectedView, selectedIndex, false);
    }

    private void resetSelection() {
        // Resets only the index; selectedView stays as it was.
        if (selectedView != null) {
            selectedIndex = 0;
        }
    }

    private void attachSurface(VideoStreamView streamView, int index, String id) {
        try {
            // The local user is matched by comparing against the pusher id; a null id throws here,
            // outside the StreamException catch.
            if (id.equals(atlasClient.getUserIdInPusher())) {
                if (localVideoProvider == null) {
                    ToastHelper.showToast("请设置监听！");
                    return;
                }
                // Removes the local view, attaches the camera, then adds the view back, so the
                // adapter is refreshed with the new surface.
                updateStreamList(localVideoProvider.getLocalStreamView(), index, false);
                // Passes true only when the class direction is 0.
                atlasClient.setAppOrientation(sClassDirection == 0);
                atlasClient.attachLocalCameraStram(null);
                // Takes the first surface from the client's list, so the camera must be attached
                // on the line before.
                localVideoProvider.getLocalStreamView().setSurfaceViewList(atlasClient.getSurfaceViewList().get(0));
                updateStreamList(localVideoProvider.getLocalStreamView(), index, true);
            } else {
                // Remote tiles with no remote stream are left untouched and are not added.
                if (streamView.getStream().getRemoteStream() != null) {
                    CCStream tempStream = streamView.getStream().getRemoteStream();
                    streamView.setSurfaceViewList(atlasClient.setSubRender(context, tempStream, 1));
                    updateStreamList(streamView, index, true);
                }
            }
        } catch (StreamException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void setVisibility(int visibility) {
        // Applies the same visibility to the top frame as to the list.
        super.setVisibility(visibility);
        topFrameLayout.setVisibility(visibility);
    }

    /**
     * The frame gets full width and dp converted to pixels as its height, centered horizontally.
     */
    public void setVisibility(int visibility, int dp) {
        int px = DensityUtil.dp2px(context, dp);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, px);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        topFrameLayout.setLayoutParams(lp);
        topFrameLayout.setVisibility(visibility);
    }

    /**
     * Right-aligns the frame with bias as its right margin and always makes it visible, whatever
     * it was before.
     */
    public void setTopBarParams(int width, int height, int bias) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.RIGHT;
        lp.rightMargin = bias;
        topFrameLayout.setLayoutParams(lp);
        topFrameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLayoutReset() {
        super.onLayoutReset();

    }

    @Override
    protected void onLayoutSwitch() {
        super.onLayoutSwitch();
    }

    public void setTopBackground(int bg) {
        topFrameLayout.setBackgroundColor(bg);
    }

    /**
     * Events are received but ignored in this view.
     */
    @Override
    public void onEventReceived(String sender, String message) {

    }

    public void sortByJoinTime() {
        if (videoStreams.size() < 2) {
            return;
        }
        // Once hasSorted is set, later calls return here even if streams were added since;
        // updateStreamList still sorts on its own adds.
        if (hasSorted) {
            return;
        }
        for (VideoStreamView streamView : videoStreams) {
            if (streamView.getJoinTime() == null) {
                SubscribeRemoteStream stream = streamView.getStream();
            }
        }
        // Set before sorting, so a failure in sortStreams still leaves later calls doing nothing.
        hasSorted = true;

        if (hasSorted) {
            sortStreams();
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        // Reads the current user list from the shared client instance each time.
        updateUsers(CCAtlasClient.getInstance().getUserList());
    }

    private void updateUsers(ArrayList<CCUser> activeUsers) {
        // A null user list refreshes nothing, not even the adapter.
        if (activeUsers != null) {
            syncUserSettings(activeUsers);
            adapter.notifyDataSetChanged();
        }
    }

    private CopyOnWriteArrayList<VideoStreamView> syncUserSettings(ArrayList<CCUser> userList) {
        // Returns null for a null or empty list and leaves every stream unchanged.
        if (userList == null || userList.size() <= 0) {
            return null;
        }
        for (VideoStreamView user : videoStreams) {
            for (CCUser userTemp : userList) {
                // 判断是否是需要音频视频的用户 如果是的话 将更新时返回的状态信息 同步至本地
                if (userTemp.getUserId().equals(user.getUserId()) && user.getStream() != null) {
                    // 根据服务器返回值更新本地数据
                    user.getStream().setAllowAudio(userTemp.getUserSetting().isAllowAudio());
                    // All four flags are copied for each user with the same id; if ids repeat in
                    // the list, the last one wins.
                    user.getStream().setAllowVideo(userTemp.getUserSetting().isAllowVideo());
                    user.getStream().setAllowDraw(userTemp.getUserSetting().isAllowDraw());
                    user.getStream().setSetupTeacher(userTemp.getUserSetting().isSetupTeacher());

                }
            }
        }
        return videoStreams;
    }


}
