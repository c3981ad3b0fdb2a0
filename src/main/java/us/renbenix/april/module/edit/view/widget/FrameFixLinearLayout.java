/*
 * Draws a selection frame over a resizable FixLinearLayout when the frame is enabled. setRect
 * passes the frame rectangle, edge flags and offset to a SelectionFrameDrawable and then
 * invalidates. dispatchDraw draws the frame after the children, with the drawable's bounds set to
 * this view's full size.
 */
package us.renbenix.april.module.edit.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import us.renbenix.april.module.jigsaw.view.SelectionFrameDrawable;

public class FrameFixLinearLayout extends FixLinearLayout {

    /**
     * Both constructors go through the two-argument one, which calls init(context) on this
     * drawable.
     */
    private SelectionFrameDrawable frameDrawer = new SelectionFrameDrawable();
    private boolean frameEnabled;

    public FrameFixLinearLayout(Context context) {
        this(context, null);
    }

    public FrameFixLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameDrawer.init(context);
    }

    public void setScrollNode(boolean scrollNode) {
        // Only changes the handle visibility on the drawable and does not invalidate this view.
        frameDrawer.setHandlesVisible(scrollNode);
    }

    public void setRect(Rect rect, boolean edgeLeft, boolean edgeTop
            , boolean edgeRight, boolean edgeBottom, int offset) {
        frameDrawer.setFrame(rect, edgeLeft, edgeTop, edgeRight, edgeBottom, offset);
        invalidate();
    }

    public void setRect(Rect rect, int offset) {
        // Passes false for all four edge flags.
        setRect(rect, false, false, false, false, offset);
    }

    public void setFrameEnable(boolean enable) {
        frameEnabled = enable;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super places the frame on top of the children.
        super.dispatchDraw(canvas);
        if (frameEnabled) {
            frameDrawer.setBounds(0, 0, getWidth(), getHeight());
            frameDrawer.draw(canvas);
        }
    }
}
