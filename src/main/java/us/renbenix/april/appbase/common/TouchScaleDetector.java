/*
 * Wraps ScaleGestureDetector and keeps the last touch event it was handed.
 */
package us.renbenix.april.appbase.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A pinch detector whose listener can read the event being handled. Quick scale (double tap and
 * drag) is off, so every scale comes from two pointers.
 */
public class TouchScaleDetector extends ScaleGestureDetector {
    private MotionEvent currentEvent;

    public TouchScaleDetector(Context context, OnScaleGestureListener listener) {
        super(context, listener);
        setQuickScaleEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before super runs, because the listener's scale callbacks are made from inside
        // super.onTouchEvent and can then read this field.
        currentEvent = event;
        return super.onTouchEvent(event);
    }

    public MotionEvent getCurrentEvent() {
        return currentEvent;
    }
}
