/*
 * Contract a snapping helper uses to read a dragged item's geometry and to write its translation
 * back.
 */
package us.renbenix.april.module.edit.tools.align;

import android.graphics.Rect;

/**
 * An item that snaps while it is dragged. Positions are the item's layout position plus its drag
 * translation.
 */
public interface AlignDragTarget {

    /**
     * Called when a drag ends, to keep the dragged position.
     */
    void syncTranslationMargin();

    /**
     * Per the interface's rule, Current equals Init plus Trans on each axis, so InitLeft 100 with
     * TransX 20 gives 120.
     */
    float getDragItem_CurrentLeft();

    float getDragItem_CurrentTop();

    float getDragItem_InitLeft();

    float getDragItem_InitTop();

    float getDragItem_TransX();

    void setDragItem_TransX(float translationX);

    float getDragItem_TransY();

    void setDragItem_TransY(float translationY);

    /**
     * Writes into the caller's Rect rather than returning a new one.
     */
    void getVisibleRect(Rect rect);

    float getDragItem_Width();

    float getDragItem_Height();
}
