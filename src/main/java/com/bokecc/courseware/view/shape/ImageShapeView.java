/*
 * Draws a bitmap loaded with Glide from the record's source, stretched into the scaled shape box.
 * The base class sizes the view from the record, because both measure hooks return 0. The image
 * arrives after construction, and a redraw is requested when it does.
 */
package com.bokecc.courseware.view.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.bean.CCCoursewareInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 
 * 绘制图片shape
 */
public class ImageShapeView extends BaseShapeView {

    private Bitmap bitmap;

    private String filename;

    private final String imageDir = Tools.getSdcardRootPath() + "/bokecc/img/";

    public ImageShapeView(Context context, CCCoursewareInfo coursewareInfo, int canvasWidth, int canvasHeight,
            ShapeListener listener) {
        super(context, coursewareInfo, canvasWidth, canvasHeight, listener);

        // Loading starts once the base constructor has laid out the view. Until the bitmap is set,
        // onDraw draws only the optional selection box.
        loadImage(context);
    }

    @Override
    protected float measureWidth(CCCoursewareInfo info) {
        return 0;
    }

    @Override
    protected float measureHeight(CCCoursewareInfo info) {
        return 0;
    }

    @Override
    protected void initPaint() {
        // 填充绘图
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void loadImage(Context context) {
        if (coursewareInfo == null || coursewareInfo.getSrc() == null) {
            return;
        }

        try {
            // Glide delivers the decoded bitmap asynchronously, and the target stores it and
            // requests a redraw. A null resource is ignored, and a null record or source skips
            // loading.
            Glide.with(context)
                    .asBitmap()
                    .load(coursewareInfo.getSrc())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                bitmap = resource;
                                postInvalidate();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            applyRotation(canvas);

            if (bitmap != null) {
                // Offsets times the record's scale give the corner, and the bitmap is stretched to
                // the scaled width and height; for example, offsetX 4 and scaleX 2 put the left
                // edge at 8.
                int l = (int) (offsetX * coursewareInfo.getScaleX());
                int t = (int) (offsetY * coursewareInfo.getScaleY());

                Rect rect = new Rect(l, t, (int) (l + width), (int) (t + height));
                canvas.drawBitmap(bitmap, null, rect, mPaint);
            }

            super.onDraw(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
