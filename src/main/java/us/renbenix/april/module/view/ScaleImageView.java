/*
 * Passes every touch to a ScaleGestureDetector. Its listener scales the view itself about the
 * pinch focus, clamped between 1 and MAX_SCALE. While more than one finger is down, the view stops
 * the parent from intercepting, so a scrolling container does not take the pinch.
 */
package us.renbenix.april.module.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image the user pinches to zoom, between its own size and four times it.
 */
public class ScaleImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector detector;

    public ScaleImageView(Context context) {
        super(context);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the current scale times this step's factor, so steps compound.
                // Example: 3.5 times 1.2 is 4.2, which is clamped to 4.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            // This happens only with two or more pointers, so the parent may still intercept
            // single-finger moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
