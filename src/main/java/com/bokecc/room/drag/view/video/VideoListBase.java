/*
 * Keeps the tiles of one video list in videoStreams, which StreamVideoAdapter reads directly.
 * Every single add or remove goes through the subclass's updateStreamList, which decides whether
 * the tile is really listed. Remote tiles are also indexed in streamMap by remote stream id, and
 * their streams are kept in subscribedStreams by stream id. addRemoteStream subscribes, showStream
 * attaches the render views once the subscription succeeds, and removeStream undoes all three.
 * Room changes such as mic, camera, pen, hand-up and picture-in-picture are written onto the
 * matching tile and redrawn through bindPayload with a change type.
 */
package com.bokecc.room.drag.view.video;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.room.drag.view.video.listener.ItemClickListener;
import com.bokecc.room.drag.view.video.listener.LocalVideoProvider;
import com.bokecc.room.drag.view.video.stream.StreamVideoAdapter;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.exception.StreamException;
import com.bokecc.stream.bean.CCStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of participant video tiles (local and subscribed remote streams) drawn by
 * StreamVideoAdapter. Subclasses give the list view, its layout manager and decoration, and decide
 * what a tap and an added or removed tile do.
 */
public abstract class VideoListBase {

    protected BaseActivity context;
    protected CCAtlasClient atlasClient = CCAtlasClient.getInstance();
    /** 0: a horizontal strip, otherwise a vertical column. */
    protected int sClassDirection;
    /** 0: tiles are sized to fit the strip. */
    protected int layoutMode;
    /** 0: a tap on a tile asks for picture-in-picture. */
    protected int displayMode;
    /**
     * Shared by reference with the adapter, so changes here show after an adapter notify. Its
     * iterators work on a snapshot, so removing tiles during the for-each in removeUser does not
     * throw.
     */
    protected CopyOnWriteArrayList<VideoStreamView> videoStreams = new CopyOnWriteArrayList<>();
    protected StreamVideoAdapter adapter;
    protected RecyclerView recyclerView;
    protected GridHelper gridHelper;
    protected ItemClickListener itemClickListener;
    protected LocalVideoProvider localVideoProvider;

    /** Tiles of remote streams by remote stream id. */
    private final ConcurrentHashMap<String, VideoStreamView> streamMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, SubscribeRemoteStream> subscribedStreams = new ConcurrentHashMap<>();
    private final ArrayList<CCUser> users = new ArrayList<>();
    /**
     * Pending document messages by remote stream id; a stream whose id is here triggers
     * onStreamReady when it first shows. setCachedDomMessages replaces this map by reference, so
     * the caller's map is shared from then on.
     */
    private Map<String, String> cachedDomMessages = new ConcurrentHashMap<>();
    private OnStreamReadyListener streamReadyListener;
    /** Whether a tile put into picture-in-picture shows the tip (its video left from this list). */
    private boolean selectionEnabled = true;
    /** Where the videos marked next went: 0 this list, 1 the document or grid. */
    private int listLocation;

