/*
 * Draws each rect of every LayoutBounds it is given as a filled rectangle in one paint colour,
 * over whatever lies beneath. Setting a new list replaces the old one and redraws.
 */
package us.renbenix.april.module.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.module.layout.data.LayoutBounds;

/**
 * Shows the draggable border lines, for debugging.
 */
public class ScrollerLineTestView extends View {
    private final Paint paint = new Paint();
    private List<LayoutBounds> lines = new ArrayList<LayoutBounds>();

    public ScrollerLineTestView(Context context) {
        super(context);
        paint.setColor(Color.argb(0x80, 0xff, 0, 0));
    }

    public void setScrollerLineList(List<LayoutBounds> lines) {
        // The list is kept by reference, so later changes to it show on the next draw. It must not
        // be null, because onDraw iterates it.
        this.lines = lines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (LayoutBounds line : lines) {
            for (RectF rect : line.getRects()) {
                canvas.drawRect(rect, paint);
            }
        }
    }
}
