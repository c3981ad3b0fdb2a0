/*
 * Changes only how FreeFrameHandler scales the photo: it scales by the larger of the width and
 * height ratios, about the new content centre. For example, going from 200×100 to 300×100 scales
 * by 1.5 about (150, 50).
 */
package us.renbenix.april.module.jigsaw.scroll;

import android.graphics.Matrix;

import us.renbenix.april.module.jigsaw.view.ImageItemView;

/**
 * Resizes a shaped cell: the photo grows and shrinks with the cell, keeping its aspect.
 */
public class AspectFrameHandler extends FreeFrameHandler {

    public AspectFrameHandler(ImageItemView target) {
        super(target);
    }

    @Override
    protected void fitPhoto(Matrix matrix, int oldWidth, int oldHeight, int width, int height) {
        if (oldWidth > 0 && oldHeight > 0) {
            float scale = Math.max((float) width / oldWidth, (float) height / oldHeight);
            matrix.postScale(scale, scale, width / 2f, height / 2f);
        }
    }
}
