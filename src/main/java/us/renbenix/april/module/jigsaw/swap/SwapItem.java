/*
 * A cell that takes part in swaps: the table hands it the swap target, and reads back its view and
 * item data.
 */
package us.renbenix.april.module.jigsaw.swap;

import android.view.View;

import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * A cell that can be dragged onto another to swap places.
 */
public interface SwapItem {

    void setSwapTableView(SwapTarget swapTarget);

    View getView();

    JigsawData.JigsawItemData getJigsawItemData();
}
