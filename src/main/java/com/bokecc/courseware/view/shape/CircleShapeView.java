/*
 * Draws the shape as an ellipse filling the view, inset by the rotation offsets, either filled or
 * outlined from the record's colours. Both measure hooks return 0, so the base class sizes it from
 * the record. initPaint runs again on each canvas size change, so the stroke width follows the new
 * scale.
 */
package com.bokecc.courseware.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.bean.CCCoursewareInfo;

public class CircleShapeView extends BaseShapeView {

    public CircleShapeView(Context context, CCCoursewareInfo coursewareInfo, int canvasWidth, int canvasHeight,
            ShapeListener listener) {
        super(context, coursewareInfo, canvasWidth, canvasHeight, listener);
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
        try {
            // Fill is used only when it is non-empty, is not a nine-character colour starting with
            // the transparent prefix, and does not start with "rgb". Otherwise the outline colour,
            // or black, is drawn as a stroke.
            String fill = coursewareInfo.getFill();

            if (fill != null && fill.length() > 0 && !(fill.length() == 9 && fill.startsWith(transparentPrefix)) && !fill.startsWith("rgb")) {
                // 实心
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.parseColor(fill));
            } else {
                // 空心绘图
                mPaint.setStyle(Paint.Style.STROKE);

                // 颜色
                String color = coursewareInfo.getStroke();

                if (color != null && color.length() > 0)
                    mPaint.setColor(Color.parseColor(color));
                else
                    mPaint.setColor(Color.parseColor(defaultColor));

                // 粗细
                if (coursewareInfo.getStrokeWidth() > 0) {
                    // The scaled width is truncated to whole pixels; for example, 3 * 0.5 = 1.5
                    // becomes 1. A width of 0 or less falls back to 1 dp.
                    int strokeWidth = (int) (coursewareInfo.getStrokeWidth() * scale);
                    mPaint.setStrokeWidth(strokeWidth);
                } else
                    mPaint.setStrokeWidth(Tools.dipToPixel(defaultStrokeWidth));

                // 连接方式
                String join = coursewareInfo.getStrokeLineJoin();
                // Only "bevel" and "miter" pick those joins. null and every other value give
                // round; caps below follow the same pattern.
                if (join != null) {
                    if (join.equals(bevelJoin))
                        mPaint.setStrokeJoin(Paint.Join.BEVEL);
                    else if (join.equals(miterJoin))
                        mPaint.setStrokeJoin(Paint.Join.MITER);
                    else
                        mPaint.setStrokeJoin(Paint.Join.ROUND);
                } else
                    mPaint.setStrokeJoin(Paint.Join.ROUND);

                // 端点样式
                String cap = coursewareInfo.getStrokeLineCap();
                if (cap != null) {
                    if (cap.equals(buttCap))
                        mPaint.setStrokeCap(Paint.Cap.BUTT);
                    else if (cap.equals(squareCap))
                        mPaint.setStrokeCap(Paint.Cap.SQUARE);
                    else
                        mPaint.setStrokeCap(Paint.Cap.ROUND);

                } else
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
            }
        } catch (Exception ex) {
            // A colour string that Color.parseColor can't read throws IllegalArgumentException,
            // which ends up here with the paint only partly updated.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            applyRotation(canvas);
            if (coursewareInfo != null) {
                int radius = coursewareInfo.getRadius();

                // The radius only decides whether to draw. The ellipse's size comes from the view
                // bounds; for example, paddedWidth 60 and offsetX 5 give x from 5 to 55.
                if (radius > 0) {
                    RectF shape = new RectF((int) offsetX, (int) offsetY, (int) (paddedWidth - offsetX),
                            (int) (paddedHeight - offsetY));
                    canvas.drawArc(shape, 0, 360, true, mPaint);
                }
            }

            // Drawn after the shape, so the selection box sits on top and turns with the same
            // rotation.
            super.onDraw(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
