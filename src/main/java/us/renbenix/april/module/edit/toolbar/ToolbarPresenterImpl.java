/*
 * Keeps the activity and the bound EditView as plain references. release clears both, so neither
 * stays reachable through this presenter after the screen closes.
 */
package us.renbenix.april.module.edit.toolbar;

import android.app.Activity;

import us.renbenix.april.module.edit.view.EditView;

/**
 * Ties the edit screen to the activity whose toolbar it shows. The toolbar itself is in the
 * screen's layout, which the page controller wires.
 */
public class ToolbarPresenterImpl implements ToolbarPresenter {
    private Activity activity;
    private EditView editView;

    public ToolbarPresenterImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void bind(EditView editView) {
        // A second bind simply replaces the earlier view.
        this.editView = editView;
    }

    @Override
    public void release() {
        // Clears the references only: nothing else is torn down, and neither can be restored
        // without a new presenter or bind.
        editView = null;
        activity = null;
    }
}
