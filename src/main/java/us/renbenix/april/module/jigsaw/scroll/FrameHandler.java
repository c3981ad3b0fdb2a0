package us.renbenix.april.module.jigsaw.scroll;

/**
 * Moves one edge of a cell while a border is dragged. Each value is the step in pixels.
 */
public interface FrameHandler {

    /**
     * The bottom edge moves by the step.
     */
    void handleDirection(int value);

    /**
     * The top edge moves by the step.
     */
    void handleAlignment(int value);

    /**
     * The right edge moves by the step.
     */
    void handleRotation(int value);

    /**
     * The left edge moves by the step.
     */
    void handleScale(int value);

    void handleEnd();
}
