/*
 * Preview variant of the poster screen. It loads every category through the unfiltered presenter
 * and replaces the parent's show and hide animations with slide transitions whose direction
 * follows right-to-left layout. A tapped item opens a separate preview screen instead of being
 * returned.
 */
package us.renbenix.april.module.poster.view;

import android.view.View;

import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.geometry.ViewAnimations;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.ClickReporter;
import us.renbenix.april.module.poster.PosterProductHolder;
import us.renbenix.april.module.poster.presenter.CategoryPresenter;
import us.renbenix.april.module.poster.presenter.PosterPresenter;
import us.renbenix.common.log.Logger;
import us.renbenix.resource.lib.model.PGProductItem;

public class PosterPreviewFragment extends PosterFragment
{

    @Override
    public PosterPresenter createPresenter()
    {
        return new CategoryPresenter(getActivity());
    }

    /**
     * These empty overrides suppress the parent's show animation here and its hide animation in
     * onStop; sliding happens in onPreResume and onBackgrounded instead.
     */
    @Override
    public void onBeforeShow()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onPreResume()
    {
        super.onPreResume();
        if (RtlUtils.isRtlLayout())
            ViewAnimations.slideInReverse(getActivity(),getView());
        else
            ViewAnimations.slideIn(getActivity(), getView());
    }

    @Override
    public void onBackgrounded()
    {
        if (RtlUtils.isRtlLayout())
            ViewAnimations.slideOutReverse(getActivity(),getView());
        else
            ViewAnimations.slideOut(getActivity(), getView());
    }

    @Override
    public void onItemClick(View view, PGProductItem item)
    {
        Logger.debug("PosterModule :onItemClick: item = " + item.itemGuid);
        ClickReporter.report();

        // The item reaches the preview screen under key_poster_to_preview, and this screen does
        // not finish itself.
        PosterProductHolder productHolder = new PosterProductHolder();
        productHolder.productItem = item;

        ScreenParams screenParams = new ScreenParams();
        screenParams.put("key_poster_to_preview", productHolder);

        // The preview screen shares this class's simple name, hence the fully qualified type.
        us.renbenix.april.module.preview.view.PosterPreviewFragment previewScreen = new us.renbenix.april.module.preview.view.PosterPreviewFragment();
        getHost().open(previewScreen, screenParams);
    }
}
