/*
 * The reset, resume and stop commands a cell offers for touching its photo.
 */
package us.renbenix.april.module.jigsaw.operable;

/**
 * The touch commands of a splice or text-shaped cell.
 */
public interface FrameOperable {

    void resetImage();

    /**
     * The photo may be moved and pinched again.
     */
    void enableTouch();

    void stopTouch();
}
