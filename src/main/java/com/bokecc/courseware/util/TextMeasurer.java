/*
 * Measures and draws text by splitting it the same way. A box from measure therefore fits exactly
 * what draw paints with the same paint.
 */
package com.bokecc.courseware.util;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 多行文本的测量与绘制，按换行符分行，行距为字体行高
 */
public class TextMeasurer {

    /**
     * @return {最宽一行的宽度, 行数 * 行高}；文本为空时为 {0, 0}
     */
    public static float[] measure(String text, Paint paint) {
        if (text == null || text.length() == 0) {
            return new float[] { 0, 0 };
        }
        // The -1 limit keeps trailing empty lines. For example, "a\n" counts as two lines, and its
        // height is two font spacings.
        String[] lines = text.split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return new float[] { width, lines.length * paint.getFontSpacing() };
    }

    /**
     * y 为第一行的基线，之后每行下移一个行高
     */
    public static void draw(Canvas canvas, float x, float y, String text, Paint paint) {
        // text must not be null here; an empty string draws one empty line.
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, y + i * paint.getFontSpacing(), paint);
        }
    }
}
