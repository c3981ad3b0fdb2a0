/*
 * Holds the target cell and turns the FrameHandler edge moves into four scroll calls, plus a sync
 * at the end.
 */
package us.renbenix.april.module.jigsaw.scroll;

import us.renbenix.april.module.jigsaw.view.ImageItemView;

/**
 * A frame handler that resizes an image cell edge by edge.
 */
public abstract class ScrollBase<T extends ImageItemView> implements FrameHandler {
    protected T target;

    public ScrollBase(T target) {
        this.target = target;
    }

    public abstract void scrollForTop(int value);

    public abstract void scrollForBottom(int value);

    public abstract void scrollForLeft(int value);

    public abstract void scrollForRight(int value);

    public abstract void syncLayoutParams();

    @Override
    public void moveBottomEdge(int value) {
        // The bottom edge goes to scrollForTop and the top edge to scrollForBottom. A subclass's
        // scroll methods must follow this pairing, as FreeFrameHandler's do.
        scrollForTop(value);
    }

    @Override
    public void moveTopEdge(int value) {
        scrollForBottom(value);
    }

    @Override
    public void moveRightEdge(int value) {
        scrollForRight(value);
    }

    @Override
    public void moveLeftEdge(int value) {
        scrollForLeft(value);
    }

    @Override
    public void handleEnd() {
        syncLayoutParams();
    }
}
