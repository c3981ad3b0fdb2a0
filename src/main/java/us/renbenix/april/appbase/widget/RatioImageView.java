/*
 * Sizes an image view from its width alone once a positive ratio is set. Setting the ratio
 * triggers a new layout pass, and onMeasure then derives the height from it.
 */
package us.renbenix.april.appbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width at a set width/height ratio. A ratio of 0 or less
 * leaves the measuring to ImageView.
 */
public class RatioImageView extends ImageView {
    private float whRatio;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWhRatio(float whRatio) {
        // Relayout happens only on a real change, because onMeasure is the one place the ratio is
        // read.
        if (this.whRatio != whRatio) {
            this.whRatio = whRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (whRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Uses the size in the width spec whatever its mode; width 300 at ratio 1.5 gives height
        // Math.round(200) = 200, and at ratio 0.5 gives 600.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, Math.round(width / whRatio));
    }
}
