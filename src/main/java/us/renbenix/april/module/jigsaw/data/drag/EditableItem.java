/*
 * Drag lifecycle for an item: onDragStart once with its target, onDragMove with x and y deltas,
 * then onDragEnd.
 */
package us.renbenix.april.module.jigsaw.data.drag;

import us.renbenix.april.module.edit.tools.align.AlignDragTarget;

/**
 * Told when an item starts, continues and ends a drag.
 */
public interface EditableItem {
    void onDragStart(AlignDragTarget dragTarget);

    void onDragMove(float dx, float dy);

    void onDragEnd();
}
