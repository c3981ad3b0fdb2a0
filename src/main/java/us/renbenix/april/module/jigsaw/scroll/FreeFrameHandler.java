/*
 * Resizes an ImageItemView by editing its FrameLayout params and laying it out at once, then moves
 * and scales its photo matrix so the photo stays put and still fills the cell. Subclasses change
 * the scaling through fitPhoto. syncLayoutParams applies the params for real when the drag ends.
 */
package us.renbenix.april.module.jigsaw.scroll;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import us.renbenix.april.module.jigsaw.view.ImageItemView;

/**
 * Resizes a cell in place: the photo keeps its place on screen and its scale, and is enlarged only
 * when it no longer covers the cell.
 */
public class FreeFrameHandler extends ScrollBase<ImageItemView> {

    public FreeFrameHandler(ImageItemView target) {
        super(target);
    }

    @Override
    public void scrollForTop(int value) {
        resize(0, 0, 0, value);
    }

    @Override
    public void scrollForBottom(int value) {
        resize(0, value, 0, -value);
    }

    @Override
    public void scrollForLeft(int value) {
        resize(value, 0, -value, 0);
    }

    @Override
    public void scrollForRight(int value) {
        resize(0, 0, value, 0);
    }

    @Override
    public void syncLayoutParams() {
        View view = target.getView();
        // Setting the same params back makes the view request a layout, so the parent picks up the
        // sizes set during the drag.
        view.setLayoutParams(view.getLayoutParams());
    }

    private void resize(int dx, int dy, int dw, int dh) {
        View view = target.getView();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The old content sizes, without padding, are read before the params change so that
        // fitPhoto can compare them.
        int oldWidth = contentWidth(lp.width);
        int oldHeight = contentHeight(lp.height);
        lp.leftMargin += dx;
        lp.topMargin += dy;
        lp.width += dw;
        lp.height += dh;
        Matrix matrix = target.getCurrentMatrix();
        if (matrix != null && target.getBitmap() != null) {
            // The photo shifts back by the margin change so it stays in the same place on screen.
            matrix.postTranslate(-dx, -dy);
            // When the matrix or the bitmap is missing, only the cell moves and resizes.
            fitPhoto(matrix, oldWidth, oldHeight, contentWidth(lp.width), contentHeight(lp.height));
            cover(matrix, contentWidth(lp.width), contentHeight(lp.height));
            target.setCurrentMatrix(matrix);
        }
        // The view is measured and laid out right away so the drag shows at once, ahead of any
        // layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
        view.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
    }

    /**
     * A free cell leaves the photo's scale as it is.
     */
    protected void fitPhoto(Matrix matrix, int oldWidth, int oldHeight, int width, int height) {
    }

    private int contentWidth(int width) {
        return width - target.getView().getPaddingLeft() - target.getView().getPaddingRight();
    }

    private int contentHeight(int height) {
        return height - target.getView().getPaddingTop() - target.getView().getPaddingBottom();
    }

    private void cover(Matrix matrix, int width, int height) {
        RectF rect = new RectF();
        matrix.mapRect(rect, target.getImageRectF());
        // For example, a 250×200 photo in a 300×200 cell scales by max(1.2, 1) = 1.2 about its
        // top-left corner, to 300×240.
        if (rect.width() < width || rect.height() < height) {
            float scale = Math.max(width / rect.width(), height / rect.height());
            matrix.postScale(scale, scale, rect.left, rect.top);
            matrix.mapRect(rect, target.getImageRectF());
        }
        // The photo is then shifted so no gap shows. A left edge at 20 moves left by 20, and a
        // right edge short of the width moves right by the gap; the top and bottom work the same
        // way.
        float tx = rect.left > 0 ? -rect.left : Math.max(0, width - rect.right);
        float ty = rect.top > 0 ? -rect.top : Math.max(0, height - rect.bottom);
        matrix.postTranslate(tx, ty);
    }
}
