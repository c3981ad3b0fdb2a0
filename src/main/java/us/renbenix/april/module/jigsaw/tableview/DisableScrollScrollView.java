/*
 * A ScrollView with two switches and helpers for moving rects between its own coordinates and its
 * content's. lockScroll keeps touches flowing to the children but stops this view from
 * intercepting or scrolling. shielded stops dispatch altogether, so neither the view nor its
 * children react. Scroll changes reach an optional listener after the normal handling, and
 * computeScrollPoint clamps a wanted move to the content's range.
 */
package us.renbenix.april.module.jigsaw.tableview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that can be held still, for example while one of its items is dragged.
 */
public class DisableScrollScrollView extends ScrollView {
    private boolean lockScroll;
    private boolean shielded;
    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScrolled(int left, int top, int oldLeft, int oldTop);
    }

    public DisableScrollScrollView(Context context) {
        super(context);
    }

    public DisableScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableScrollScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsLockScroll(boolean lock) {
        lockScroll = lock;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * A shielded view and its content take no touches.
     */
    public void setShieldState(boolean shield) {
        shielded = shield;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false here drops the whole event stream, downs included, before any child sees
        // it.
        return !shielded && super.dispatchTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // The listener hears the change only after ScrollView has done its own handling.
        if (scrollListener != null) {
            scrollListener.onScrolled(left, top, oldLeft, oldTop);
        }
    }

    public int getMaxScroll() {
        // This is the child's height minus this view's, never negative: a 2000 px child in an 800
        // px view gives 1200, and a shorter child gives 0.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
    }

    public int getScrollableDistance_Up() {
        return getScrollY();
    }

    public int getScrollableDistance_Down() {
        // For example, a maximum of 1200 with scrollY at 300 leaves 900.
        return getMaxScroll() - getScrollY();
    }

    /**
     * The given rect of this view, in the content's coordinates, as a new rect.
     */
    public Rect toContentRect(Rect rect) {
        Rect result = new Rect(rect);
        result.offset(getScrollX(), getScrollY());
        return result;
    }

    public RectF toContentRectF(RectF rect) {
        RectF result = new RectF(rect);
        result.offset(getScrollX(), getScrollY());
        return result;
    }

    /**
     * Moves a rect of the content into this view's coordinates, in place.
     */
    public void toVisualRect(Rect rect) {
        // The offset is the reverse of toContentRect's, and this one changes the caller's rect
        // instead of returning a copy.
        rect.offset(-getScrollX(), -getScrollY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With the lock on, this view never takes a gesture from its child, so a drag inside the
        // content goes on undisturbed.
        return !lockScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !lockScroll && super.onTouchEvent(event);
    }

    /**
     * The scroll position that moves the content by (dx, dy), kept within the content.
     */
    public Point computeScrollPoint(int dx, int dy) {
        int maxY = getMaxScroll();
        int maxX = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
        // A finger move of dy carries the content by dy, so the scroll goes the other way: scrollY
        // 500 and dy 100 give 400, and each axis is clamped to the range from 0 to its maximum.
        return new Point(Math.max(0, Math.min(maxX, getScrollX() - dx)), Math.max(0, Math.min(maxY, getScrollY() - dy)));
    }
}
