/*
 * Callback from the snap logic to the dragged view: onSuck reports a snap with its data, while
 * onRelease and onMove each report a delta along one axis, with their arguments in opposite
 * orders.
 */
package us.renbenix.april.module.jigsaw.data.align;

import us.renbenix.april.module.edit.tools.align.AlignSuckData;

/**
 * Told by the snap calculator when a dragged item snaps to a guide, is released from it, or moves
 * freely on one axis.
 */
public interface AlignSuckListener {
    void onSuck(AlignSuckData alignData);

    void onRelease(boolean horizontal, float delta);

    void onMove(float delta, boolean horizontal);
}
