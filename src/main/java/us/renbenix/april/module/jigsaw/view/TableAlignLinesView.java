/*
 * Draws up to two snap guide lines, one horizontal and one vertical, in cyan at a width of one dp.
 * Showing a line replaces the previous one on the same axis, and every change redraws the view.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.edit.tools.align.AlignSuckData;

/**
 * The guide lines shown while a dragged item snaps, one per axis.
 */
public class TableAlignLinesView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AlignSuckData horizontalLine;
    private AlignSuckData verticalLine;

    public TableAlignLinesView(Context context) {
        super(context);
        paint.setColor(Color.CYAN);
        paint.setStrokeWidth(AppEnvironment.dpToPx(context, 1));
    }

    public void showLine(AlignSuckData line) {
        if (line.isHorizontal()) {
            horizontalLine = line;
        } else {
            verticalLine = line;
        }
        invalidate();
    }

    /**
     * Clears only the given axis and leaves the other line shown.
     */
    public void clearLine(boolean horizontal) {
        if (horizontal) {
            horizontalLine = null;
        } else {
            verticalLine = null;
        }
        invalidate();
    }

    public void clearLines() {
        horizontalLine = null;
        verticalLine = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Either slot may be null, so each line is drawn on its own, in this view's own
        // coordinates.
        for (AlignSuckData line : new AlignSuckData[]{horizontalLine, verticalLine}) {
            if (line != null) {
                canvas.drawLine(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY(), paint);
            }
        }
    }
}
