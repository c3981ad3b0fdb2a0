/*
 * Lets the user resize two neighbouring children by dragging near the edge they share, while
 * scroll is enabled. A touch-down in a band just inside a child's edge that faces a neighbour
 * picks that child, the neighbour and a direction. The layout then intercepts the gesture and
 * feeds it to a GestureDetector, whose scroll steps re-measure and re-lay out both children live
 * within size limits. On up or cancel, the final measured sizes are written into both children's
 * layout params and the listener gets onResizeEnd for each. scrollDirection, leftChild and
 * rightChild carry the drag state between touch events, and a nonzero direction marks an active
 * drag.
 */
package us.renbenix.april.module.edit.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.util.Pools;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import us.renbenix.april.appbase.geometry.AppEnvironment;

/**
 * Linear layout whose adjacent children can be resized by dragging the gap between them.
 */
public class FixLinearLayout extends LinearLayout {

    public interface ResizeListener {
        void onResizeEnd(View resizedChild);

        void onLeftChildResized(View resizedChild, int deltaSize);

        void onRightChildResized(View resizedChild, int deltaSize);

        void onChildMoved(View resizedChild, int deltaSize);

        void onNextChildMoved(View nextChild, int deltaSize);
    }

    /**
     * Shared by all instances and computed once from 50dp. Half of it is the width of the edge hit
     * band, and one and a half times it is the smallest size a drag may leave. For example, 75 px
     * gives a 37 px band and a 112 px minimum after integer division.
     */
    public static int minChildSize = AppEnvironment.getInstance().dpToPx(50.0F);
    /**
     * Upper limit on either child's size after a drag step.
     */
    public static int maxChildSize = AppEnvironment.getInstance().dpToPx(600.0F);

    private boolean scrollEnable = false;
    /**
     * 0 when no drag is active; -1 when the touch hit the touched child's start edge, 1 when it
     * hit its end edge.
     */
    private int scrollDirection = 0;
    /**
     * Always the touched child, with rightChild the neighbour at index plus direction, so for
     * direction -1 rightChild is the earlier child on screen.
     */
    private View leftChild;
    private View rightChild;

    private ResizeListener scrollListener;

    /**
     * Holds up to five Rects; acquire() builds a new Rect when the pool is empty, so it never
     * returns null, and checkGapHit returns each one after use.
     */
    private Pools.SimplePool<Rect> rectPool = new Pools.SimplePool<Rect>(5) {
        @Override
        public Rect acquire() {
            Rect rect = super.acquire();
            if (rect == null) {
                rect = new Rect();
            }
            return rect;
        }
    };

    /**
     * Field initializers run after the LinearLayout constructor, so getContext() is already set
     * here. onScroll distances are the previous position minus the current one, so negating them
     * gives the finger's movement; the int cast truncates, e.g. -3.7 becomes 3.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollChildren(-(int) distanceX, -(int) distanceY);
            return true;
        }
    });

    public FixLinearLayout(Context context) {
        this(context, null);
    }

    public FixLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When false, dispatch, intercept and touch handling fall straight through to LinearLayout.
     */
    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    public void setOnScrollListener(ResizeListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollEnable) {
            // A down event either starts a drag on the pair found at a gap and asks ancestors not
            // to intercept, or allows them to intercept again.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                int touchGap = findTouchGap(ev);
                if (touchGap != 0) {
                    // Runs the same scan as findTouchGap, so the index is the child whose band
                    // produced touchGap and the pair is consistent.
                    int childIndex = findTouchedChildIndex(ev);
                    scrollDirection = touchGap;
                    leftChild = getChildAt(childIndex);
                    rightChild = getChildAt(childIndex + touchGap);
                    requestDisallowInterceptTouchEvent(true);
                } else {
                    requestDisallowInterceptTouchEvent(false);
                }
            }

            // Ends an active drag: it commits the sizes, clears the pair and lets ancestors
            // intercept again.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                if (scrollDirection != 0) {
                    finishScroll();

