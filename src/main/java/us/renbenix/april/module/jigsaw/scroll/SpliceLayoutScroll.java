/*
 * Resizes an image cell of a splice layout when one of its edges is dragged, and keeps the image
 * covering the cell. Each scrollFor* method changes the layout params and maps the image bounds
 * through the current matrix. It then scales the image up to fill a cell that has become too big
 * for it, scales or shifts the image when the cell shrinks, or pans it within clamps when the cell
 * grows. Finally it hands the matrix back and measures and lays out the view at once.
 * syncLayoutParams later writes the laid-out bounds back into the params, and moveRightEdge and
 * moveLeftEdge route to the top and bottom resizes.
 */
package us.renbenix.april.module.jigsaw.scroll;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import us.renbenix.april.module.jigsaw.view.ImageItemView;

/**
 * 拼接widget移动，改变编辑框大小
 */
public class SpliceLayoutScroll extends ScrollBase<ImageItemView> {

    public SpliceLayoutScroll(ImageItemView target) {
        super(target);
    }

    /**
     * Changes the box height by y with the top pinned at 0 in the parent, so a positive y grows
     * the box and a negative one shrinks it. If the mapped image is now shorter than the box, it
     * is scaled up to fill it. Otherwise a shrink goes through scaleVertical and a growth pans the
     * image through moveVertical.
     */
    @Override
    public void scrollForTop(int y) {
        System.out.println("SpliceImageViewLayoutScroll :scrollForTop: " + y + " this = "+ this);
        int h = target.getView().getHeight();

        // The params object is edited in place and not passed back through setLayoutParams; the
        // measure and layout calls below are what apply the new size right away.
        ViewGroup.LayoutParams lp = target.getView().getLayoutParams();
        lp.height += y;
        h += y;

        // The image bounds are mapped through the matrix before any change, so each branch
        // compares the old on-screen image size with the new box height.
        RectF mapRect = new RectF();
        target.getCurrentMatrix().mapRect(mapRect, target.getImageRectF());
        if(mapRect.height() < h){
            // An int divided by a float gives a float factor: a box of 300 with an image 250 tall
            // gives 1.2, which makes the image exactly as tall as the box.
            fitHeight(h / mapRect.height(), h);
        }else if(y < 0){
            scaleVertical(lp.width, mapRect, y, h);
        }else if(y > 0){
            moveVertical(h, mapRect, y);
        }

        // Passes the matrix, edited in place by postScale and postTranslate, back to the target
        // through its setter.
        target.setCurrentMatrix(target.getCurrentMatrix());
        // Measures with exact specs of the current width and the new height, then lays the view
        // out from the parent's top-left so the new size shows without waiting for a layout pass.
        target.getView().measure(View.MeasureSpec.makeMeasureSpec(target.getView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        target.getView().layout(0, 0, target.getView().getRight(), h);
    }

    /**
     * Mirrors scrollForTop for the bottom edge: a positive y shrinks the box, so the step is
     * negated before it reaches scaleVertical or moveVertical, whose convention is that a negative
     * step means shrinking.
     */
    @Override
    public void scrollForBottom(int y) {
        System.out.println("SpliceImageViewLayoutScroll :scrollForBottom: " + y+ " this = "+ this);
        int h = target.getView().getHeight();

        // Unlike scrollForTop, this casts, so the view's params must be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) target.getView().getLayoutParams();
        lp.height -= y;
        h -= y;

        RectF mapRect = new RectF();
        target.getCurrentMatrix().mapRect(mapRect, target.getImageRectF());
        if(mapRect.height() < h){
            fitHeight(h / mapRect.height(), h);
        }else if(y > 0){
            scaleVertical(lp.width, mapRect, -y, h);
        }else if(y < 0){
            moveVertical(h, mapRect, -y);
        }

        target.setCurrentMatrix(target.getCurrentMatrix());
        target.getView().measure(View.MeasureSpec.makeMeasureSpec(target.getView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        target.getView().layout(0, 0, target.getView().getRight(), h);
    }

    /**
     * Widens the box by x while keeping its left and top. The image is then fitted, scaled or
     * panned horizontally by the same rules as the vertical case, with lp.height as the limit for
     * the scaled image's height.
     */
    @Override
    public void scrollForRight(int x) {
        int w = target.getView().getWidth();

        ViewGroup.LayoutParams lp = target.getView().getLayoutParams();
        lp.width += x;
        w += x;

        RectF mapRect = new RectF();
        target.getCurrentMatrix().mapRect(mapRect, target.getImageRectF());
        if(mapRect.width() < w){
            fitWidth(w / mapRect.width(), w);
        }else if(x < 0){
            scaleHorizontal(w, mapRect, x, lp.height);
        }else if(x > 0){
            moveHorizontal(w, mapRect, x);
        }

        target.setCurrentMatrix(target.getCurrentMatrix());
        target.getView().measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(target.getView().getHeight(), View.MeasureSpec.EXACTLY));
        // Only the right edge moves: it becomes the left edge plus the new width.
        target.getView().layout(target.getView().getLeft(), target.getView().getTop(),
                w + target.getView().getLeft(), target.getView().getBottom());
    }

    /**
     * Drags the left edge: a positive x narrows the box and moves its left by x, both in the
     * margin and in the layout, so the right edge stays where it was. Example: left 100, width 400
     * and x 20 give left 120, width 380 and right 500.
     */
    @Override
    public void scrollForLeft(int x) {
        int w = target.getView().getWidth();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) target.getView().getLayoutParams();
        lp.width -= x;
        lp.leftMargin += x;
        w -= x;

        RectF mapRect = new RectF();
        target.getCurrentMatrix().mapRect(mapRect, target.getImageRectF());
        if(mapRect.width() < w){
            fitWidth(w / mapRect.width(), w);
        }else if(x > 0){
            scaleHorizontal(w, mapRect, -x, lp.height);
        }else if(x < 0){
            moveHorizontal(w, mapRect, -x);
        }

        target.setCurrentMatrix(target.getCurrentMatrix());
        target.getView().measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(target.getView().getHeight(), View.MeasureSpec.EXACTLY));
        target.getView().layout(target.getView().getLeft() + x, target.getView().getTop(),
                target.getView().getLeft() + w + x, target.getView().getBottom());
    }

    /**
     * A splice row is resized in height: the row below a dragged gap loses the step from its top.
     */
    @Override
    public void moveRightEdge(int value) {
        scrollForTop(value);
    }

    /**
     * The row above a dragged gap gains the negated step at its bottom.
     */
    @Override
    public void moveLeftEdge(int value) {
        scrollForBottom(value);
    }

    /**
     * Copies the bounds set by the direct layout calls into the FrameLayout params and reapplies
     * them, so a later layout pass keeps the dragged size and position instead of restoring the
     * old ones.
     */
    @Override
    public void syncLayoutParams() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) target.getView().getLayoutParams();
        lp.leftMargin = target.getView().getLeft();
        lp.topMargin = target.getView().getTop();
        lp.width = target.getView().getWidth();
        lp.height = target.getView().getHeight();
        target.getView().setLayoutParams(lp);
    }

    /**
     * Scales about the view centre, using the view's size before the new layout, then shifts by
     * min minus left. Since s is the box width over the mapped width, the scaled image is as wide
     * as the box, min is about 0 and the left edge lands at 0. Example: an image 200 wide in a box
     * 250 wide gives s = 1.25.
     */
    private void fitWidth(float s, int width) {
        target.getCurrentMatrix().postScale(s, s, target.getView().getWidth()/2, target.getView().getHeight()/2);

        RectF mapRect = new RectF();
        target.getCurrentMatrix().mapRect(mapRect, target.getImageRectF());
        float min = mapRect.width() - width;
        target.getCurrentMatrix().postTranslate(min - mapRect.left, 0);
    }

    /**
     * Vertical counterpart of fitWidth: after scaling, the image height matches the box and the
     * top edge is moved to 0.
     */
    private void fitHeight(float s, int height) {
        target.getCurrentMatrix().postScale(s, s, target.getView().getWidth()/2, target.getView().getHeight()/2);

        RectF mapRect = new RectF();
        target.getCurrentMatrix().mapRect(mapRect, target.getImageRectF());
        float min = mapRect.height() - height;
        target.getCurrentMatrix().postTranslate(0, min - mapRect.top);
    }

    /**
     * Scales by s about the view centre. Using the bounds mapped after scaling, it pulls the top
     * up to 0 if a gap opened above and pushes it down if the bottom rose above the box height. It
     * also pulls the left edge to 0 if a gap opened on the left. Both vertical checks read the
     * same mapped bounds, taken before either shift.
     */
    private void clampVertical(float s, int height){
        // 进行缩放，要做判断
        target.getCurrentMatrix().postScale(s, s, target.getView().getWidth()/2, target.getView().getHeight()/2);

        RectF mapRect = new RectF();
        target.getCurrentMatrix().mapRect(mapRect, target.getImageRectF());
        if(mapRect.top > 0){
            target.getCurrentMatrix().postTranslate(0, 0 - mapRect.top);
        }
        float min = height - mapRect.height();
        if(mapRect.top < min){
            target.getCurrentMatrix().postTranslate(0, min - mapRect.top);
        }
        if(mapRect.left > 0){
            target.getCurrentMatrix().postTranslate(0 - mapRect.left, 0);
        }
    }

    /**
     * Same as clampVertical with the axes swapped: the top is pulled to 0, the left is pulled to
     * 0, and the left is pushed so that the right edge reaches the box width when a gap opened on
     * the right.
     */
    private void clampHorizontal(float s, int width){
        // 进行缩放，要做判断
        target.getCurrentMatrix().postScale(s, s, target.getView().getWidth()/2, target.getView().getHeight()/2);

        RectF mapRect = new RectF();
        target.getCurrentMatrix().mapRect(mapRect, target.getImageRectF());
        if(mapRect.top > 0){
            target.getCurrentMatrix().postTranslate(0, 0 - mapRect.top);
        }
        if(mapRect.left > 0){
            target.getCurrentMatrix().postTranslate(0 - mapRect.left, 0);
        }
        float min = width - mapRect.width();
        if(mapRect.left < min){
            target.getCurrentMatrix().postTranslate(min - mapRect.left, 0);
        }
    }

    /**
     * Pans by half the step, clamped so the image keeps covering the box: left may not rise above
     * 0 or fall below min, which is the box width minus the image width. Example: a box of 300 and
     * an image of 400 at left -50 with x 40 give min -100; -50 + 20 = -30 is inside, so the image
     * moves by 20. Integer halving turns a step of 1 into 0.
     */
    private void moveHorizontal(int w, RectF mapRect, int x) {
        float min = w - mapRect.width();
        if(mapRect.left + x/2 > 0){
            target.getCurrentMatrix().postTranslate(0 - mapRect.left, 0);
        }else if(mapRect.left + x/2 < min){
            target.getCurrentMatrix().postTranslate(min - mapRect.left, 0);
        }else{
            target.getCurrentMatrix().postTranslate(x/2, 0);
        }
    }

    /**
     * Receives a negative step. If the image would be narrower than the box after the step, or
     * scaling would leave it shorter than parentHeight, it is only shifted by half the step.
     * Otherwise it is scaled by (width + x) / width, for example 380 / 400 = 0.95 for width 400
     * and x -20, and then clamped vertically.
     */
    private void scaleHorizontal(int w, RectF mapRect, int x, int parentHeight) {
        if(mapRect.width() + x < w){
            target.getCurrentMatrix().postTranslate(x/2, 0);
        }else {
            // 进行缩放，要做判断
            float s = (mapRect.width() + x) / mapRect.width();
            float height = mapRect.height() * s;
            if (height < parentHeight) {
                target.getCurrentMatrix().postTranslate(x / 2, 0);
            } else {
                clampVertical(s, parentHeight);
            }
        }
    }

    /**
     * Vertical counterpart of scaleHorizontal: w is the box width that the scaled image must still
     * span, and parentHeight is the new box height.
     */
    private void scaleVertical(int w, RectF mapRect, int y, int parentHeight) {
        if(mapRect.height() + y < parentHeight){
            target.getCurrentMatrix().postTranslate(0, y/2);
        }else {
            float s = (mapRect.height() + y) / mapRect.height();
            float width = mapRect.width() * s;
            if (width < w) {
                target.getCurrentMatrix().postTranslate(0, y / 2);
            } else {
                clampHorizontal(s, w);
            }
        }
    }

    /**
     * Vertical counterpart of moveHorizontal: while panning by y/2, the top is kept between 0 and
     * the box height minus the image height.
     */
    private void moveVertical(int h, RectF mapRect, int y) {
        float min = h - mapRect.height();
        if(mapRect.top + y/2 > 0){
            target.getCurrentMatrix().postTranslate(0, 0 - mapRect.top);
        }else if(mapRect.top + y/2 < min){
            target.getCurrentMatrix().postTranslate(0, min - mapRect.top);
        }else{
            target.getCurrentMatrix().postTranslate(0, y/2);
        }
    }
}
