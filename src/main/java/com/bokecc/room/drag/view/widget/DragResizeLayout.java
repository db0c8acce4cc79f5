/*
 * Lays out a panel that can be moved by dragging and, for types other than 3, resized by dragging
 * an edge-pixel corner, and that can switch between saved windowed bounds and filling its parent.
 * A press goes through onTouch, which records the starting edges, raw pointer position and drag
 * mode. While dragging is enabled, handleTouch applies each move, and on release it writes the
 * final position into margin layout params and reports to OnCompleteDragListener. setOut saves the
 * current bounds into the in* fields that setIn later restores, and animateToPosition slides the
 * panel to new margins. Movement limits come from screen metrics read in init.
 */
package com.bokecc.room.drag.view.widget;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.common.utils.DensityUtil;

public class DragResizeLayout extends FrameLayout implements View.OnTouchListener {
    /**
     * Values passed as the state argument of onCompleteDrag: STATE_DRAG on release of a drag,
     * STATE_OUT from setOut and STATE_IN from setIn.
     */
    public static final int STATE_DRAG = 0;
    public static final int STATE_OUT = 1;
    public static final int STATE_IN = 2;
    /**
     * Drag modes returned by getDragMode. None of them equals 0, the value dragMode is reset to on
     * release, so a reset mode falls to the default branch of the switch in handleTouch.
     */
    private static final int TOP_LEFT = 17;
    private static final int TOP_RIGHT = 18;
    private static final int BOTTOM_LEFT = 19;
    private static final int BOTTOM_RIGHT = 20;
    private static final int TOP = 21;
    private static final int LEFT = 22;
    private static final int BOTTOM = 23;
    private static final int RIGHT = 24;
    private static final int CENTER = 25;
    /**
     * Height in dp kept free below the panel; init subtracts it from the screen height to get
     * baseHeight.
     */
    public static final int BOTTOM_BAR_DP = 47;
    /**
     * Lowest bottom edge moveAndClamp allows; it starts as baseHeight and becomes screenHeight
     * after resetToFullScreen.
     */
    public int maxBottom;
    /**
     * Inset in pixels used by onDraw and getCutWidth/getCutHeight, and also the distance the
     * adjust methods let an edge pass the screen.
     */
    private int offset = 20;
    /**
     * 画布上的画笔
     */
    protected Paint paint = new Paint();
    /**
     * Highest top edge moveAndClamp allows.
     */
    private int topBound = 0;
    /**
     * 短边的边距
     */
    public int leftBound = 0;
    /**
     * 横边的边距
     */
    public int horizontalMargin = 0;
    /**
     * Working bounds for a resize: set from the view on ACTION_DOWN, changed by the adjust methods
     * and applied with layout in handleTouch.
     */
    private int startLeft;
    private int startRight;
    private int startTop;
    private int startBottom;
    private int dragMode;
    /**
     * 按下位置的坐标
     */
    protected int downRawX;
    protected int downRawY;
    private RelativeLayout parentLayout;
    private RelativeLayout innerLayout;
    private TextView textView;
    /**
     * Time in milliseconds of the latest ACTION_DOWN seen by onInterceptTouchEvent.
     */
    private long lastClickTime;
    protected int baseWidth;
    protected int baseHeight;
    protected int screenWidth;
    protected int screenHeight;
    private int stateFlag = 0;

    /**
     * While true, onTouch skips handleTouch, so a touch neither moves nor resizes the panel.
     */
    private boolean onlyClickable = true;

    /**
     * Panel type set by setType. Type 3 brings the panel to the front on press, consumes
     * ACTION_DOWN, and turns edge drags into moves instead of resizes.
     */
    private int type = 0;

    private boolean hidden = false;

    public boolean isOut() {
        return outside;
    }

    /**
     * True after setOut and false after setIn; animateToPosition reads it to choose the final
     * layout.
     */
    private boolean outside = false;

    /**
     * Saved windowed bounds: setOut stores the current ones here and setIn restores them. setIn
     * leaves the layout alone while inWidth is 0 or less.
     */
    private int inWidth = 0;
    private int inHeight = 0;
    private int inTop = 0;
    private int inLeft = 0;

    public void setInWidth(int inWidth) {
        this.inWidth = inWidth;
    }

    public void setInHeight(int inHeight) {
        this.inHeight = inHeight;
    }

