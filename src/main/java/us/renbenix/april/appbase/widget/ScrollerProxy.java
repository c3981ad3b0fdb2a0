/*
 * Drives a view's scrolling through a scroller the caller supplies. replaceScroller must succeed
 * first, so the view's own scroll handling reads positions from that same scroller; smoothScrollBy
 * then starts a fixed-length scroll on it and asks for a redraw.
 */
package us.renbenix.april.appbase.widget;

import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

import us.renbenix.common.log.Logger;

/**
 * Puts its own OverScroller in place of a scroll view's internal one, so that view's
 * computeScroll follows this scroller's easing.
 */
public class ScrollerProxy {
    private static final int SCROLL_DURATION = 400;
    private final View view;
    private final OverScroller scroller;

    public ScrollerProxy(View view, OverScroller scroller) {
        this.view = view;
        this.scroller = scroller;
    }

    /**
     * Owner must be the class that declares the field, since getDeclaredField does not search
     * superclasses. Any failure is logged and returned as false, and the view keeps its own
     * scroller.
     */
    public boolean replaceScroller(String fieldName, Class<?> owner) {
        try {
            Field field = owner.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(view, scroller);
            return true;
        } catch (Exception e) {
            Logger.w("ScrollerProxy :replaceScroller: " + e.getMessage());
            return false;
        }
    }

    public void smoothScrollBy(int dx, int dy) {
        // A running scroll is stopped first; the new one always starts from the view's current
        // scroll offsets, not from the old target.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(view.getScrollX(), view.getScrollY(), dx, dy, SCROLL_DURATION);
        // Asks for a redraw on the next frame so the view's computeScroll runs and starts reading
        // the new scroll; without it nothing moves until something else invalidates the view.
        view.postInvalidateOnAnimation();
    }
}
