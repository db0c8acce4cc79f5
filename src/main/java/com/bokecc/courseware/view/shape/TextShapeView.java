/*
 * Draws the record's text, fitting the box set by the record. initPaint scales the font from a
 * 600-unit design width. The measure hooks then shrink the font to fit the width and grow the box
 * height to fit the text. The box sizes these hooks return replace the base class's defaults.
 * Later updates go through updateText, which lays the view out again from a new record.
 */
package com.bokecc.courseware.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bokecc.common.utils.Tools;
import com.bokecc.courseware.util.TextMeasurer;
import com.bokecc.sskt.base.bean.CCCoursewareInfo;

/**
 * 
 * 文本绘图
 */
public class TextShapeView extends BaseShapeView {

    /**
     * Used as the text size when none is given.
     */
    private static final float defaultTextSize = Tools.dipToPixel(20);

    // 文本尺寸按画布宽与该宽度的比例缩放，才能得到等比缩放
    private final float designWidth = 600;

    public TextShapeView(Context context, CCCoursewareInfo coursewareInfo, int canvasWidth, int canvasHeight,
            ShapeListener listener) {
        super(context, coursewareInfo, canvasWidth, canvasHeight, listener);
    }

    @Override
    protected float measureWidth(CCCoursewareInfo info) {
        // 实际宽度不超过坐标
        float infoWidth = (info.getWidth() + info.getStrokeWidth()) * (canvasWidth / info.getCanvasW());

        // Shrinking is capped at 20 steps of 1 px, so the text may still exceed the box. The paint
        // keeps the reduced size until changeSize sets it again, and measureHeight then measures
        // with it.
        final int maxLoop = 20;

        // 如果宽度没匹配上，缩小尺寸
        for (int i = 0; i < maxLoop; i++) {
            float[] boundSize = TextMeasurer.measure(info.getTextContent(), mPaint);

            // 宽度
            float width = (float) Math.ceil(boundSize[0]);
            if (!(width > infoWidth)) {
                break;
            }

            // 减小文本尺寸
            mPaint.setTextSize(mPaint.getTextSize() - 1);
        }

        // The target width, not the measured text width, is stored in the kept record and
        // returned. The box therefore stays at its given width while the font shrinks.
        coursewareInfo.setWidth(infoWidth);

        return infoWidth;
    }

    @Override
    protected float measureHeight(CCCoursewareInfo info) {
        // 实际高度不超过坐标
        float infoHeight = (info.getHeight() + info.getStrokeWidth()) * (canvasWidth / info.getCanvasW());
        // 根据文本尺寸更新坐标
        float[] boundSize = TextMeasurer.measure(info.getTextContent(), mPaint);

        // 高度
        float height = (float) Math.ceil(boundSize[1]);
        // The height only grows; for example, a target of 30 and measured text of 36 make the box
        // 36 tall, and that is stored in the kept record.
        if (height > infoHeight)
            infoHeight = height;

        coursewareInfo.setHeight(infoHeight);

        return infoHeight;
    }

    @Override
    protected void initPaint() {
        // 填充绘图
        mPaint.setStyle(Paint.Style.FILL);

        // 文本尺寸
        float textSize = coursewareInfo.getTextSize();
        // The font size scales with canvas width; for example, a size of 20 on a 1200-pixel canvas
        // gives 20 * 1200 / 600 = 40.
        if (textSize > 0) {
            mPaint.setTextSize(textSize * canvasWidth / designWidth);
        } else
            mPaint.setTextSize(defaultTextSize);

        // 文本颜色
        String fillColor = coursewareInfo.getFill();
        if (fillColor != null && fillColor.length() > 0)
            mPaint.setColor(Color.parseColor(fillColor));
        else
            mPaint.setColor(Color.parseColor(defaultColor));
    }

    /**
     * Only the text is copied into the kept record. Size, scale, angle and centre are read from
     * newInfo during layout, and the results are written back into the kept record.
     */
    public void updateText(CCCoursewareInfo newInfo) {
        // 更新文本
        coursewareInfo.setTextContent(newInfo.getTextContent());

        // 更新控件
        applyInfo(newInfo, false);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The first baseline is offsetY plus the text size, because text is drawn upward from
            // its baseline.
            applyRotation(canvas);

            // 文本内容
            String textContent = coursewareInfo.getTextContent();

            // 绘制文本，需要加上字号的尺寸
            if (textContent != null && textContent.length() > 0)
                TextMeasurer.draw(canvas, offsetX, offsetY + mPaint.getTextSize(), textContent, mPaint);

            super.onDraw(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
