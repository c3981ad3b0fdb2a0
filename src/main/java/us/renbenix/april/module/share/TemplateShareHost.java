/*
 * Supplies a PuzzleTogetherSharer, built with this host as its owner, as the controller for the
 * ShareHost share flow.
 */
package us.renbenix.april.module.share;

/**
 * The share screen of the template editor: uploads the puzzle-together artwork.
 */
public class TemplateShareHost extends ShareHost {
    @Override
    protected ShareController createController() {
        return new PuzzleTogetherSharer(this);
    }
}
