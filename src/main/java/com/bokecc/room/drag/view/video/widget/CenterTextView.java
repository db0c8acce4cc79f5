/*
 * Draws its text through a StaticLayout that centers each line across the view's width. The layout
 * is rebuilt from the current text, size and color each time the view's size changes. onDraw does
 * not call the TextView's own drawing, so only that layout is painted.
 */
package com.bokecc.room.drag.view.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 处理文字自动居中
 */
public class CenterTextView extends AppCompatTextView
{
    /**
     * Holds the text as it was at the last size change; later text changes show only after the
     * next resize.
     */
    private StaticLayout textLayout;
    private TextPaint textPaint;

    public CenterTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // ************在构造函数里面不能够获取view的大小，所以在生命周期的onSizeChanged中获取
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        buildLayout();
    }

    /**
     * 构建一个textLayout
     */
    private void buildLayout()
    {
        /**
         * 获取TexiPaint，用于测量文字的长宽
         */
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        /*
         * 注意：一定要和TextView的保持一致（大小，颜色）
         */
        textPaint.setTextSize(getTextSize());
        // Copies the TextView's size and current color so the custom drawing matches the text set
        // on the view; line spacing is 1.0 with no extra and no font padding.
        textPaint.setColor(getCurrentTextColor());

        /*
         * 设置布局对其方式
         */
        textLayout = new StaticLayout(getText(), textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
    }

    /**
     * 绘制文本
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draws at the canvas origin without padding or gravity, and skips the base class text
        // drawing.
        textLayout.draw(canvas);
    }
}
