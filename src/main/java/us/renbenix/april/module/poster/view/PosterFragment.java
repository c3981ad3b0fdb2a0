/*
 * Screen that shows poster categories as tabs over a pager and hands a tapped poster item back
 * through pending screen parameters. setupViews wires the adapter and tabs before creating and
 * attaching the presenter. The attach call synchronously reaches showCategories, which rebuilds
 * the tabs and refills the adapter. Incoming parameters can then select a page or a recommended
 * position.
 */
package us.renbenix.april.module.poster.view;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import us.renbenix.april.appbase.common.ItemClickListener;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.ViewAnimations;
import us.renbenix.april.appbase.screen.BaseScreen;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.edit.EditPosition;
import us.renbenix.april.module.poster.PosterEditData;
import us.renbenix.april.module.poster.adapter.PosterPagerAdapter;
import us.renbenix.april.module.poster.presenter.FilteredCategoryPresenter;
import us.renbenix.april.module.poster.presenter.PosterPresenter;
import us.renbenix.april.module.view.TabView;
import us.renbenix.april.module.view.rtlviewpager.RtlViewPager;
import us.renbenix.appwall.AppWallEntrance;
import us.renbenix.common.log.Logger;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.poster.tag.PGCategoryTag;

public class PosterFragment extends BaseScreen implements View.OnClickListener, ItemClickListener<PGProductItem>, PosterView
{
    Toolbar toolbar;
    TabLayout tabLayout;
    RtlViewPager viewPager;
    AppWallEntrance advView;

    PosterPresenter presenter;
    PosterPagerAdapter adapter;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, ScreenParams screenParams)
    {
        View v = inflater.inflate(R.layout.poster_layout, container, false);
        initViews(v);
        setupViews(v, screenParams);
        return v;
    }


    @Override
    public void onBeforeShow()
    {
        super.onBeforeShow();
        ViewAnimations.show(getActivity(), getView());
    }


    @Override
    public void onAfterShow()
    {
        super.onAfterShow();
        // The app-wall entrance is initialised in initViews but is told it is visible here, after
        // the show transition.
        advView.onShow();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ViewAnimations.hide(getActivity(),getView());
    }

    @Override
    public void onRelease()
    {
        super.onRelease();
        // The null check covers a release before setupViews ran, when no presenter exists yet.
        if(presenter != null) presenter.detachView();
    }

    @Override
    public void onClick(View v)
    {
        // Only the toolbar navigation button registers this listener in this screen, so any click
        // here means back.
        getHost().goBack();
    }

    /**
     * Overridable factory; this screen uses the filtered presenter, while the preview subclass
     * swaps in the unfiltered one.
     */
    public PosterPresenter createPresenter(){
        return new FilteredCategoryPresenter(getActivity());
    }

    private void initViews(View v)
    {
        toolbar = AppEnvironment.findView(v, R.id.poster_toolbar);

        viewPager = AppEnvironment.findView(v, R.id.poster_pager);

        tabLayout = AppEnvironment.findView(v, R.id.poster_indicator);

        advView = new AppWallEntrance((ImageView)v.findViewById(R.id.poster_adv), getActivity());
        advView.init();
    }

    protected void setupViews(View v, ScreenParams screenParams)
    {
        toolbar.setNavigationOnClickListener(this);

        adapter = new PosterPagerAdapter(getActivity());

        adapter.setItemListener(this);

        viewPager.setAdapter(adapter);
        // Keeps three pages on each side of the current one alive, so swiping among nearby
        // categories does not rebuild their pages.
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);

        // Must come after the adapter and tab layout are wired, because attachView calls
        // showCategories right away and that writes into both.
        presenter = createPresenter();
        presenter.attachView(this);

        if (screenParams != null)
        {
            // Runs after attachView has already filled the adapter, so setCurrentItem acts on the
            // loaded pages rather than an empty adapter.
            if (screenParams.hasKey("key_edit_to_poster"))
            {
                EditPosition editPosition = (EditPosition) screenParams.get("key_edit_to_poster");
                viewPager.setCurrentItem(editPosition.position);
            }

            if (screenParams.hasKey("key_home_to_recommend"))
            {
                int position = (Integer) screenParams.get("key_home_to_recommend");
                adapter.setPositionSelector(new PosterPagerAdapter.PositionSelector(position));
            }
        }
    }

    @Override
    public void showCategories(List<PGProductCategory> categories)
    {
        addTabs(categories);
        adapter.setCategories(categories);
        // Change notification goes through the pager's reverse adapter rather than the adapter set
        // in setupViews.
        viewPager.getReverseAdapter().notifyDataSetChanged();
    }

    private void addTabs(List<PGProductCategory> categories)
    {
        // A null list leaves the existing tabs in place; an empty list clears them all.
        if (categories != null)
        {
            tabLayout.removeAllTabs();
            for (PGProductCategory category : categories)
            {
                PGCategoryTag categoryTag = PGPosterAPI.getInstance().getCategoryTag(category.pid);

                TabView tabView = new TabView(getActivity());
                // Icon and label are found by a resource name built from the category tag's
                // jsonKey: a key of sale looks up drawable poster_sale_selector and string
                // poster_sale.
                tabView.setIcon(AppEnvironment.getInstance().getIdentifier("poster_" + categoryTag.jsonKey + "_selector", "drawable"));
                tabView.setText(AppEnvironment.getInstance().getIdentifier("poster_" + categoryTag.jsonKey, "string"));
                tabView.setTextColor(AppEnvironment.getInstance().getColor(R.color.colorControlNormal));
                tabView.setTextSize(10);

                TabLayout.Tab tab = tabLayout.newTab();
                tab.setCustomView(tabView);

                tabLayout.addTab(tab);
            }
        }
    }

    @Override
    public void onItemClick(View view, PGProductItem item)
    {
        Logger.debug("PosterModule :onItemClick: item = " + item.itemGuid);

        // The chosen item is wrapped and queued as pending parameters under key_poster_to_edit,
        // then the screen closes itself instead of opening another.
        PosterEditData posterEditData = new PosterEditData();
        posterEditData.productItem = item;

        ScreenParams screenParams = new ScreenParams();
        screenParams.put("key_poster_to_edit", posterEditData);
        setPendingParams(screenParams);
        finishSelf();
    }

}
