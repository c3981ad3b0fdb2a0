/*
 * Paints a faint translucent black rectangle behind its children, reaching halfway into the
 * padding on each side.
 */
package us.renbenix.april.appbase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws a shade in its padding around the content, halfway out from the
 * content's edges.
 */
public class ShadeLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadeLayout(Context context) {
        this(context, null);
    }

    public ShadeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x33000000);
        // FrameLayout skips onDraw by default; without this the shade is never painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With padding 16 on every side of a 200 by 100 view, the rect runs from 8,8 to 192,92.
        // Children draw after onDraw, so the shade lies beneath the content as well as around it.
        canvas.drawRect(getPaddingLeft() / 2f, getPaddingTop() / 2f,
                getWidth() - getPaddingRight() / 2f, getHeight() - getPaddingBottom() / 2f, paint);
    }
}
