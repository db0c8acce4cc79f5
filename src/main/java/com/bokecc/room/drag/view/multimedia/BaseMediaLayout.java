/*
 * Holds the size and placement state shared by the media layouts and switches a container between
 * its normal box and a full-screen box. layoutLeft or layoutCenter fixes the normal size and
 * gravity. setFullScreen then derives a full-screen size from the room type and a scale factor,
 * and passes new LayoutParams to the subclass through applyLayout, which resizes the container and
 * its children. It also keeps a copy-on-write list of the floating views a subclass registers.
 */
package com.bokecc.room.drag.view.multimedia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bokecc.common.utils.DensityUtil;
import com.bokecc.room.drag.view.widget.DragResizeLayout;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMediaLayout {

    private final String TAG = BaseMediaLayout.class.getName();
    protected int width;
    protected int height;
    protected boolean isFull;
    /**
     * Ratio the subclass applies to child bounds; it is 0 until setFullScreen first runs and is
     * reset on every switch.
     */
    protected double scale = 0;
    private Context context;
    protected int roomType;
    protected boolean hasVideo = false;
    protected String userId = null;
    private int orderIndex;
    /**
     * Copy-on-write, so callers iterating the list see a snapshot while views are added or
     * removed.
     */
    private CopyOnWriteArrayList<DragResizeLayout> pipViews = new CopyOnWriteArrayList<>();
    /**
     * Normal-size box, saved by layoutLeft or layoutCenter. setFullScreen divides by originalWidth
     * and restores this box, so one of those must run first; with 0 the ratio is infinite.
     */
    private int originalWidth;
    private int originalHeight;
    private int originalGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

    public BaseMediaLayout(Context context, int roomType) {
        this.context = context;
        this.roomType = roomType;
    }

    public CopyOnWriteArrayList<DragResizeLayout> getPipViews() {
        return pipViews;
    }

    public void addPipView(DragResizeLayout pipView) {
        pipViews.add(pipView);
    }

    public void removePipView(DragResizeLayout pipView) {
        pipViews.remove(pipView);
    }

    public void clearPipViews() {
        if (pipViews != null) pipViews.clear();
    }

    /**
     * Records the size as both the current and the normal size, pins the view to the left edge and
     * centres it vertically.
     */
    public void layoutLeft(View v, int width, int height, int orderIndex) {
        this.orderIndex = orderIndex;
        this.width = width;
        this.originalWidth = this.width;
        this.height = height;
        this.originalHeight = this.height;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.width, this.height);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        this.originalGravity = params.gravity;
        v.setLayoutParams(params);
        v.setVisibility(View.VISIBLE);
        v.bringToFront();
    }

    public void layoutCenter(View v, int width, int height, int orderIndex) {
        this.orderIndex = orderIndex;
        this.width = width;
        this.originalWidth = this.width;
        this.height = height;
        this.originalHeight = this.height;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.width, this.height);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        this.originalGravity = params.gravity;
        v.setLayoutParams(params);
        v.setVisibility(View.VISIBLE);
        v.bringToFront();
    }

    public void setFullScreen(boolean fullScreen) {
        this.isFull = fullScreen;
        if (fullScreen) {
            // The y of the real screen size is the starting height; roomType 1 uses a 16:9 box and
            // 2 a 4:3 box. Example: y 1080 in room type 1 gives width 1920; on a 1800 px wide
            // window this is clamped to 1800, and the height becomes 1800 * 9 / 16 = 1012 after
            // integer division.
            Point realSize = DensityUtil.getRealHeight((Activity) context);
            int fullWidth = 0;
            int fullHeight = realSize.y;
            if (roomType == 1) {
                fullWidth = fullHeight * 16 / 9;
            } else if (roomType == 2) {
                fullWidth = fullHeight * 4 / 3;
            }
            int windowWidth = DensityUtil.getWidth(context);
            if (fullWidth > windowWidth) {
                fullWidth = windowWidth;
                if (roomType == 1) {
                    fullHeight = fullWidth * 9 / 16;
                } else if (roomType == 2) {
                    fullHeight = fullWidth * 3 / 4;
                }
            }
            this.width = fullWidth;
            this.height = fullHeight;
            // Scale up by the full width over the normal width, e.g. 1800 / 900 = 2.0.
            scale = this.width / (double) originalWidth;
        } else {
            // Computed before width is restored, so it is the inverse of the entering ratio, 900 /
            // 1800 = 0.5, which shrinks the children back.
            scale = originalWidth / (double) width;
            this.width = originalWidth;
            this.height = originalHeight;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.width, this.height);
        if (!fullScreen) {
            params.gravity = originalGravity;
        } else {
            params.gravity = Gravity.CENTER;
        }
        // scale is already updated when the subclass applies params and rescales its children.
        applyLayout(params, fullScreen);
    }

    public void setUser(boolean hasVideo, String userId) {
        this.hasVideo = hasVideo;
        this.userId = userId;
    }

    protected abstract void findViews();

    protected abstract void applyLayout(FrameLayout.LayoutParams params, boolean fullScreen);
}
