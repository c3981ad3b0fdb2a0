/*
 * An EditView variant that builds a PosterEditPageController and otherwise repeats EditView's
 * setup order, ending with initShowHub() so the inherited show listeners have a hub. When the
 * screen params change, it reads the PosterEditData stored under "key_poster_to_edit" and passes
 * it to the controller's onPosterSelected().
 */
package us.renbenix.april.module.edit.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.edit.page.PosterEditPageController;
import us.renbenix.april.module.edit.toolbar.ToolbarPresenterImpl;
import us.renbenix.april.module.poster.PosterEditData;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;

public class PosterEditView extends EditView {
    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams params) {
        View view = inflater.inflate(R.layout.edit_layout, container, false);
        initEditor(view, params);
        return view;
    }

    @Override
    protected void initEditor(View view, ScreenParams params) {
        PGEditCoreAPI sdk = getHost().getEditCoreApi();

        editPresenter = new PosterEditPageController(this);
        editPresenter.setEditCoreApi(sdk);
        editPresenter.initViews(view, params);

        toolbarPresenter = new ToolbarPresenterImpl(getActivity());
        toolbarPresenter.bind(this);

        // Needed because this override replaces EditView.initEditor, where the hub is otherwise
        // created.
        initShowHub();
    }

    @Override
    public void onParamsChanged(ScreenParams params) {
        // Null params give a null poster; a stored value of another type makes the cast throw
        // ClassCastException.
        PosterEditData posterData = params != null ? (PosterEditData) params.get("key_poster_to_edit") : null;
        editPresenter.onPosterSelected(posterData);
    }
}
