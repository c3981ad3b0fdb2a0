/*
 * Callback a poster presenter uses to push its loaded category list into the screen.
 */
package us.renbenix.april.module.poster.view;

import java.util.List;

import us.renbenix.april.appbase.mvp.BaseView;
import us.renbenix.resource.lib.model.PGProductCategory;

public interface PosterView extends BaseView
{
    void showCategories(List<PGProductCategory> categories);
}
