/*
 * Clips everything the layout draws, background and children, to a rounded rectangle whose corner
 * radii come from XML attributes. The path is rebuilt from the current width and height on each
 * draw, so it follows size changes.
 */
package us.renbenix.april.appbase.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import us.renbenix.april.bappbase.R;

public class ClipArcLayout extends RelativeLayout {
    private Path clipPath = new Path();
    private RectF rect = new RectF();
    private float[] radii;

    public ClipArcLayout(Context context) {
        this(context, null);
    }

    public ClipArcLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipArcLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources.Theme theme = getContext().getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.ClipArcLayout, defStyle, 0);

        int allRadius = a.getDimensionPixelSize(R.styleable.ClipArcLayout_allRadius, 0);
        int topLeftRadius = a.getDimensionPixelSize(R.styleable.ClipArcLayout_topLeftRadius, 0);
        int topRightRadius = a.getDimensionPixelSize(R.styleable.ClipArcLayout_topRightRadius, 0);
        int bottomLeftRadius = a.getDimensionPixelSize(R.styleable.ClipArcLayout_bottomLeftRadius, 0);
        int bottomRightRadius = a.getDimensionPixelSize(R.styleable.ClipArcLayout_bottomRightRadius, 0);
        a.recycle();
        // A non-zero allRadius overrides all four corner attributes. The array holds an x and a y
        // radius per corner, in the order Path.addRoundRect expects: top-left, top-right,
        // bottom-right, bottom-left.
        if(allRadius == 0){
            radii = new float[] {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        }else{
            radii = new float[] {allRadius, allRadius, allRadius, allRadius, allRadius, allRadius, allRadius, allRadius};
        }
    }

    /**
     * The clip wraps super.draw, so the background is clipped as well as the children. save and
     * restore keep the clip from affecting later drawing on the same canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        updateClipPath();
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    private void updateClipPath() {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radii, Path.Direction.CCW);
    }


}
