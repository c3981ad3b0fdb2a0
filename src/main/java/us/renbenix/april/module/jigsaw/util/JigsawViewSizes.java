/*
 * Converts item view sizes and border rates into whole pixels; the width and height helpers take
 * the view's layout params, not its measured size, and subtract the padding.
 */
package us.renbenix.april.module.jigsaw.util;

import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.module.jigsaw.view.JigsawItemView;

/**
 * Pixel sizes of item views: a cell's photo area is its size less the padding of its borders.
 */
public class JigsawViewSizes {

    public static int getViewWidth(JigsawItemView itemView) {
        View view = itemView.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params width must be a pixel value: 300 with 10 padding on each side gives 280.
        // MATCH_PARENT and WRAP_CONTENT are negative, so they give a negative result.
        return params.width - view.getPaddingLeft() - view.getPaddingRight();
    }

    public static int getViewHeight(JigsawItemView itemView) {
        View view = itemView.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params.height - view.getPaddingTop() - view.getPaddingBottom();
    }

    /**
     * A border rate (0 to 1) of the largest border size, in pixels.
     */
    public static int rateToPixels(float rate, float base) {
        // Math.round rounds half up: a rate of 0.5 on a base of 3 gives 1.5, then 2.
        return Math.round(rate * base);
    }
}
