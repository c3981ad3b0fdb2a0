/*
 * A view that takes a frame config through setOperator and exposes both its jigsaw item data and
 * the Android view itself.
 */
package us.renbenix.april.module.jigsaw.operator;

import android.view.View;

import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.frame.JigsawFrameConfig;

/**
 * A view that draws the photo its frame config holds.
 */
public interface OperatorView {

    void setOperator(JigsawFrameConfig operator);

    JigsawData.JigsawItemData getJigsawItemData();

    View getView();
}
