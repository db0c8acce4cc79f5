/*
 * Draggable, resizable layout that holds its placement as fractions of its parent: left, top,
 * width and height. It also holds a doc mode, a stored time value and one DocView child. Each
 * constructor goes through initView, which saves the context and sets the base layout type to 3.
 * The placement values and time are only stored and returned here; other code must apply them to
 * the real position and size. addUiDocView adds the doc view as a child and keeps a reference that
 * getUiDocView returns.
 */
package com.bokecc.room.drag.view.video.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bokecc.room.drag.view.multimedia.doc.DocView;
import com.bokecc.room.drag.view.widget.DragResizeLayout;

public class StreamVideoView extends DragResizeLayout
{

    private final String TAG = "StreamVideoView";
    private Context context;
    /**
     * Stored as given and returned unchanged; nothing here acts on its value.
     */
    private int docMode;
    // 左上宽高百分比坐标
    private double leftRate, topRate, widthRate, heightRate;
    private long domTime;

    private DocView docView;

    public StreamVideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public StreamVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public StreamVideoView(Context context)
    {
        super(context);
        initView(context);
    }

    public int getDocMode()
    {
        return docMode;
    }

    public void setDocMode(int docMode)
    {
        this.docMode = docMode;
    }

    /**
     * Sets all four placement fractions at once, with no checking or clamping.
     */
    public void setRates(double leftRate, double topRate, double widthRate, double heightRate)
    {
        this.leftRate = leftRate;
        this.topRate = topRate;
        this.widthRate = widthRate;
        this.heightRate = heightRate;
    }

    public double getLeftRate()
    {
        return leftRate;
    }

    public void setLeftRate(double leftRate)
    {
        this.leftRate = leftRate;
    }

    public double getTopRate()
    {
        return topRate;
    }

    public void setTopRate(double topRate)
    {
        this.topRate = topRate;
    }

    public double getWidthRate()
    {
        return widthRate;
    }

    public void setWidthRate(double widthRate)
    {
        this.widthRate = widthRate;
    }

    public double getHeightRate()
    {
        return heightRate;
    }

    public void setHeightRate(double heightRate)
    {
        this.heightRate = heightRate;
    }

    public long getDomTime()
    {
        return domTime;
    }

    public void setDomTime(long domTime)
    {
        this.domTime = domTime;
    }

    private void initView(Context context)
    {
        this.context = context;
        // Every constructor path sets this type, so every instance starts with the same base
        // layout behavior.
        this.setType(3);
    }

    /**
     * Synchronized on the view. Each call adds another child, but only the latest reference is
     * kept. Adding a view that already has a parent throws IllegalStateException.
     */
    public synchronized void addUiDocView(DocView docView)
    {
        addView(docView);
        this.docView = docView;
    }

    public DocView getUiDocView()
    {
        // Returns null until addUiDocView has been called.
        return docView;
    }

}
