/*
 * A drag item drives this through start, update and end calls with the touch events, and the touch
 * table checks isIdle to know whether a swap is running.
 */
package us.renbenix.april.module.jigsaw.swap;

import android.view.MotionEvent;

/**
 * Runs a long-press swap: the item follows the finger and trades places with the cell it is
 * dropped on.
 */
public interface SwapTarget {

    void startSwap(SwapItem item, MotionEvent event);

    void updateSwap(MotionEvent event);

    void endSwap(MotionEvent event);

    void setListener(SwapListener listener);

    SwapItem getDragItem();

    boolean isIdle();
}
