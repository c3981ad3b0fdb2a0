/*
 * Loads the full category list from the poster API singleton and hands it to the attached
 * PosterView. Loading runs synchronously inside attachView, so the view must already be able to
 * display categories when it is attached; detachView drops the reference.
 */
package us.renbenix.april.module.poster.presenter;

import android.content.Context;

import java.util.List;

import us.renbenix.april.appbase.mvp.BaseView;
import us.renbenix.april.module.poster.view.PosterView;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.poster.PGPosterAPI;

public class CategoryPresenter implements PosterPresenter
{

    PosterView view;

    public CategoryPresenter(Context context) {
    }

    @Override
    public void attachView(BaseView v) {
        view = (PosterView) v;
        loadCategories();
    }

    @Override
    public void detachView() {
        view = null;
    }

    private void loadCategories() {
        List<PGProductCategory> categories = PGPosterAPI.getInstance().getAllCategory();

        if (view != null) {
            view.showCategories(categories);
        }
    }
}
