/*
 * Extends a cell with everything needed to draw one photo into it. clone duplicates the Matrix,
 * the only mutable field beyond the base rect, and equals compares matrices by their nine values
 * through matrixEquals rather than by identity.
 */
package us.renbenix.april.module.jigsaw.data.item;

import android.graphics.Matrix;
import android.net.Uri;

import java.util.Objects;

import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * A photo cell: the photo, its matrix inside the cell (null until fitted), filter and flips.
 */
public class PhotoItemData extends JigsawData.JigsawItemData {
    private Uri uri;
    private String filter;
    /**
     * Defaults to 100, full filter strength.
     */
    private int opacity = 100;
    /**
     * Null until set; a null matrix equals only another null one, and clone leaves it null.
     */
    private Matrix matrix;
    private boolean small;
    private boolean mirror;
    private boolean turn;
    private String maskPath;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Filter opacity in percent, 0-100.
     */
    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * True when the matrix refers to the small in-memory bitmap instead of the disk bitmap.
     */
    public boolean isSmall() {
        return small;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isTurn() {
        return turn;
    }

    public void setTurn(boolean turn) {
        this.turn = turn;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    @Override
    public PhotoItemData clone() {
        PhotoItemData result = (PhotoItemData) super.clone();
        if (matrix != null) {
            // Copied with the Matrix copy constructor, so later transforms on either cell don't
            // reach the other.
            result.matrix = new Matrix(matrix);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        PhotoItemData that = (PhotoItemData) o;
        return opacity == that.opacity && small == that.small && mirror == that.mirror && turn == that.turn
                && Objects.equals(uri, that.uri) && Objects.equals(filter, that.filter)
                && Objects.equals(maskPath, that.maskPath) && matrixEquals(matrix, that.matrix);
    }

    @Override
    public int hashCode() {
        // Adds the uri to the base hash; equal cells have equal uris, so this stays consistent
        // with equals.
        return 31 * super.hashCode() + Objects.hashCode(uri);
    }

    /**
     * Reads each matrix's nine values into arrays and compares them with Arrays.equals, which
     * treats NaN as equal to NaN. For example, two identity matrices from separate new Matrix
     * calls match, while a translate of 1 on one of them makes the third value differ.
     */
    static boolean matrixEquals(Matrix a, Matrix b) {
        if (a == null || b == null) {
            return a == b;
        }
        float[] va = new float[9];
        float[] vb = new float[9];
        a.getValues(va);
        b.getValues(vb);
        return java.util.Arrays.equals(va, vb);
    }
}
