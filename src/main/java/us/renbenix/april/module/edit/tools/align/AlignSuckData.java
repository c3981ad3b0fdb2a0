/*
 * Holds one snap of a dragged item to a guide: the segment to draw as the guide line, the axis,
 * the guide's position and which edge or center of the item met it. It is a plain holder of values
 * that stay at their defaults until set.
 */
package us.renbenix.april.module.edit.tools.align;

/**
 * One snap: the guide line to draw (start and end points), its axis, the guide position and
 * which part of the dragged item hit it.
 */
public class AlignSuckData {
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private boolean horizontal;
    /**
     * The guide's coordinate on the snapping axis; an int, unlike the float end points.
     */
    private int position;
    private HitType hitType;

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public float getEndY() {
        return endY;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    /**
     * True for a snap along the x axis (a vertical guide line).
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public HitType getHitType() {
        return hitType;
    }

    public void setHitType(HitType hitType) {
        this.hitType = hitType;
    }

    /**
     * Left, CenterX and Right are points on the x axis; Top, CenterY and Bottom are on the y axis.
     */
    public enum HitType {
        Left, CenterX, Right, Top, CenterY, Bottom
    }
}
