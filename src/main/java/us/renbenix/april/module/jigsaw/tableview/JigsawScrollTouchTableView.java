/*
 * Hosts one JigsawSpliceTableView in a scroll view and stores every scroll offset in
 * AppEnvironment. Drags in the child call lockScroll to freeze scrolling. The child asks
 * getScrollPointAt for positions given as a ratio of the scroll range. scrollToItem and
 * animateScrollTo move the view with an animation whose length comes from an integer resource.
 */
package us.renbenix.april.module.jigsaw.tableview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import us.renbenix.april.appbase.geometry.AnimatorTools;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.view.JigsawScrollableView;

public class JigsawScrollTouchTableView extends DisableScrollScrollView implements TouchTableHost {
    private JigsawTouchTableView touchTableView;

    public JigsawScrollTouchTableView(Context context) {
        super(context);
        init(context);
    }

    public JigsawScrollTouchTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JigsawScrollTouchTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        setFillViewport(true);
        // The shared offset is reset at creation so it does not keep an older value before the
        // first scroll event arrives.
        AppEnvironment.setScrollOffset(0, 0);

        touchTableView = new JigsawSpliceTableView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(touchTableView, layoutParams);
    }

    @Override
    public JigsawTouchTableView getTouchTableView() {
        return touchTableView;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        AppEnvironment.setScrollOffset(scrollX, scrollY);
    }

    public void lockScroll(final boolean lock) {
        setIsLockScroll(lock);
        // Besides locking this view, asks ancestors not to intercept touches, so an outer scroller
        // cannot take over a drag in progress.
        requestDisallowInterceptTouchEvent(lock);
    }

    /**
     * Returns a delta from the current scroll, not an absolute position. The range is content
     * height minus viewport height: content 2000, viewport 800 and ratio 0.5 give target 600, and
     * at scrollY 200 the result is (0, 400).
     */
    public Point getScrollPointAt(float ratio) {
        View contentView = getChildAt(0);
        int height = contentView.getHeight() - getHeight();

        int targetY = Math.round(height * ratio);
        return new Point(0, targetY - getScrollY());
    }

    public void scrollToItem(final JigsawScrollableView view) {
        Rect itemRect = JigsawDataTools.toRect(touchTableView.getTableViewWidth(), touchTableView.getTableViewHeight(), view.getJigsawItemData().getRectF());
        Rect containerRect = AppEnvironment.adjustRect(new Rect(0, 0, touchTableView.getVisualWidth(), touchTableView.getVisualHeight()));

        // These offsets would bring the item's center onto the visible area's center, both in
        // table pixel coordinates. computeScrollPoint turns them into the scroll target that is
        // animated to.
        int dx = containerRect.centerX() - itemRect.centerX();
        int dy = containerRect.centerY() - itemRect.centerY();

        Point targetPoint = computeScrollPoint(dx, dy);
        animateScrollTo(targetPoint.x, targetPoint.y);
    }

    public void animateScrollTo(int x, int y) {
        int time = AppEnvironment.getInstance().getInteger(R.integer.switch_animator_time);
        AnimatorTools.animateScroll(this, x, y, time, null, null);
    }
}
