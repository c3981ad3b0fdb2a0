/*
 * Mirrors a matrix about a cell's centre line. The flip is applied after the transforms the matrix
 * already holds.
 */
package us.renbenix.april.module.util;

import android.graphics.Matrix;

/**
 * Flips a photo matrix inside its cell.
 */
public class MatrixFlipUtils {

    /**
     * Left-right, across a cell of the given width.
     */
    public static void mirror(Matrix matrix, int width) {
        // A scale of -1 in x about width/2 maps x to width - x, so the cell's left and right edges
        // trade places.
        matrix.postScale(-1, 1, width / 2f, 0);
    }

    /**
     * Upside down, across a cell of the given height.
     */
    public static void turn(Matrix matrix, int height) {
        matrix.postScale(1, -1, 0, height / 2f);
    }
}
