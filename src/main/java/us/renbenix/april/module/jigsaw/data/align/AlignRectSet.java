/*
 * Bundles what one snap calculation needs for a single drag: the candidate target rects, the
 * dragged rect, the table bounds and an integer offset.
 */
package us.renbenix.april.module.jigsaw.data.align;

import android.graphics.Rect;

import java.util.List;

/**
 * The rects a dragged item can snap to, the dragged item's own rect, the table rect and the
 * offset from global to table coordinates.
 */
public class AlignRectSet {
    private final List<Rect> rects;
    private final Rect currentRect;
    private final Rect tableRect;
    private final int offsetX;
    private final int offsetY;

    /**
     * Stores the references as given without copying them, so a caller that later changes a list
     * or Rect changes what this set reports.
     */
    public AlignRectSet(List<Rect> rects, Rect currentRect, Rect tableRect, int offsetX, int offsetY) {
        this.rects = rects;
        this.currentRect = currentRect;
        this.tableRect = tableRect;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public List<Rect> getRects() {
        return rects;
    }

    public Rect getCurrentRect() {
        return currentRect;
    }

    public Rect getTableRect() {
        return tableRect;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
