/*
 * Works like the plain category presenter but sizes the request by the current selection. It
 * counts the items held by the shared SelectionManager singleton and, when that count is positive,
 * passes it to the count-taking overload of getAllCategory instead of fetching the unfiltered
 * list. The result goes synchronously to the attached view.
 */
package us.renbenix.april.module.poster.presenter;

import android.content.Context;

import java.util.List;

import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.appbase.mvp.BaseView;
import us.renbenix.april.module.common.data.SelectionManager;
import us.renbenix.april.module.poster.view.PosterView;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.poster.PGPosterAPI;

public class FilteredCategoryPresenter implements PosterPresenter
{

    PosterView view;

    public FilteredCategoryPresenter(Context context) {
    }

    @Override
    public void attachView(BaseView v) {
        view = (PosterView) v;
        loadFilteredCategories();
    }

    @Override
    public void detachView() {
        view = null;
    }

    private void loadFilteredCategories() {
        // A count of 0 falls back to every category
        int n = CollectionTools.sizeOf(SelectionManager.getInstance().getSelectedItems());
        List<PGProductCategory> categories =
                n == 0 ? PGPosterAPI.getInstance().getAllCategory():PGPosterAPI.getInstance().getAllCategory(n);

        if (view != null) {
            view.showCategories(categories);
        }
    }
}
