/*
 * Three flips or turns that can be applied to a cell's photo.
 */
package us.renbenix.april.module.jigsaw.operation;

/**
 * Flips and turns of the photo in a cell.
 */
public interface FrameOperable {

    void mirror();

    void turn();

    void rotate();
}