    public int getInWidth() {
        return inWidth;
    }

    public int getInHeight() {
        return inHeight;
    }

    public void setInTop(int inTop) {
        this.inTop = inTop;
    }

    public void setInLeft(int inLeft) {
        this.inLeft = inLeft;
    }

    private OnCompleteDragListener completeDragListener;
    private OnClickDragButtonListener dragButtonListener;

    private boolean bottomVisible = true;
    private Context context;

    public DragResizeLayout(Context context) {
        super(context);
        this.context = context;

        setOnTouchListener(this);
        init();
    }

    public DragResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setOnTouchListener(this);
        init();
    }

    public DragResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        setOnTouchListener(this);
        init();
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    protected void init() {
        // Derives the limits from the screen. baseHeight is the screen height less the bottom bar,
        // baseWidth is a 16:9 width for that height, and leftBound is half the width left over.
        // With a 2400 x 1080 screen and dp2px giving 129, baseHeight is 951, baseWidth is 951 * 16
        // / 9 = 1690 and leftBound is (2400 - 1690) / 2 = 355.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        baseHeight = screenHeight - DensityUtil.dp2px(context, BOTTOM_BAR_DP);
        maxBottom = baseHeight;
        baseWidth = baseHeight * 16 / 9;
        leftBound = (screenWidth - baseWidth) / 2;
        horizontalMargin = leftBound;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes a one-pixel frame with a transparent color, inset by offset on every side: the
        // same area getCutWidth and getCutHeight measure.
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(offset, offset, getWidth() - this.offset, getHeight() - this.offset, paint);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only records the press time; interception is left to FrameLayout, so children still
        // receive the event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastClickTime = System.currentTimeMillis();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Positions and the drag mode are captured on every press, whether or not dragging is
            // enabled, so handleTouch always measures from the current gesture.
            startLeft = v.getLeft();
            startRight = v.getRight();
            startTop = v.getTop();
            startBottom = v.getBottom();
            downRawY = (int) event.getRawY();
            downRawX = (int) event.getRawX();
            dragMode = getDragMode(v, (int) event.getX(), (int) event.getY());
            // 小窗被按下时移到最上层
            if (type == 3) {
                // Removing and re-adding the panel makes it the parent's last child, which
                // FrameLayout draws on top; this is skipped when it is already last.
                ViewGroup parent = (ViewGroup) this.getParent();
                int childCount = parent.getChildCount();
                View child = parent.getChildAt(childCount - 1);
                if (child != this) {
                    parent.removeView(this);
                    parent.addView(this);

                }
            }
        }
        if (!onlyClickable) {
            handleTouch(v, event, action);
            // Redraws the panel after each handled event.
            invalidate();
        }
        // Only a press on a type 3 panel is consumed; every other event returns false, so the
        // view's own onTouchEvent also runs.
        return action == MotionEvent.ACTION_DOWN && type == 3 ? true : false;
    }

    /**
     * 处理touch 事件
     */
    protected void handleTouch(View v, MotionEvent event, int action) {
        boolean applyChanged = false;
        if (action == MotionEvent.ACTION_MOVE) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            // dx and dy are the change since the previous event, not since the press, because
            // downRawX and downRawY are moved to the current point at the end of each move.
            int dx = rawX - downRawX;
            int dy = rawY - downRawY;
            switch (dragMode) {
                case CENTER:
                    moveAndClamp(v, dx, dy);
                    break;
                // A corner drag changes two of the start* edges. TOP_LEFT with dx = 10 and dy = -5
                // moves startLeft right by 10 and startTop up by 5, within the limits of
                // adjustLeft and adjustTop.
                case TOP_LEFT:
                    adjustLeft(v, dx);
                    adjustTop(v, dy);
                    break;
                case TOP_RIGHT:
                    adjustRight(v, dx);
                    adjustTop(v, dy);
                    break;
                case BOTTOM_LEFT:
                    adjustLeft(v, dx);
                    adjustBottom(v, dy);
                    break;
                case BOTTOM_RIGHT:
                    adjustRight(v, dx);
                    adjustBottom(v, dy);
                    break;
                case LEFT:
                    // For a type 3 panel an edge press moves it like a centre press; for other
                    // types the switch changes nothing here.
                    if (type == 3) {
                        moveAndClamp(v, dx, dy);
                    }
                    break;
                case RIGHT:
                    if (type == 3) {
                        moveAndClamp(v, dx, dy);
                    }
                    break;
                case TOP:
                    if (type == 3) {
                        moveAndClamp(v, dx, dy);
                    }
                    break;
                case BOTTOM:
                    if (type == 3) {
                        moveAndClamp(v, dx, dy);
                    }
                    break;
                default:
                    break;
            }

            // 缩放时按调整后的边界重新布局
            applyChanged = type != 3 && dragMode != CENTER;
            if (applyChanged) {
                v.layout(startLeft, startTop, startRight, startBottom);
            }
            downRawX = rawX;
            downRawY = rawY;
        } else if (action == MotionEvent.ACTION_UP) {
            // On release the current position is written into new layout params at the present
            // size, so the next layout pass keeps the panel where the drag left it rather than at
            // its old margins.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    this.getWidth(), this.getHeight());
            layoutParams.leftMargin = v.getLeft();
            layoutParams.topMargin = v.getTop();
            layoutParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
            v.setLayoutParams(layoutParams);


            if (completeDragListener != null) {
                // scrollTo is true when the drag was a move rather than a resize: any centre or
                // edge drag for type 3, and only a centre drag for other types.
                boolean scrollTo = false;
                if (type == 3) {
                    if (dragMode == CENTER || dragMode == TOP || dragMode == BOTTOM || dragMode == LEFT || dragMode == RIGHT) {
                        scrollTo = true;
                    }
                } else {
                    if (dragMode == CENTER) {
                        scrollTo = true;
                    }
                }

                completeDragListener.onCompleteDrag(STATE_DRAG, scrollTo, getWidth(), getHeight());
            }
            dragMode = 0;
        }
    }

    /**
     * Shifts the view by dx, dy at its current size, then clamps it horizontally to 0 through
     * screenWidth - 2 * horizontalMargin and vertically to topBound through maxBottom, moving the
     * opposite edge along so the size is kept. With screenWidth 2400 and horizontalMargin 355 the
     * right limit is 1690, so a 400-wide view pushed to right 1800 ends at left 1290, right 1690.
     */
    private void moveAndClamp(View v, int dx, int dy) {
        int left = v.getLeft() + dx;
        int top = v.getTop() + dy;
        int right = v.getRight() + dx;
        int bottom = v.getBottom() + dy;
        if (left < 0) {
            left = 0;
            right = 0 + v.getWidth();
        }
        if (right > screenWidth - horizontalMargin * 2) {
            right = screenWidth - horizontalMargin * 2;
            left = right - v.getWidth();
        }
        if (top < topBound) {
            top =topBound;
            bottom = top + v.getHeight();
        }
        if (bottom > maxBottom) {
            bottom = maxBottom;
            top = bottom - v.getHeight();
        }
        v.layout(left, top, right, bottom);
    }

    /**
     * Moves the bottom edge by dy, no further than offset below the screen, and keeps the inner
     * height (total less twice offset) at least 200. With startTop 100, offset 20 and a new
     * startBottom of 300, the inner height is 160, so startBottom becomes 100 + 40 + 200 = 340.
     */
    private void adjustBottom(View v, int dy) {
        startBottom += dy;
        if (startBottom > screenHeight + offset) {
            startBottom = screenHeight + offset;
        }
        if (startBottom - startTop - offset * 2 < 200) {
            startBottom = startTop + offset * 2 + 200;
        }
    }

    /**
     * Mirrors adjustBottom for the top edge: startTop stays at least topBound - offset and at most
     * startBottom - 2 * offset - 200.
     */
    private void adjustTop(View v, int dy) {
        startTop += dy;
        if (startTop < topBound - offset) {
            startTop = topBound - offset;
        }
        if (startBottom - startTop - offset * 2 < 200) {
            startTop = startBottom - offset * 2 - 200;
        }
    }

    /**
     * Same rule across the width: startRight stays at most screenWidth + offset and at least
     * startLeft + 2 * offset + 200.
     */
    private void adjustRight(View v, int dx) {
        startRight += dx;
        if (startRight > screenWidth + offset) {
            startRight = screenWidth + offset;
        }
        if (startRight - startLeft - offset * 2 < 200) {
            startRight = startLeft + offset * 2 + 200;
        }
    }

    /**
     * startLeft stays at least -offset and at most startRight - 2 * offset - 200. With startRight
     * 400 and offset 20, a startLeft moved to 200 is pulled back to 160.
     */
    private void adjustLeft(View v, int dx) {
        startLeft += dx;
        if (startLeft < 0 - offset) {
            startLeft = 0 - offset;
        }
        if (startRight - startLeft - offset * 2 < 200) {
            startLeft = startRight - offset * 2 - 200;
        }
    }

    /**
     * Picks the drag mode from view-local x, y. Only the outermost pixel counts as an edge: x < 1
     * means x <= 0, and right - left - x <= 1 means x >= width - 1. With width 300, x = 299 is
     * RIGHT but x = 298 is CENTER. Corners are tested before single edges.
     */
    protected int getDragMode(View v, int x, int y) {
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();
        if (x < 1 && y < 1) {
            return TOP_LEFT;
        } else if (y < 1 && (right - left - x) <= 1) {
            return TOP_RIGHT;
        } else if (x < 1 && (bottom - top - y) <= 1) {
            return BOTTOM_LEFT;
        } else if ((right - left - x) <= 1 && (bottom - top - y) <= 1) {
            return BOTTOM_RIGHT;
        } else if (x < 1) {
            return LEFT;
        } else if (y < 1) {
            return TOP;
        } else if ((right - left - x) <= 1) {
            return RIGHT;
        } else if ((bottom - top - y) <= 1) {
            return BOTTOM;
        } else {
            return CENTER;
        }
    }

    public int getCutWidth() {
        // Size inside the inset. A 340 x 240 panel gives 300 x 200, the smallest inner size the
        // adjust methods allow.
        return this.getWidth() - offset * 2;
    }

    public int getCutHeight() {
        return this.getHeight() - offset * 2;
    }

    public void setBottomVisible(boolean show) {
        bottomVisible = show;
    }

    public void setOnlyClickable(boolean onlyClickable) {
        // The button listener is notified on every call, even when the value does not change.
        this.onlyClickable = onlyClickable;
        if (dragButtonListener != null) {
            dragButtonListener.onOnlyClickableChanged(onlyClickable);
        }
    }

    public boolean getOnlyClickable() {
        return onlyClickable;
    }

    public int getType() {
        return type;
    }

    public void setType(int videoType) {
        this.type = videoType;
    }


    public boolean getHide() {
        return hidden;
    }

    public interface OnCompleteDragListener {
        /**
         * 松手或进出大屏时
         *
         * @param centerScrollTo 滑动到中间
         */
        void onCompleteDrag(int state, boolean centerScrollTo, int width, int height);
    }

    public void setOnCompleteDragListener(OnCompleteDragListener onCompleteDragListener) {
        this.completeDragListener = onCompleteDragListener;
    }

    private int originalWidth;
    private int originalHeight;

    public void setOriginalSize(int originalWidth, int originalHeight) {
        // This size is applied by animateToPosition when it finishes while the panel is out.
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
    }

    public interface OnClickDragButtonListener {
        /**
         * 被点击隐藏时的事件
         *
         * @param state
         */
        void onDragGone(boolean state);

        /**
         * 被点击显示时的事件
         *
         * @param state
         */
        void onDragVisible(boolean state);

        /**
         * 进入大屏或小屏时的事件
         *
         * @param outState
         */
        void onOutStateChanged(boolean outState);

        /**
         * 拖动或者点击权限切换时候
         *
         * @param onlyClickable
         */
        void onOnlyClickableChanged(boolean onlyClickable);
    }


    public void setOnClickDragButtonListener(OnClickDragButtonListener onClickDragButtonListener) {
        this.dragButtonListener = onClickDragButtonListener;
    }

    public void setDragVisible(boolean state) {
        // Returns early when already visible, so hidden is cleared and the listener told only on
        // an actual change; state is passed to the listener as given.
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        hidden = false;
        if (dragButtonListener != null) {
            dragButtonListener.onDragVisible(state);
        }
    }

    public void setDragGone(boolean state) {
        // Returns early when already gone, so hidden is set and the listener told only on an
        // actual change.
        if (getVisibility() == GONE) {
            return;
        }
        setVisibility(GONE);
        hidden = true;
        if (dragButtonListener != null) {
            dragButtonListener.onDragGone(state);
        }
    }


    /**
     * 外部调用 恢复到保存的位置和大小
     */
    public void animateIn() {
        setIn(true);
    }

    public void setIn(boolean animate) {
        // outside is cleared before the size check, so with no saved width the panel is marked in
        // but keeps its current layout. The animate flag only decides whether the listeners hear
        // of the change; no animation runs here.
        outside = false;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(inWidth, inHeight);
        if (inWidth <= 0) {
            return;
        }
        layoutParams.topMargin = inTop;
        layoutParams.leftMargin = inLeft;
        setLayoutParams(layoutParams);

        if (animate) {
            if (dragButtonListener != null) {
                dragButtonListener.onOutStateChanged(outside);
            }
            if (completeDragListener != null) {
                completeDragListener.onCompleteDrag(STATE_IN, false, inWidth, inHeight);
            }
        }
    }

    /**
     * 外部调用 铺满父布局
     */
    public void animateOut() {
        setOut(true);
    }

    public void setOut(boolean animate) {
        outside = true;
        // Saves the current bounds before filling the parent so setIn can put the panel back. When
        // animate is true the parent's size is reported, which needs a ViewGroup parent.
        inTop = this.getTop();
        inLeft = this.getLeft();
        inWidth = this.getWidth();
        inHeight = this.getHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        if (animate) {
            if (dragButtonListener != null) {
                dragButtonListener.onOutStateChanged(outside);
            }
            if (completeDragListener != null) {
                completeDragListener.onCompleteDrag(STATE_OUT, false, ((ViewGroup) getParent()).getWidth(), ((ViewGroup) getParent()).getHeight());
            }
        }
    }

    public void setLayoutBounds(int left, int top, int width, int height) {
        // Places the panel at margins left and top with the given size; this takes effect on the
        // next layout pass.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        setLayoutParams(layoutParams);
    }

    public void animateToPosition(int left, int top) {
        // Slides the panel over 150 ms from its current left and top to the given ones at its
        // current size. It calls layout directly on each frame and writes margins only at the end,
        // so a later layout pass keeps the result.
        int end = 100;
        ValueAnimator animator = ValueAnimator.ofInt(1, end);

        int dLeft = getLeft();
        int dTop = getTop();
        int width = getWidth();
        int height = getHeight();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                       private IntEvaluator evaluator = new IntEvaluator();

                                       @Override
                                       public void onAnimationUpdate(ValueAnimator animation) {
                                           int value = (Integer) animation.getAnimatedValue();
                                           // Position comes from the animated fraction, not from
                                           // the 1..100 value: moving from left 100 to 500,
                                           // fraction 0.5 gives 300.
                                           float percent = animation.getAnimatedFraction();
                                           int newLeft = evaluator.evaluate(percent, dLeft, left);
                                           int newTop = evaluator.evaluate(percent, dTop, top);

                                           DragResizeLayout.this.layout(newLeft, newTop, newLeft + width, newTop + height);

                                           // On the frame where the value reaches 100 the target
                                           // margins are stored. If the panel is out, margins of 0
                                           // and the size from setOriginalSize replace them.
                                           if (value == end) {
                                               ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                                               marginLayoutParams.leftMargin = left;
                                               marginLayoutParams.topMargin = top;
                                               if (outside) {
                                                   marginLayoutParams.leftMargin = 0;
                                                   marginLayoutParams.topMargin = 0;
                                                   marginLayoutParams.width = originalWidth;
                                                   marginLayoutParams.height = originalHeight;
                                               }
                                               setLayoutParams(marginLayoutParams);
                                           }
                                       }
                                   }
        );
        animator.setDuration(150).start();
    }

    public void setRatioPosition(double topRatio, double leftRatio, double bottomRatio, double rightRatio) {
        // Sets the left and top margins to leftRatio and topRatio of the screen width and height,
        // keeping the current size. A leftRatio of 0.25 on a 2400-pixel-wide screen gives a left
        // margin of 600.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
        layoutParams.leftMargin = (int) (screenWidth * leftRatio);
        layoutParams.topMargin = (int) (screenHeight * topRatio);
        setLayoutParams(layoutParams);
    }

    public void resetToFullScreen() {
        // Lets moveAndClamp use the whole screen: the bottom limit becomes screenHeight and the
        // right limit becomes screenWidth.
        maxBottom = screenHeight;
        horizontalMargin = 0;
    }
}
