/*
 * Contract between the editor and each bottom-bar menu: show and hide toggle the menu, and the
 * other three queries steer the toolbar title and how a back press is handled.
 */
package us.renbenix.april.module.jigsaw;

/**
 * A menu the editor opens over its bottom bar.
 */
public interface JigsawMenu {
    void show();

    void hide();

    /**
     * The toolbar title while the menu is open, or -1 to keep the title.
     */
    int getTitleRes();

    /**
     * False while the menu holds a layer of its own that a back press closes first.
     */
    boolean isAvailable();

    /**
     * True when nothing of the menu is shown, so a back press has nothing of it to close.
     */
    boolean isHidden();
}
