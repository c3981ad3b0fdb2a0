/*
 * The calls a presenter makes on the photo picker screen; PuzzlePickScreen's replaceWithEditor,
 * for one, swaps the picker for the editor and keeps the same params.
 */
package us.renbenix.april.module.preview.view;

import us.renbenix.april.module.preview.model.PreviewCursor;

/**
 * What the photo picker shows for its presenter.
 */
public interface PosterPreviewContract {
    boolean isActive();

    void updateCountNext(int countNext);

    void updateMenuVisibility(int menuVisibility);

    void showPreviewSource(PreviewCursor cursor);

    void replaceWithEditor();
}
