/*
 * An EditView variant that builds a PosterAnimEditPageController instead of the default
 * controller. It inflates the same edit layout and sets up the controller and toolbar in the same
 * order as EditView, ending with initShowHub() so the inherited show listeners have a hub. When
 * the screen params change, the poster to edit is handed to the controller.
 */
package us.renbenix.april.module.edit.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.edit.page.PosterAnimEditPageController;
import us.renbenix.april.module.edit.toolbar.ToolbarPresenterImpl;
import us.renbenix.april.module.poster.PosterEditData;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;

public class PosterAnimEditView extends EditView {
    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams params) {
        View view = inflater.inflate(R.layout.edit_layout, container, false);
        initEditor(view, params);
        return view;
    }

    @Override
    protected void initEditor(View view, ScreenParams params) {
        PGEditCoreAPI sdk = getHost().getEditCoreApi();

        editPresenter = new PosterAnimEditPageController(this);
        editPresenter.setEditCoreApi(sdk);
        editPresenter.initViews(view, params);

        toolbarPresenter = new ToolbarPresenterImpl(getActivity());
        toolbarPresenter.bind(this);

        // Required here because this override replaces EditView.initEditor, which is where the hub
        // is normally created.
        initShowHub();
    }

    @Override
    public void onParamsChanged(ScreenParams params) {
        // Null params give a null poster; a value stored under the key that is not PosterEditData
        // makes the cast throw ClassCastException.
        PosterEditData posterData = params != null ? (PosterEditData) params.get("key_poster_to_edit") : null;
        editPresenter.onPosterSelected(posterData);
    }
}
