/*
 * Two-step contract: bind attaches an EditView, and release drops it.
 */
package us.renbenix.april.module.edit.toolbar;

import us.renbenix.april.module.edit.view.EditView;

/**
 * Keeps the edit screen's toolbar.
 */
public interface ToolbarPresenter {

    void bind(EditView editView);

    void release();
}