                    scrollDirection = 0;
                    leftChild = null;
                    rightChild = null;
                    requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because dispatchTouchEvent sets scrollDirection before calling super, even the down that
        // hit a gap is intercepted, so children under the gap never receive it.
        if (scrollEnable && scrollDirection != 0) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollEnable && scrollDirection != 0) {
            // The detector gets the whole stream from the down onwards, which it needs to compute
            // scroll distances.
            gestureDetector.onTouchEvent(event);
            return true;
        }

        return super.onTouchEvent(event);
    }

    private void scrollChildren(int distanceX, int distanceY) {
        int direction = scrollDirection;
        View leftChild = this.leftChild;
        View rightChild = this.rightChild;

        if (direction == 0 || leftChild == null || rightChild == null) {
            return;
        }

        // Example with direction 1, widths 300 and 200 and distanceX 20: the touched child becomes
        // 320 and the next child 180, as long as both stay within the limits.
        if (getOrientation() == HORIZONTAL) {
            int leftChildNewWidth;
            if (direction == -1) {
                leftChildNewWidth = leftChild.getMeasuredWidth() - distanceX;
            } else {
                leftChildNewWidth = leftChild.getMeasuredWidth() + distanceX;
            }

            int rightChildNewWidth;
            if (direction == -1) {
                rightChildNewWidth = rightChild.getMeasuredWidth() + distanceX;
            } else {
                rightChildNewWidth = rightChild.getMeasuredWidth() - distanceX;
            }

            // A step that breaks a limit is dropped entirely, not clamped, so a fast drag past a
            // limit leaves both sizes unchanged for that step.
            if (leftChildNewWidth < minChildSize * 3 / 2 || rightChildNewWidth < minChildSize * 3 / 2
                    || leftChildNewWidth > maxChildSize || rightChildNewWidth > maxChildSize) {
                return;
            }

            // Both children are measured EXACTLY at their new size, keeping the other dimension;
            // their layout params stay unchanged until finishScroll.
            leftChild.measure(
                    MeasureSpec.makeMeasureSpec(leftChildNewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(leftChild.getMeasuredHeight(), MeasureSpec.EXACTLY));

            rightChild.measure(
                    MeasureSpec.makeMeasureSpec(rightChildNewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rightChild.getMeasuredHeight(), MeasureSpec.EXACTLY));

            // Only the shared edge moves by distanceX; each child's outer edge stays where it was,
            // so the pair's combined span is unchanged.
            leftChild.layout(direction == -1 ? leftChild.getLeft() + distanceX : leftChild.getLeft(),
                    leftChild.getTop(),
                    direction == -1 ? leftChild.getRight() : leftChild.getRight() + distanceX,
                    leftChild.getBottom());

            rightChild.layout(direction == -1 ? rightChild.getLeft() : rightChild.getLeft() + distanceX,
                    rightChild.getTop(),
                    direction == -1 ? rightChild.getRight() + distanceX : rightChild.getRight(),
                    rightChild.getBottom());

            // The later child on screen always gets onChildMoved with distanceX, and the earlier
            // child gets onNextChildMoved with -distanceX.
            if (scrollListener != null) {
                if (direction == -1) {
                    scrollListener.onChildMoved(leftChild, distanceX);
                    scrollListener.onNextChildMoved(rightChild, -distanceX);
                }

                if (direction == 1) {
                    scrollListener.onNextChildMoved(leftChild, -distanceX);
                    scrollListener.onChildMoved(rightChild, distanceX);
                }
            }

        } else {
            // Mirrors the horizontal branch on heights, tops and bottoms, using distanceY.
            int leftChildNewHeight;
            if (direction == -1) {
                leftChildNewHeight = leftChild.getMeasuredHeight() - distanceY;
            } else {
                leftChildNewHeight = leftChild.getMeasuredHeight() + distanceY;
            }

            int rightChildNewHeight;
            if (direction == -1) {
                rightChildNewHeight = rightChild.getMeasuredHeight() + distanceY;
            } else {
                rightChildNewHeight = rightChild.getMeasuredHeight() - distanceY;
            }

            if (leftChildNewHeight < minChildSize * 3 / 2 || rightChildNewHeight < minChildSize * 3 / 2
                    || leftChildNewHeight > maxChildSize || rightChildNewHeight > maxChildSize) {
                return;
            }

            leftChild.measure(
                    MeasureSpec.makeMeasureSpec(leftChild.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(leftChildNewHeight, MeasureSpec.EXACTLY));

            rightChild.measure(
                    MeasureSpec.makeMeasureSpec(rightChild.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rightChildNewHeight, MeasureSpec.EXACTLY));

            leftChild.layout(leftChild.getLeft(),
                    direction == -1 ? leftChild.getTop() + distanceY : leftChild.getTop(),
                    leftChild.getRight(),
                    direction == -1 ? leftChild.getBottom() : leftChild.getBottom() + distanceY);

            rightChild.layout(rightChild.getLeft(),
                    direction == -1 ? rightChild.getTop() : rightChild.getTop() + distanceY,
                    rightChild.getRight(),
                    direction == -1 ? rightChild.getBottom() + distanceY : rightChild.getBottom());

            // The later child always gets onLeftChildResized and the earlier child
            // onRightChildResized, both with -distanceY.
            if (scrollListener != null) {
                if (direction == -1) {
                    scrollListener.onLeftChildResized(leftChild, -distanceY);
                    scrollListener.onRightChildResized(rightChild, -distanceY);
                }

                if (direction == 1) {
                    scrollListener.onRightChildResized(leftChild, -distanceY);
                    scrollListener.onLeftChildResized(rightChild, -distanceY);
                }
            }
        }
    }

    /**
     * Writes the measured width and height into each child's layout params as fixed pixel values,
     * so the next layout pass keeps the dragged sizes instead of restoring the old ones.
     */
    private void finishScroll() {
        int direction = scrollDirection;
        View leftChild = this.leftChild;
        View rightChild = this.rightChild;

        if (direction == 0 || leftChild == null || rightChild == null) {
            return;
        }

        LayoutParams leftChildLp = (LayoutParams) leftChild.getLayoutParams();
        leftChildLp.width = leftChild.getMeasuredWidth();
        leftChildLp.height = leftChild.getMeasuredHeight();
        leftChild.setLayoutParams(leftChildLp);

        LayoutParams rightChildLp = (LayoutParams) rightChild.getLayoutParams();
        rightChildLp.width = rightChild.getMeasuredWidth();
        rightChildLp.height = rightChild.getMeasuredHeight();
        rightChild.setLayoutParams(rightChildLp);

        if (scrollListener != null) {
            scrollListener.onResizeEnd(leftChild);
            scrollListener.onResizeEnd(rightChild);
        }
    }

    /**
     * Returns the direction from the first child, in index order, whose band contains the touch,
     * and 0 when there are fewer than two children or no band is hit.
     */
    private int findTouchGap(MotionEvent e) {
        int totalChild = getChildCount();
        if (totalChild == 0 || totalChild == 1) {
            return 0;
        }

        for (int i = 0; i < totalChild; i++) {
            int checkRet = checkGapHit(e, i, totalChild);
            if (checkRet != 0) {
                return checkRet;
            }
        }

        return 0;
    }

    /**
     * Compares raw screen coordinates with the child's global visible rect. The first child tests
     * only its end band, the last child only its start band, and middle children test both. When
     * both bands of a middle child match, the end test runs second, so 1 wins. Example: with a 37
     * px band and a right edge at 400, a touch at x = 380 lies in (363, 400] and returns 1.
     */
    private int checkGapHit(MotionEvent e, int targetIndex, int totalChild) {
        View targetChild = getChildAt(targetIndex);
        Rect globalRect = rectPool.acquire();
        targetChild.getGlobalVisibleRect(globalRect);

        int ret = 0;

        if (getOrientation() == HORIZONTAL) {
            float touchX = e.getRawX();
            if (targetIndex == 0 && isBetween(touchX, globalRect.right - minChildSize / 2, globalRect.right)) {
                ret = 1;
            }
            if (targetIndex > 0 && targetIndex < totalChild - 1) {
                if (isBetween(touchX, globalRect.left, globalRect.left + minChildSize / 2)) {
                    ret = -1;
                }
                if (isBetween(touchX, globalRect.right - minChildSize / 2, globalRect.right)) {
                    ret = 1;
                }
            }
            if (targetIndex == totalChild - 1) {
                if (isBetween(touchX, globalRect.left, globalRect.left + minChildSize / 2)) {
                    ret = -1;
                }
            }
        } else {
            float touchY = e.getRawY();
            if (targetIndex == 0 && isBetween(touchY, globalRect.bottom - minChildSize / 2, globalRect.bottom)) {
                ret = 1;
            }
            if (targetIndex > 0 && targetIndex < totalChild - 1) {
                if (isBetween(touchY, globalRect.top, globalRect.top + minChildSize / 2)) {
                    ret = -1;
                }
                if (isBetween(touchY, globalRect.bottom - minChildSize / 2, globalRect.bottom)) {
                    ret = 1;
                }
            }
            if (targetIndex == totalChild - 1) {
                if (isBetween(touchY, globalRect.top, globalRect.top + minChildSize / 2)) {
                    ret = -1;
                }
            }
        }

        rectPool.release(globalRect);

        return ret;
    }

    /**
     * Returns the index of the same first hit that findTouchGap finds. For a shared edge at x =
     * 400 with a 37 px band, a touch at 390 picks the earlier child with direction 1, and a touch
     * at 410 picks the later child with -1; both choices give the same pair.
     */
    private int findTouchedChildIndex(MotionEvent e) {
        int totalChild = getChildCount();
        if (totalChild == 0 || totalChild == 1) {
            return 0;
        }

        for (int i = 0; i < totalChild; i++) {
            int checkRet = checkGapHit(e, i, totalChild);
            if (checkRet != 0) {
                return i;
            }
        }

        return 0;
    }

    /**
     * The lower bound is exclusive and the upper bound inclusive.
     */
    private boolean isBetween(float value, float min, float max) {
        return value > min && value <= max;
    }
}
