package us.renbenix.april.module.jigsaw.frame;

/**
 * The content commands of a poster cell.
 */
public interface FrameOperable {

    /**
     * The photo covers the cell again, as first placed.
     */
    void resetContent();

    /**
     * The whole photo is shown inside the cell.
     */
    void fitContent();

    /**
     * The cell is emptied.
     */
    void clearContent();
}
