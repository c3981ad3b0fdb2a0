/*
 * A PosterEditView variant for templates that restyles the edit layout and uses a
 * TemplateEditPageController. At inflation it clears the top background and gives the bottom slide
 * area a template drawable before the controller is set up. It inherits onParamsChanged, so a
 * poster chosen through the params goes to the template controller's onPosterSelected(). Sharing
 * goes through a TemplateShareHost instead of the plain ShareHost.
 */
package us.renbenix.april.module.edit.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.edit.page.TemplateEditPageController;
import us.renbenix.april.module.edit.toolbar.ToolbarPresenterImpl;
import us.renbenix.april.module.share.TemplateShareHost;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;

public class TemplateEditView extends PosterEditView {

    private View topBackground;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams params) {
        // Cast to ViewGroup because the template backgrounds are looked up and changed on the
        // inflated root before initEditor runs.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.edit_layout, container, false);
        topBackground = AppEnvironment.findView(view, R.id.top_bg);
        // A null background clears whatever background the layout gave the top area.
        topBackground.setBackground(null);

        View bottomBackground = view.findViewById(R.id.edit_slide);
        bottomBackground.setBackground(getActivity().getResources().getDrawable(R.drawable.heping_template_bg_main));

        initEditor(view, params);
        return view;
    }

    @Override
    protected void initEditor(View view, ScreenParams params) {
        PGEditCoreAPI sdk = getHost().getEditCoreApi();

        // Builds its own controller rather than PosterEditView's, and still needs initShowHub().
        editPresenter = new TemplateEditPageController(this);
        editPresenter.setEditCoreApi(sdk);
        editPresenter.initViews(view, params);

        toolbarPresenter = new ToolbarPresenterImpl(getActivity());
        toolbarPresenter.bind(this);

        initShowHub();
    }

    @Override
    public void share(ScreenParams params) {
        // A new TemplateShareHost is built on every call, and params are passed through unchanged.
        TemplateShareHost shareHost = new TemplateShareHost();
        getHost().startShare(shareHost, params);
    }
}
