/*
 * Holds a single x coordinate, which BarView sets on each draw from the tick of the stored
 * quality.
 */
package us.renbenix.april.module.share.widget;

/**
 * The marker on the quality bar, at the x of the chosen tick.
 */
public class ScaleItem {
    private float x;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }
}
