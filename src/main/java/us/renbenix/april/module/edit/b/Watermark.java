/*
 * Base of the overlay marks. It holds the box size, a Matrix from box to view coordinates, and
 * running totals of scale and rotation that track what has been applied to the matrix. Subclasses
 * set type, measure their box in prepareLayout, and call super.draw first so the paint gets the
 * opacity. getAnchor and alignToAnchor let a caller re-measure with invalidate and then put the
 * same edge or centre back where it was.
 */
package us.renbenix.april.module.edit.b;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A mark drawn over the collage. It is laid out in its own box of layoutWidth x layoutHeight and
 * placed by its matrix (local to view coordinates); moves, scales and turns keep the box centre
 * as the pivot.
 */
public class Watermark implements Cloneable {
    protected String type;
    protected Paint paint = new Paint();
    protected Matrix matrix = new Matrix();
    /**
     * Integer.MIN_VALUE, stored exactly in a float, means not measured yet, and the checks below
     * compare against it with ==.
     */
    protected float layoutWidth = Integer.MIN_VALUE;
    protected float layoutHeight = Integer.MIN_VALUE;
    /**
     * Read as LEFT, RIGHT or CENTER by localAnchor, where any other value acts as CENTER.
     */
    protected String anchorPlace = "CENTER";
    protected boolean shadowEnabled;
    /**
     * Product of every ratio passed to scale(), so 1 means unscaled.
     */
    protected float scale = 1f;
    /**
     * Sum of the degrees passed to rotate(), never reduced modulo 360.
     */
    protected float rotation;
    /**
     * Given to the paint as alpha on each draw, and setOpacity does not clamp it.
     */
    private int opacity = 255;
    private boolean locked;
    private boolean changed;

    /**
     * Subclasses measure their box here, then call this.
     */
    public void prepareLayout() {
    }

    public void invalidate() {
        // Only the box is re-measured while the matrix is left as it was, so a resized box grows
        // or shrinks from its top-left corner unless the caller realigns it.
        prepareLayout();
    }

    public void draw(Canvas canvas) {
        paint.setAlpha(opacity);
    }

    /**
     * The view point of the box's left-centre, right-centre or centre; unset when the box has no
     * size yet.
     */
    public float[] getAnchor(String anchor) {
        if (layoutWidth == Integer.MIN_VALUE || layoutHeight == Integer.MIN_VALUE) {
            // -Integer.MAX_VALUE on both axes is the "no point" sentinel that alignToAnchor skips.
            return new float[]{-Integer.MAX_VALUE, -Integer.MAX_VALUE};
        }
        float[] p = localAnchor(anchor);
        matrix.mapPoints(p);
        return p;
    }

    /**
     * Moves the box so that the same anchor lands on p again.
     */
    public void alignToAnchor(String anchor, float[] p) {
        if (p[0] == -Integer.MAX_VALUE || p[1] == -Integer.MAX_VALUE) {
            return;
        }
        float[] current = localAnchor(anchor);
        matrix.mapPoints(current);
        // Example: with a matrix shift of (200, 150), a 300x100 box has its RIGHT anchor at (500,
        // 200). After it narrows to 200, that anchor maps to (400, 200), so the box moves (100,
        // 0).
        translate(p[0] - current[0], p[1] - current[1]);
    }

    /**
     * Any name other than LEFT or RIGHT gives the centre.
     */
    private float[] localAnchor(String anchor) {
        if ("LEFT".equals(anchor)) {
            return new float[]{0, layoutHeight / 2f};
        } else if ("RIGHT".equals(anchor)) {
            return new float[]{layoutWidth, layoutHeight / 2f};
        }
        return new float[]{layoutWidth / 2f, layoutHeight / 2f};
    }

    /**
     * An unmeasured box counts as 0x0, so it pivots on the mapped origin.
     */
    private float[] center() {
        float[] p = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(p);
        return p;
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public void scale(float ratio) {
        float[] c = center();
        // Post-concatenated, so the scale acts in view space about the current centre and leaves
        // that centre fixed.
        matrix.postScale(ratio, ratio, c[0], c[1]);
        // For example, scale(2) followed by scale(0.5) leaves getZoom at 1.
        scale *= ratio;
    }

    public void rotate(float degrees) {
        float[] c = center();
        matrix.postRotate(degrees, c[0], c[1]);
        // Turns about the current centre, in view space, like scale.
        rotation += degrees;
    }

    /**
     * Degrees turned so far.
     */
    public float getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public float getAngle() {
        return getRotation();
    }

    public float getZoom() {
        return getScale();
    }

    /**
     * The box centre in view pixels.
     */
    public float getTranslateX() {
        // Recomputed from the matrix on each call rather than stored.
        return center()[0];
    }

    public float getTranslateY() {
        return center()[1];
    }

    public float getWidth() {
        return layoutWidth == Integer.MIN_VALUE ? 0 : layoutWidth;
    }

    public float getHeight() {
        return layoutHeight == Integer.MIN_VALUE ? 0 : layoutHeight;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * The untransformed box.
     */
    public Rect getRect() {
        // Whole pixels, and 0x0 while unmeasured.
        return new Rect(0, 0, Math.round(getWidth()), Math.round(getHeight()));
    }

    public boolean contains(float x, float y) {
        // Maps the touch back into box space and tests the plain bounds, so rotation and scale are
        // honoured. A matrix that cannot be inverted, as after scale(0), hits nothing.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * Only stored here: nothing in this class checks locked or changed.
     */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    protected Watermark copy() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the matrix and paint are replaced to let the
        // copy move or fade without touching the original.
        Watermark copy = (Watermark) super.clone();
        copy.matrix = new Matrix(matrix);
        copy.paint = new Paint(paint);
        return copy;
    }
}
