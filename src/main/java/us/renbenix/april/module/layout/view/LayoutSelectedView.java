/*
 * Paints each rectangle in the scroller list as a solid blue fill, and separately works out handle
 * rectangles for up to four edges of a selection frame. setFrame stores the frame and the edge
 * flags. For each enabled edge it builds a handle that is handleSize thick, centred on that edge
 * line, and spans the middle half of the edge's length. A disabled edge leaves its handle field as
 * it was, so a handle built by an earlier call stays in place.
 */
package us.renbenix.april.module.layout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.module.R;

public class LayoutSelectedView extends View {
    /**
     * Which frame edges get a handle; setFrame sets all four together.
     */
    private boolean leftEnabled;
    private boolean topEnabled;
    private boolean rightEnabled;
    private boolean bottomEnabled;

    /**
     * Bounds from the last setFrame call; the handle positions are derived from it.
     */
    private Rect frame;

    private Rect leftHandle;
    private Rect topHandle;
    private Rect rightHandle;
    private Rect bottomHandle;

    /**
     * Drawn in full on every onDraw; setScrollerList replaces the reference and does not copy the
     * list or invalidate the view.
     */
    private List<RectF> scrollerRects = new ArrayList<RectF>();

    /**
     * Stored by setOnPhotoScrollListener; the interface declares no methods.
     */
    private PhotoScrollListener photoScrollListener;

    public LayoutSelectedView(Context context) {
        super(context);
        init();
    }

    public LayoutSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LayoutSelectedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    public void setScrollerList(List<RectF> rectFList) {
        // Must not be null, because onDraw iterates the list without a check.
        scrollerRects = rectFList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rects are filled in list order, so where two overlap the later one covers the earlier.
        for (RectF rect : scrollerRects) {
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
        }
    }

    public void setFrame(Rect frame, boolean leftEnabled, boolean topEnabled, boolean rightEnabled, boolean bottomEnabled) {
        this.frame = frame;
        this.leftEnabled = leftEnabled;
        this.topEnabled = topEnabled;
        this.rightEnabled = rightEnabled;
        this.bottomEnabled = bottomEnabled;

        // getDimension returns the resource as a float already scaled to pixels, so halving it can
        // give a fractional offset.
        float handleSize = getResources().getDimension(R.dimen.layout_selected_view_size);
        if (this.leftEnabled) {
            leftHandle = new Rect();
            // Example: frame left 100, top 0, bottom 400, handleSize 40 gives left 80, right 120,
            // top 100, bottom 300, a bar straddling the left edge over its middle half.
            int height = frame.bottom - frame.top;
            leftHandle.left = Math.round(this.frame.left - handleSize / 2);
            // Dividing by 4f keeps the fraction: a height of 401 gives 100.25 before rounding,
            // where int division would truncate to 100.
            leftHandle.top = Math.round(this.frame.top + height / 4f);
            leftHandle.right = Math.round(leftHandle.left + handleSize);
            leftHandle.bottom = Math.round(this.frame.bottom - height / 4f);
        }
        if (this.rightEnabled) {
            rightHandle = new Rect();
            int height = frame.bottom - frame.top;
            rightHandle.left = Math.round(this.frame.right - handleSize / 2);
            rightHandle.top = Math.round(this.frame.top + height / 4f);
            rightHandle.right = Math.round(rightHandle.left + handleSize);
            rightHandle.bottom = Math.round(this.frame.bottom - height / 4f);
        }

        // Mirrors the left handle on the other axis: frame left 0, right 200, top 50, handleSize
        // 40 gives x 50..150 and y 30..70.
        if (this.topEnabled) {
            topHandle = new Rect();
            int width = frame.right - frame.left;
            topHandle.left = Math.round(this.frame.left + width / 4f);
            topHandle.top = Math.round(this.frame.top - handleSize / 2);
            topHandle.right = Math.round(this.frame.right - width / 4f);
            topHandle.bottom = Math.round(topHandle.top + handleSize);
        }

        if (this.bottomEnabled) {
            bottomHandle = new Rect();
            int width = frame.right - frame.left;
            bottomHandle.left = Math.round(this.frame.left + width / 4f);
            bottomHandle.top = Math.round(this.frame.bottom - handleSize / 2);
            bottomHandle.right = Math.round(this.frame.right - width / 4f);
            bottomHandle.bottom = Math.round(bottomHandle.top + handleSize);
        }
    }

    public void setOnPhotoScrollListener(PhotoScrollListener photoScrollListener) {
        this.photoScrollListener = photoScrollListener;
    }

    public static interface PhotoScrollListener {

    }
}
