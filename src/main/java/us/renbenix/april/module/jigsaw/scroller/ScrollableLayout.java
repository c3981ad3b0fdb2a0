/*
 * Lets the touch table hit a border on a touch down, move it by each finger delta, release it on
 * the up, and rebuild the border lines with a given width after new data.
 */
package us.renbenix.april.module.jigsaw.scroller;

import android.view.MotionEvent;

import java.util.List;

import us.renbenix.april.module.jigsaw.view.JigsawScrollableView;

/**
 * The draggable borders of a table's cells.
 */
public interface ScrollableLayout<T> {

    /**
     * Picks the border under the touch; with a view given, only that view's borders.
     */
    boolean selectByTouch(MotionEvent event, JigsawScrollableView selectedView);

    boolean hasSelection();

    void releaseSelection();

    void scrollBy(float dx, float dy);

    List<T> layoutLines(float lineWidth);
}
