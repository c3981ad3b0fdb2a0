/*
 * The edge moves that a border drag sends to a cell, followed by handleEnd once the drag stops.
 */
package us.renbenix.april.module.jigsaw.scroll;

/**
 * Moves one edge of a cell while a border is dragged. Each value is the step in pixels.
 */
public interface FrameHandler {

    void moveBottomEdge(int value);

    void moveTopEdge(int value);

    void moveRightEdge(int value);

    void moveLeftEdge(int value);

    void handleEnd();
}
