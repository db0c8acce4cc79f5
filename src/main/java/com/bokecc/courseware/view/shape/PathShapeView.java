/*
 * Draws a shape from the record's JSON path rows, each holding a command letter followed by
 * coordinates in background units. Every coordinate is scaled, shifted so the shape's corner sits
 * at the rotation offset, then multiplied by the record's scale factors. Paint rules match the
 * circle view, except that the stroke width stays fractional. The base class sizes the view from
 * the record, because both measure hooks return 0.
 */
package com.bokecc.courseware.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.bean.CCCoursewareInfo;

import org.json.JSONArray;

/**
 * 
 * 绘制SVG图形shape
 */
public class PathShapeView extends BaseShapeView {

    public PathShapeView(Context context, CCCoursewareInfo coursewareInfo, int canvasWidth, int canvasHeight,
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
            String fill = coursewareInfo.getFill();

            // Fill is used unless it is empty, a nine-character colour starting with the
            // transparent prefix, or an "rgb" string. In those cases the outline colour, or black,
            // is stroked.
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
                    // Kept as a float, so thin scaled strokes are not rounded down; 0 or less
                    // gives 1 dp.
                    float strokeWidth = coursewareInfo.getStrokeWidth() * scale;
                    mPaint.setStrokeWidth(strokeWidth);
                } else
                    mPaint.setStrokeWidth(Tools.dipToPixel(defaultStrokeWidth));

                // 连接方式
                String join = coursewareInfo.getStrokeLineJoin();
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
            // An unreadable colour ends here, leaving the paint partly set.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            applyRotation(canvas);

            if (coursewareInfo != null && coursewareInfo.getPath() != null) {
                // 所有路径都参照左上角0点，原点向右/下为X/Y的正方向
                path.reset();

                float scaleX = (float) coursewareInfo.getScaleX();
                float scaleY = (float) coursewareInfo.getScaleY();

                for (int i = 0; i < coursewareInfo.getPath().length(); i++) {
                    JSONArray row = coursewareInfo.getPath().optJSONArray(i);

                    // A first element that is not a string, or a missing numeric field (optString
                    // gives "" and Float.valueOf throws), lands in the catch below, and nothing is
                    // drawn this pass.
                    String command = (String) row.get(0);

                    if (command.equalsIgnoreCase("M")) {
                        // 移动至
                        float x = (Float.valueOf(row.optString(1)) * scale - left + offsetX) * scaleX;
                        float y = (Float.valueOf(row.optString(2)) * scale - top + offsetY) * scaleY;

                        path.moveTo(x, y);
                    } else if (command.equalsIgnoreCase("L")) {
                        // 至某点直线
                        float x = (Float.valueOf(row.optString(1)) * scale - left + offsetX) * scaleX;
                        float y = (Float.valueOf(row.optString(2)) * scale - top + offsetY) * scaleY;

                        path.lineTo(x, y);
                    }

                    else if (command.equalsIgnoreCase("Q")) {
                        // 某点贝兹曲线
                        float cpx = (Float.valueOf(row.optString(1)) * scale - left + offsetX) * scaleX;
                        float cpy = (Float.valueOf(row.optString(2)) * scale - top + offsetY) * scaleY;

                        float x = (Float.valueOf(row.optString(3)) * scale - left + offsetX) * scaleX;
                        float y = (Float.valueOf(row.optString(4)) * scale - top + offsetY) * scaleY;

                        path.quadTo(cpx, cpy, x, y);
                    } else if (command.equalsIgnoreCase("C")) {
                        // 以两点为边界的椭圆
                        float x1 = (Float.valueOf(row.optString(1)) * scale - left + offsetX) * scaleX;
                        float y1 = (Float.valueOf(row.optString(2)) * scale - top + offsetY) * scaleY;

                        float x2 = (Float.valueOf(row.optString(3)) * scale - left + offsetX) * scaleX;
                        float y2 = (Float.valueOf(row.optString(4)) * scale - top + offsetY) * scaleY;

                        RectF rect = new RectF(x1, y1, x2, y2);
                        path.addOval(rect, Path.Direction.CCW);
                    } else if (command.equalsIgnoreCase("z")) {
                        // "z" closes the current contour. Letters not matched above are skipped
                        // without effect.
                        path.close();
                    }
                }

                // 绘制路径
                canvas.drawPath(path, mPaint);
            }

            super.onDraw(canvas);
        } catch (Exception ex) {
            // A failure here also skips super.onDraw, so the selection box is not drawn that pass.
            ex.printStackTrace();
        }
    }
}
