/*
 * Places one courseware shape as a movable View on a drawing canvas, using the CCCoursewareInfo
 * record for its size, rotation and position. The constructor stores the record and works out the
 * scale from canvas width. It then runs the subclass paint setup and changeSize. changeSize calls
 * applyInfo, which calls the measure hooks, sizes the view to its rotated, padded bounding box and
 * positions it through applyPosition. Dragging moves the view by translation. On release,
 * finishDrag writes the new corner and centre back into the record and reports them to the
 * ShapeListener. Subclasses rotate the canvas with applyRotation and then call super.onDraw, which
 * adds a dashed selection box when drawStroke is set.
 */
package com.bokecc.courseware.view.shape;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.bean.CCCoursewareInfo;

/**
 * 矢量图基类
 */
public abstract class BaseShapeView extends View {

    /**
     * Called on each drag step, but only while the dashed selection box is hidden; see
     * onTouchEvent.
     */
    public interface MoveListener {
        public void onMove();
    }

    private static final String TAG = "CCBaseCoursewareView";

    /**
     * Subclasses treat a nine-character colour starting with this prefix as having no fill and
     * draw an outline instead.
     */
    protected final String transparentPrefix = "#00";

    protected final int defaultStrokeWidth = 1;

    protected final String defaultColor = "#000000";

    // 连接方式
    protected final String bevelJoin = "bevel";
    protected final String roundJoin = "round";
    protected final String miterJoin = "miter";

    // 端点样式
    protected final String buttCap = "butt";
    protected final String roundCap = "round";
    protected final String squareCap = "square";

    // 绘图路径
    protected Path path = new Path();

    // 笔刷
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    // 绘图信息
    protected CCCoursewareInfo coursewareInfo;

    // 状态监听器
    private ShapeListener shapeListener;

    private MoveListener mListener;

    // 当前画布宽度
    protected float canvasWidth;

    // 当前画布高度
    protected float canvasHeight;

    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    // 是否写边框
    private boolean drawStroke = false;

    // 由于旋转，需要对绘图区域进行偏移
    protected float offsetX;
    protected float offsetY;

    // 经过缩放后的文本框尺寸
    protected float width;
    protected float height;

    // 经过缩放后的文本框位置
    protected float left = -1;
    /**
     * top, like left above it, starts at -1 and is set by applyInfo to the scaled corner of the
     * box before scaleX and scaleY are applied. PathShapeView subtracts both so that path points
     * become local to the view.
     */
    protected float top = -1;

    // 经过旋转后的尺寸
    protected float paddedWidth;
    /**
     * paddedHeight, like paddedWidth, is the axis-aligned bounding box of the padded shape after
     * rotation, and it becomes the view's layout size.
     */
    protected float paddedHeight;

    // 用于计算宽高的缩放，保持和后台相同的比例
    protected float scale = 1;

    private final int basePadding = Tools.dipToPixel(2.0F);

    // 3dp的虚线
    private final int dashLength = Tools.dipToPixel(3);

    // 边距
    protected int paddingX = basePadding;
    /**
     * Each side gets this margin, so before rotation the view is twice the padding wider and
     * taller than the shape.
     */
    protected int paddingY = basePadding;

    // 触摸位置
    private float touchDownX;
    private float touchDownY;

    /**
     * Subclass hooks run from here, before the subclass's own constructor body. initPaint runs
     * once here and again inside changeSize.
     */
    public BaseShapeView(Context context, CCCoursewareInfo coursewareInfo, int canvasWidth, int canvasHeight,
            ShapeListener listener) {
        super(context);

        this.coursewareInfo = coursewareInfo;

        this.shapeListener = listener;

        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;

        // The record's add-time canvas width maps background units to pixels; for example, a
        // canvas of 800 and an add width of 1600 give 0.5. Heights use the same width-based
        // factor.
        scale = this.canvasWidth / coursewareInfo.getAddCanvasW();

        initPaint();
        initStrokePaint();

        changeSize(canvasWidth, canvasHeight);
    }

    protected abstract float measureWidth(CCCoursewareInfo info);

    protected abstract float measureHeight(CCCoursewareInfo info);

    protected abstract void initPaint();

    public void setDrawStroke(boolean drawStroke) {
        this.drawStroke = drawStroke;

        postInvalidate();
    }

    public boolean isDrawStroke() {
        return this.drawStroke;
    }

    public CCCoursewareInfo getCoursewareInfo() {
        return coursewareInfo;
    }

    /**
     * 改变画布大小时的处理逻辑
     */
    public void changeSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        // Order matters. Scale and paint are refreshed before applyInfo measures again. The new
        // canvas size is stored only afterwards, so applyPosition still converts the centre from
        // the previous canvas width.
        scale = canvasWidth / coursewareInfo.getAddCanvasW();
        initPaint();

