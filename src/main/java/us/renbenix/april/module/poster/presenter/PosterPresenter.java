/*
 * Declares only attachView and detachView, which callers use as a pair.
 */
package us.renbenix.april.module.poster.presenter;

import us.renbenix.april.appbase.mvp.BaseView;

/**
 * Fills a poster screen with categories.
 */
public interface PosterPresenter {
    void attachView(BaseView view);

    void detachView();
}
