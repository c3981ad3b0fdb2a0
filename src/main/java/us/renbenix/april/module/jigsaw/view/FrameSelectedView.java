/*
 * Draws a selection frame over its whole area through a SelectionFrameDrawable, but only while a
 * frame rect is set. setRect passes the rect, edge flags and corner radius to the drawable and
 * redraws.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FrameSelectedView extends View {

    private SelectionFrameDrawable frameDrawable;
    private boolean selected;

    public FrameSelectedView(Context context) {
        super(context);
        initDrawable(context);
    }

    public FrameSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable(context);
    }

    public FrameSelectedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawable(context);
    }

    private void initDrawable(Context context) {
        frameDrawable = new SelectionFrameDrawable();
        frameDrawable.init(context);
    }

    public void setLinePaintWidth(float lineWidth) {
        frameDrawable.setStrokeWidth(lineWidth);
    }
    
    public void setScrollNode(boolean scrollNode) {
        frameDrawable.setHandlesVisible(scrollNode);
    }
    
    public void setRect(Rect rect, boolean edgeLeft, boolean edgeTop, boolean edgeRight, boolean edgeBottom, int radius) {
        // A null rect clears the selection, and onDraw then draws nothing.
        selected = (rect != null);
        frameDrawable.setFrame(rect, edgeLeft, edgeTop, edgeRight, edgeBottom, radius);
        invalidate();
    }

    public void setRect(Rect rect, int radius) {
        setRect(rect, false, false, false, false, radius);
    }
    
    public boolean isSelected() {
        // Returns this view's own frame flag, not the View selected state set by setSelected.
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (selected) {
            // Bounds are reset on each draw so the frame follows any change in view size.
            frameDrawable.setBounds(0, 0, getWidth(), getHeight());
            frameDrawable.draw(canvas);
        }
    }
}
