package us.renbenix.april.module.jigsaw.tableview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that can be held still, for example while one of its items is dragged.
 */
public class DisableScrollScrollView extends ScrollView {
    private boolean lockScroll;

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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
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
        int maxY = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
        int maxX = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
        return new Point(Math.max(0, Math.min(maxX, getScrollX() - dx)), Math.max(0, Math.min(maxY, getScrollY() - dy)));
    }
}