        // 重新定位
        applyInfo(coursewareInfo, false);

        // 更新画布尺寸
        coursewareInfo.setCanvasW(width);
        coursewareInfo.setCanvasH(height);
    }

    public void applyInfo(CCCoursewareInfo info, boolean animation) {
        float width = measureWidth(info);
        // A positive measured size wins. Otherwise the size is the record's size plus one stroke
        // width, scaled; for example, (100 + 2) * 0.5 = 51.
        if (width > 0)
            this.width = width;
        else
            // 缩放后的宽度
            this.width = (info.getWidth() + coursewareInfo.getStrokeWidth()) * scale;

        float height = measureHeight(info);
        if (height > 0)
            this.height = height;
        else
            this.height = (info.getHeight() + coursewareInfo.getStrokeWidth()) * scale;

        // 缩放后的起始位置
        float centerX = coursewareInfo.getAddCenterX() * scale;
        float centerY = coursewareInfo.getAddCenterY() * scale;
        // These are centred on the add-time centre and use the size before scaleX and scaleY; for
        // example, centre 100 and width 51 give left 74.5.
        left = centerX - (this.width / 2);
        top = centerY - (this.height / 2);

        // 缩放后的宽高
        float scaleX = (float) info.getScaleX();
        if (scaleX > 0) {
            this.width = this.width * scaleX;
            coursewareInfo.setScaleX(scaleX);
        }

        float scaleY = (float) info.getScaleY();
        if (scaleY > 0) {
            this.height = this.height * scaleY;
            coursewareInfo.setScaleY(scaleY);
        }

        // Padding is added on both sides before rotating, so the selection box margin stays inside
        // the view.
        float w = this.width + paddingX * 2;
        float h = this.height + paddingY * 2;
        int angle = info.getAngle();

        // 计算旋转后的控件长宽
        // A ------ B
        // | |
        // | |
        // D ------ C
        if (angle > 0) {
            // 锚点
            float px = w / 2;
            float py = h / 2;

            // The corners are rotated about the box centre. For w 10, h 4 and 90 degrees, A(0,0)
            // becomes (7,-3), B (7,7), C (3,7) and D (3,-3). The first branch then gives w 7-3=4
            // and h 7+3=10, which swaps the sides.
            int A[] = rotatePoint(angle, px, py, 0, 0);
            int B[] = rotatePoint(angle, px, py, w, 0);
            int C[] = rotatePoint(angle, px, py, w, h);
            int D[] = rotatePoint(angle, px, py, 0, h);

            if (angle > 0 && angle <= 90) {
                w = B[0] - D[0];
                h = C[1] - A[1];
            } else if (angle > 90 && angle <= 180) {
                w = A[0] - C[0];
                h = B[1] - D[1];
            } else if (angle > 180 && angle <= 270) {
                w = D[0] - B[0];
                h = A[1] - C[1];
            } else if (angle > 270 && angle <= 360) {
                w = C[0] - A[0];
                h = D[1] - B[1];
            }

            // An angle above 360 matches no branch and keeps the unrotated padded size, but it is
            // still stored.
            coursewareInfo.setAngle(angle);
        }

        paddedWidth = w;
        paddedHeight = h;

        // 设置偏移
        // A scale of 0 or less left the size unscaled above, so it leaves the offset unscaled too.
        offsetX = ((paddedWidth - this.width) / 2) / (scaleX > 0 ? scaleX : 1);
        offsetY = ((paddedHeight - this.height) / 2) / (scaleY > 0 ? scaleY : 1);

        {
            // 设置长宽
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            }
            params.width = (int) paddedWidth;
            params.height = (int) paddedHeight;
            setLayoutParams(params);
        }

        applyPosition(info, animation);
    }

    private void applyPosition(CCCoursewareInfo info, boolean animation) {
        // This converts the record's centre from the canvas size it was saved at; for example,
        // canvasW 400, centre 100 and a current width of 800 give 200.
        float scale = canvasWidth / info.getCanvasW();

        // 根据缩放比转换位置
        float centerX = info.getCenterX() * scale;
        float centerY = info.getCenterY() * scale;

        // 记录位置和中心点
        float translateX = centerX - paddedWidth / 2;
        float translateY = centerY - paddedHeight / 2;

        // The animated path slides both axes together over 100 ms. The record is updated at once,
        // not when the animation ends.
        if (animation) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "translationX", translateX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "translationY", translateY);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorX, animatorY);
            set.setDuration(100);

            set.start();
        } else {
            // 移动至绘图位置
            translateTo(translateX, translateY);
        }

        // Here left and top describe the padded view's corner, while finishDrag stores the rotated
        // corner of the unpadded shape.
        coursewareInfo.setLeft(translateX);
        coursewareInfo.setTop(translateY);

        coursewareInfo.setCenterX(centerX);
        coursewareInfo.setCenterY(centerY);
    }

    /**
     * 计算任意点在任意角度和圆心的影射点
     *
     * @param angle angle 正顺时针 负逆时针
     * @param x 点x
     * @param y 点y
     * @param cx 圆心x
     * @param cy 圆心y
     * @return P（x, y）围绕 Q（cx，cy）旋转 ANGLE度的坐标 P1
     * 在旋转前P1和Q的夹角角α角为
     * tanα=(x-cx)/(cy-y)
     * 在旋转后的位置和Q的夹角角β=α+θ
     * P1 = Qx + r*cos（β），Qy + r*sin（β）
     */
    private int[] rotatePoint(int angle, float cx, float cy, float x, float y) {
        // Standard 2D rotation about the pivot, which comes before the point in the parameters.
        // With y pointing down, a positive angle turns clockwise. Results are truncated toward
        // zero; for example, (10,0) about (5,2) by 90 degrees gives (7,7).
        double rAngle = Math.toRadians(angle);
        double newX = (x - cx) * Math.cos(rAngle) - (y - cy) * Math.sin(rAngle) + cx;
        double newY = (y - cy) * Math.cos(rAngle) + (x - cx) * Math.sin(rAngle) + cy;
        int[] xy = new int[2];
        xy[0] = (int) newX;
        xy[1] = (int) newY;
        return xy;
    }

    /**
     * Sets up the outline paint once. onDraw sets its colour and dash effect again each time the
     * box is drawn.
     */
    private void initStrokePaint() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Tools.dipToPixel(1f));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint.setColor(Color.parseColor(defaultColor));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setOnClickListener(MoveListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps the gesture on this view, so MOVE and UP events
        // arrive.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();

                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are relative to the view, which moves with each step. Adding
                // the change from the first touch point keeps the grabbed spot under the finger
                // without updating touchDownX or touchDownY.
                float x = getX() + (event.getX() - touchDownX);
                float y = getY() + (event.getY() - touchDownY);

                Tools.loge(TAG, "ACTION_MOVE x:" + x + ", y" + y);

                // 移动至绘图位置
                translateTo(x, y);

                if (mListener != null) {
                    if (!drawStroke) {
                        mListener.onMove();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 离开控件，较正位置
                finishDrag(getX(), getY());
                break;
        }

        return true;
    }

    /**
     * 移动结束后，刷新绘图位置
     */
    private void finishDrag(float x, float y) {
        // 中心点
        float centerX = x + paddedWidth / 2;
        // The centre is the view's corner plus half its padded size. The stored corner is the
        // unpadded shape's top-left, rotated about that centre when the angle is positive.
        float centerY = y + paddedHeight / 2;

        // 记录绘图位置
        float translateX = centerX - width / 2;
        float translateY = centerY - height / 2;

        int angle = coursewareInfo.getAngle();

        if (angle > 0) {
            int[] xy = rotatePoint(angle, centerX, centerY, translateX, translateY);

            translateX = xy[0];
            translateY = xy[1];
        }

        coursewareInfo.setLeft(translateX);
        coursewareInfo.setTop(translateY);

        coursewareInfo.setCenterX(centerX);
        coursewareInfo.setCenterY(centerY);

        // There is no null check here, so the constructor must have been given a listener before
        // any drag ends.
        shapeListener.onShapeMoved(coursewareInfo);
    }

    /**
     * 通过平移，模拟绘图位置
     */
    private void translateTo(float x, float y) {
        // Translation, not layout position, holds the view's place; the getX and getY calls used
        // while dragging include it.
        setTranslationX(x);
        setTranslationY(y);
    }

    /**
     * 绘图前旋转画布
     */
    protected void applyRotation(Canvas canvas) {
        // Turns the canvas about the view centre to match the bounding box that applyInfo sized
        // the view to. Angles of 0 or less draw unrotated.
        int angle = coursewareInfo.getAngle();
        if (angle > 0)
            canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Multiplying the offsets by the record's scale undoes the division in applyInfo. The
        // padding is taken off so the box wraps the shape with its margin.
        if (drawStroke) {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.parseColor("#999999"));
            strokePaint.setPathEffect(new DashPathEffect(new float[] {
                    dashLength, dashLength
            }, 0));

            float l = (float) (offsetX * coursewareInfo.getScaleX() - paddingX);
            float t = (float) (offsetY * coursewareInfo.getScaleY() - paddingY);
            canvas.drawRect(l, t, l + width + paddingX * 2, t + height + paddingY * 2, strokePaint);
        }
    }

    private boolean hitTest(float x, float y) {
        return false;
    }
}
