/*
 * Resizes a JigsawMetroView by changing its margins and size and laying it out at once, then
 * passes half of each size change to the view's rescaleTo. handleEnd sets the params back so they
 * take effect.
 */
package us.renbenix.april.module.jigsaw.scroll;

import android.widget.FrameLayout;

import us.renbenix.april.module.jigsaw.view.JigsawMetroView;

/**
 * Resizes a metro tile; its content follows the tile's size and stays centred.
 */
public class MetroFrameHandler implements FrameHandler {
    private JigsawMetroView metroView;

    public MetroFrameHandler(JigsawMetroView metroView) {
        this.metroView = metroView;
    }

    @Override
    public void moveBottomEdge(int value) {
        resize(0, 0, 0, value);
    }

    @Override
    public void moveTopEdge(int value) {
        resize(0, value, 0, -value);
    }

    @Override
    public void moveRightEdge(int value) {
        resize(0, 0, value, 0);
    }

    @Override
    public void moveLeftEdge(int value) {
        resize(value, 0, -value, 0);
    }

    @Override
    public void handleEnd() {
        metroView.setLayoutParams(metroView.getLayoutParams());
    }

    private void resize(int dx, int dy, int dw, int dh) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) metroView.getLayoutParams();
        lp.leftMargin += dx;
        lp.topMargin += dy;
        lp.width += dw;
        lp.height += dh;
        metroView.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
        // Half of the width and height change go to rescaleTo: growing by 40×20 passes 20 and 10.
        metroView.rescaleTo(dw / 2f, dh / 2f);
    }
}