    /**
     * @param config the adapter's direction (1: tiles of a horizontal strip, 47dp high)
     */
    public VideoListBase(BaseActivity activity, int classDirection, int config, ViewStub stub) {
        this.context = activity;
        this.sClassDirection = classDirection;
        // The stub must be inflated before findViewById, because the list view only exists in the
        // inflated layout. A stub can only be inflated once, so one stub serves one instance.
        stub.inflate();
        recyclerView = activity.findViewById(getListId());
        adapter = new StreamVideoAdapter(activity, config, classDirection);
        adapter.setVideoList(videoStreams);
        adapter.setItemClickListener(new StreamVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                onItemSelected(pos);
            }
        });
        // The helper registers itself on the list here. Every tile attached afterwards gets the
        // shared length along the list: width when classDirection is 0, and height otherwise.
        gridHelper = new GridHelper(recyclerView, classDirection == 0);
        // These subclass factories run inside this constructor, before any subclass field
        // initialisers, so they must not depend on subclass fields.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setAdapter(adapter);
    }

    protected abstract int getListId();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    public abstract void onItemSelected(int position);

    protected abstract void updateStreamList(VideoStreamView avs, int index, boolean isAdd);

    public abstract void onEventReceived(String sender, String message);

    protected int getSpanCount() {
        return 1;
    }

    protected void onUserLeft(String id) {
    }

    protected void onLayoutReset() {
    }

    protected void onLayoutSwitch() {
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnStreamReadyListener(OnStreamReadyListener listener) {
        this.streamReadyListener = listener;
    }

    public void setVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    /** Orders the tiles by the time their users joined; tiles without one go last. */
    protected void sortStreams() {
        // A copy is sorted: before API 24 a CopyOnWriteArrayList can be neither sorted in place
        // nor by Collections.sort (its iterator does not set).
        ArrayList<VideoStreamView> sorted = new ArrayList<>(videoStreams);
        Collections.sort(sorted, new Comparator<VideoStreamView>() {
            @Override
            public int compare(VideoStreamView a, VideoStreamView b) {
                // A null join time sorts after any non-null one, and two nulls tie. For example,
                // join times 5, null, 3 end up as 3, 5, null.
                if (a.getJoinTime() == null || b.getJoinTime() == null) {
                    return a.getJoinTime() == null ? (b.getJoinTime() == null ? 0 : 1) : -1;
                }
                return a.getJoinTime().compareTo(b.getJoinTime());
            }
        });
        // The sorted copy replaces the contents in place, so the adapter's reference to
        // videoStreams stays valid. Nothing is notified here, so callers redraw.
        videoStreams.clear();
        videoStreams.addAll(sorted);
    }

    public void addUser(CCUser user) {
        users.add(user);
    }

    /** A user left the room: its tiles go from the list. */
    public void removeUser(CCUser user) {
        // Every tile of the user that carries a stream goes through removeStream without
        // unsubscribing, and tiles without a stream stay. onUserLeft then lets the subclass clean
        // up by id.
        users.remove(user);
        for (VideoStreamView streamView : videoStreams) {
            if (user.getUserId().equals(streamView.getUserId()) && streamView.getStream() != null) {
                removeStream(streamView.getStream(), false);
            }
        }
        onUserLeft(user.getUserId());
    }

    /** The local user's own video (student side). */
    public void addLocalStream(VideoStreamView streamView) {
        updateStreamList(streamView, videoStreams.size(), true);
    }

    public void removeLocalStream(VideoStreamView streamView) {
        // indexOf gives -1 when the tile is not listed, and updateStreamList receives that value
        // as it is.
        updateStreamList(streamView, videoStreams.indexOf(streamView), false);
    }

    /** The local user's own video (teacher side). */
    public void addVideoView(VideoStreamView streamView) {
        addLocalStream(streamView);
    }

    public void removeVideoView(VideoStreamView streamView) {
        removeLocalStream(streamView);
    }

    /**
     * A stream published in the room: its tile is listed, the stream subscribed, and shown once
     * the subscription answers.
     */
    public void addRemoteStream(final SubscribeRemoteStream stream) {
        VideoStreamView streamView = new VideoStreamView();
        streamView.setStream(stream);
        streamView.setUserId(stream.getUserId());
        streamView.setUserName(stream.getUserName());
        streamView.setRole(stream.getUserRole());
        streamView.setType(1);
        streamView.setJoinTime(atlasClient.getUserJoinTime(stream.getUserId()));
        // The tile is offered at the end of the list. If the subclass declines it, the contains
        // check below stops here, so the stream is neither indexed nor subscribed.
        updateStreamList(streamView, videoStreams.size(), true);
        if (!videoStreams.contains(streamView)) {
            return;
        }
        subscribedStreams.put(stream.getStreamId(), stream);
        // Keyed by the remote stream's id, which is what showStream and removeStream look up,
        // while subscribedStreams uses the outer stream's id.
        streamMap.put(stream.getRemoteStream().getStreamId(), streamView);
        try {
            // Type 1 is passed here and again to setSubRender in showStream. A failed subscription
            // is ignored, so the tile stays listed without video.
            atlasClient.SubscribeStream(stream.getRemoteStream(), 1, new CCAtlasCallBack<CCStream>() {
                @Override
                public void onSuccess(CCStream ccStream) {
                    showStream(stream, true);
                }

                @Override
                public void onFailure(int code, String reason) {
                }
            });
        } catch (StreamException e) {
            e.printStackTrace();
        }
    }

    /** Puts the subscribed stream's video on its tile; notifyReady replays a cached move of it. */
    public void showStream(SubscribeRemoteStream stream, boolean notifyReady) {
        // A stream removed before its subscription answered has no entry here, so a late success
        // does nothing.
        VideoStreamView streamView = streamMap.get(stream.getRemoteStream().getStreamId());
        if (streamView == null) {
            return;
        }
        streamView.setSurfaceViewList(atlasClient.setSubRender(context, stream.getRemoteStream(), 1,
                atlasClient.getInteractBean().isRoomMirror()));
        // The render views are stored on the tile first, and then the tile's row is rebound so the
        // adapter can attach them.
        adapter.notifyItemChanged(videoStreams.indexOf(streamView));
        // onStreamReady fires only on a show with notifyReady for a stream that has a cached
        // message. The cached entry is not removed here.
        if (notifyReady && streamReadyListener != null
                && cachedDomMessages.containsKey(stream.getRemoteStream().getStreamId())) {
            streamReadyListener.onStreamReady(stream);
        }
    }

    public void removeStream(SubscribeRemoteStream stream, boolean unsubscribe) {
        // Both indexes are cleaned before the tile goes, so lookups made during updateStreamList
        // no longer find the stream.
        subscribedStreams.remove(stream.getStreamId());
        VideoStreamView streamView = streamMap.remove(stream.getRemoteStream().getStreamId());
        if (streamView != null) {
            updateStreamList(streamView, videoStreams.indexOf(streamView), false);
        }
        // removeUser passes false here, so the subscription ends only when a caller asks for it
        // explicitly.
        if (unsubscribe) {
            atlasClient.unSubscribeStream(stream.getRemoteStream(), null);
        }
    }

    public void clear() {
        // Drops all tiles and both indexes, but keeps cachedDomMessages and users, and ends no
        // subscription.
        videoStreams.clear();
        streamMap.clear();
        subscribedStreams.clear();
        adapter.notifyDataSetChanged();
    }

    public void onRefresh() {
        clear();
    }

    /**
     * A change of a user's setting (type 0 mic, 1 camera, 2 pen, 3 pen lock, 4 assistant); send
     * tells whether this user made it.
     */
    public void onStreamUpdated(String userId, boolean enabled, boolean send, int type) {
        updateVideoState(userId, enabled, type);
    }

    public void updateVideoState(String userId, boolean value, int type) {
        // Every tile of the user that has a stream is updated, not just the first. The flag is
        // changed on the stream object itself, so any holder of that object sees it. A type
        // outside 0 to 4 changes no flag but still rebinds with that payload.
        for (int i = 0; i < videoStreams.size(); i++) {
            VideoStreamView streamView = videoStreams.get(i);
            if (userId.equals(streamView.getUserId()) && streamView.getStream() != null) {
                SubscribeRemoteStream stream = streamView.getStream();
                if (type == 0) {
                    stream.setAllowAudio(value);
                } else if (type == 1) {
                    stream.setAllowVideo(value);
                } else if (type == 2) {
                    stream.setAllowDraw(value);
                } else if (type == 3) {
                    stream.setLock(value);
                } else if (type == 4) {
                    stream.setSetupTeacher(value);
                }
                adapter.bindPayload(i, streamView, type);
            }
        }
    }

    public void onUserVideoClosed(String userId) {
        updateVideoState(userId, false, 1);
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    public void setListLocation(int location) {
        this.listLocation = location;
    }

    /**
     * Marks a user's tile: 7 cups, 8 hand up, 10 its video shown elsewhere (document, grid), 11
     * its video in picture-in-picture.
     */
    public void setStreamState(String userId, boolean value, int code) {
        for (int i = 0; i < videoStreams.size(); i++) {
            VideoStreamView streamView = videoStreams.get(i);
            if (userId.equals(streamView.getUserId())) {
                // The payload normally equals the code, but code 11 redraws with payload 9. Code 7
                // changes no tile field and only rebinds. Only the user's first tile is marked.
                int payload = code;
                if (code == 8) {
                    streamView.setShowHandUp(value);
                } else if (code == 10) {
                    // With true, code 10 hides the tile's own video and records listLocation as
                    // where the video went. With false, it shows the video again and resets the
                    // location to 0.
                    streamView.setHaveVideo(!value);
                    streamView.setLocalVideoLocation(value ? listLocation : 0);
                } else if (code == 11) {
                    // The tip shows only when the mark is set and selection is enabled.
                    streamView.setShowPipTip(value && selectionEnabled);
                    payload = 9;
                }
                adapter.bindPayload(i, streamView, payload);
                return;
            }
        }
    }

    public void setCachedDomMessages(Map<String, String> messages) {
        this.cachedDomMessages = messages;
    }

    public void cacheDomMessage(String rid, String message) {
        cachedDomMessages.put(rid, message);
    }

    public void removeCachedDom(String rid) {
        cachedDomMessages.remove(rid);
    }

    /**
     * Both getters return the live maps, not copies, so changes made by callers affect this list.
     */
    public ConcurrentHashMap<String, VideoStreamView> getStreamMap() {
        return streamMap;
    }

    public ConcurrentHashMap<String, SubscribeRemoteStream> getSubscribedStreams() {
        return subscribedStreams;
    }

    /** A tap on a tile: the tile's video and its position in the list. */
    public interface OnVideoClickListener extends ItemClickListener {
    }

    public interface OnStreamReadyListener {
        void onStreamReady(SubscribeRemoteStream subscribeRemoteStream);
    }

    /**
     * Gives every tile of the list the same length along the list (width in a strip, height in a
     * column), also to tiles laid out later.
     */
    public static class GridHelper implements RecyclerView.OnChildAttachStateChangeListener {
        private final RecyclerView list;
        private final boolean horizontal;
        private int itemLength;

        public GridHelper(RecyclerView list, boolean horizontal) {
            this.list = list;
            this.horizontal = horizontal;
            list.addOnChildAttachStateChangeListener(this);
        }

        /**
         * The new length is stored on helper, which may be a different instance from this one, and
         * is applied at once to every child already attached. Children attached later get it from
         * onChildViewAttachedToWindow.
         */
        public void updateItemSize(int count, int length, GridHelper helper) {
            helper.itemLength = length;
            for (int i = 0; i < helper.list.getChildCount(); i++) {
                helper.onChildViewAttachedToWindow(helper.list.getChildAt(i));
            }
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A length of 0 or less, which is the initial value, leaves the tile's own size. A
            // child without params is skipped.
            if (itemLength <= 0 || params == null) {
                return;
            }
            if (horizontal) {
                params.width = itemLength;
            } else {
                params.height = itemLength;
            }
            view.setLayoutParams(params);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    }
}
