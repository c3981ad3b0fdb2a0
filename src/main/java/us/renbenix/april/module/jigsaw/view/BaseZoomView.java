/*
 * Turns touch input into translation, zoom and rotation of a matrix that callers read through
 * getMatrix. On ACTION_DOWN, onTouchEvent asks intercept whether to take the gesture. Events then
 * go in order to the subclass's onTouchEventImpl, a GestureDetector for one-finger drags and taps,
 * and a TouchScaleDetector for pinch and twist, stopping at the first that consumes. The shared
 * zoomState becomes drag after 20 dp of movement, zoom when scaling begins, and none again on up
 * or cancel. Each change goes through rotate, zoom or translate, which update the matrix, call the
 * subclass hook, redraw and notify the listener.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import us.renbenix.april.appbase.common.TouchScaleDetector;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.common.log.Logger;
import us.renbenix.edit.sdk.core.model.watermark.MathExt;

public abstract class BaseZoomView extends View implements TouchInterceptor {

    private ZoomState zoomState = ZoomState.STATE_NONE;

    public enum ZoomState {
        STATE_NONE, STATE_ZOOM, STATE_DRAG
    }

    public interface OnZoomListener {

        void onTranslated();

        void onZoomed();

        void onRotated();

        void onSingleTap();
    }

    protected OnZoomListener zoomListener;

    private Matrix matrix = new Matrix();

    public void setOnZoomListener(OnZoomListener l) {
        zoomListener = l;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private final int touchSlop;
        
        public GestureListener() {
            // This is how far a one-finger move must travel from its down point before the state
            // becomes drag.
            touchSlop = AppEnvironment.getInstance().dpToPx(20);
        }
        
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector claim the gesture and report the later
            // scrolls.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While scaling, or with two fingers down, scrolls are declined so a two-finger move
            // does not also translate, and the move can reach the scale detector.
            if (zoomState == ZoomState.STATE_ZOOM || e2.getPointerCount() > 1) {
                return false;
            } else if (zoomState == ZoomState.STATE_DRAG) {
                // The detector's distances are previous minus current position, so they are
                // negated to move content with the finger.
                translate(-distanceX, -distanceY);
                return true;
            } else if (zoomState == ZoomState.STATE_NONE) {
                // Below the slop the content still follows the finger; crossing it only records
                // the drag state.
                if (MathExt.calculate_distance(e1.getX(), e1.getY(), e2.getX(), e2.getY()) >= touchSlop) {
                    zoomState = ZoomState.STATE_DRAG;
                }
                translate(-distanceX, -distanceY);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (zoomListener != null) {
                zoomListener.onSingleTap();
            }
            return super.onSingleTapUp(e);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * -1 marks that no angle has been taken yet in the current scale gesture.
         */
        private float lastAngle = -1f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float zoom = detector.getScaleFactor();
            final float focusX = detector.getFocusX();
            final float focusY = detector.getFocusY();
            zoom(zoom, focusX, focusY);

            MotionEvent motionEvent = ((TouchScaleDetector) detector).getCurrentEvent();
            // Angle of the line through pointers 0 and 1 of the event being processed, read
            // through TouchScaleDetector.
            float nowAngle = MathExt.calculate_degree(motionEvent.getX(0), motionEvent.getY(0), motionEvent.getX(1), motionEvent.getY(1));
            // The first callback of a gesture only records the angle; later ones rotate by the
            // change. For example, 30 then 35 degrees gives a 5 degree turn.
            if (lastAngle == -1f) {
                lastAngle = nowAngle;
            } else {
                float degrees = nowAngle - lastAngle;
                rotate(degrees, focusX, focusY);
                lastAngle = nowAngle;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            zoomState = ZoomState.STATE_ZOOM;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            super.onScaleEnd(scaleGestureDetector);
            // Clearing the angle keeps the next pinch from rotating by the gap between two
            // unrelated gestures.
            lastAngle = -1f;
        }

    }

    public BaseZoomView(Context context) {
        this(context, null);
    }

    public BaseZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleGestureDetector = new TouchScaleDetector(context, new ScaleListener());
    }

    abstract boolean onTouchEventImpl(MotionEvent event);

    /**
     * Final, so every rotation updates the matrix, calls the hook, redraws and notifies, in that
     * order. The matrix turns about its origin, while the pivot is handed to onRotate.
     */
    public final void rotate(float degrees, float px, float py) {
        Logger.debug("BaseZoomView :rotate: degrees = " + degrees);
        matrix.postRotate(degrees);
        onRotate(degrees, px, py);
        invalidate();
        if (zoomListener != null) {
            zoomListener.onRotated();
        }
    }

    abstract void onRotate(float degrees, float px, float py);

    public final void zoom(float zoom, float px, float py) {
        Logger.debug("BaseZoomView :zoom: zoom = " + zoom);
        // Post-applied, so each pinch step scales about its focus point on top of earlier changes.
        matrix.postScale(zoom, zoom, px, py);
        onZoom(zoom, px, py);
        invalidate();
        if (zoomListener != null) {
            zoomListener.onZoomed();
        }
    }

    abstract void onZoom(float zoom, float px, float py);

    public final void translate(float dx, float dy) {
        Logger.debug("BaseZoomView :translate: dx = " + dx + ", dy = " + dy);
        matrix.postTranslate(dx, dy);
        onTranslate(dx, dy);
        invalidate();
        if (zoomListener != null) {
            zoomListener.onTranslated();
        }
    }

    abstract void onTranslate(float dx, float dy);

    /**
     * Overrides View.getMatrix and returns the gesture matrix built up here, not the view's own
     * transform.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    private GestureDetector mGestureDetector;
    private TouchScaleDetector mScaleGestureDetector;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // If intercept declines the down event, false is returned and the framework stops
                // sending the rest of that gesture to this view.
                handled = intercept(event);
                Logger.debug("BaseZoomView :dispatchTouchEvent: isCaptureScale = " + handled);
                if(handled) {    
                    handled |= onGestureTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Falls through, so the detectors still see the up or cancel event and can finish
                // their gestures.
                zoomState = ZoomState.STATE_NONE;
            default:
                handled = onGestureTouchEvent(event);
                break;
        }
            
        return handled;
    }

    private boolean onGestureTouchEvent(MotionEvent event) {
        // Order matters: the subclass sees each event first, and a gesture detector that consumes
        // an event keeps the scale detector from seeing it.
        if (onTouchEventImpl(event)) {
            Logger.debug("BaseZoomView :onGestureTouchEvent: onTouchEventImpl = true");
            return true;
        }

        if (mGestureDetector.onTouchEvent(event)) {
            Logger.debug("BaseZoomView :onGestureTouchEvent: mGestureDetector = true");
            return true;
        }
        if (mScaleGestureDetector.onTouchEvent(event)) {
            Logger.debug("BaseZoomView :onGestureTouchEvent: mScaleGestureDetector = true");
            return true;
        }
        return false;
    }
}
