/*
 * Builds one RecyclerView page per top-level category for a view pager. Page 0 wraps the first
 * category's sub-categories into banner groups, optionally inserts an ad group, and lays them out
 * two columns wide with space above each header. It then scrolls to a group chosen once by a
 * PositionSelector. Every other page shows its category's items in a flat two-column poster grid.
 * Both kinds of page receive itemListener inside createView, so only pages created after
 * setItemListener get that listener.
 */
package us.renbenix.april.module.poster.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;
import java.util.Locale;

import us.renbenix.april.appbase.common.CachePagerAdapter;
import us.renbenix.april.appbase.common.ItemClickListener;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.ChannelUtil;
import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.module.R;
import us.renbenix.april.module.poster.category.CategoryAdItem;
import us.renbenix.april.module.poster.category.CategoryGroup;
import us.renbenix.april.module.poster.category.CategoryMoreItem;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductItem;

public class PosterPagerAdapter extends CachePagerAdapter {
    /**
     * Pixel gap used for page padding and for the space above each header row.
     */
    public final int categorySpace = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.poster_category_space);

    Context context;

    List<PGProductCategory> categories;

    /**
     * Used only once: selectInitialPosition clears it, so only the first build of page 0 scrolls
     * to a chosen group, and a rebuilt page 0 starts at the top.
     */
    PositionSelector positionSelector;

    ItemClickListener<PGProductItem> itemListener;

    public PosterPagerAdapter(Context context) {
        this.context = context;
    }

    public void setPositionSelector(PositionSelector positionSelector) {
        this.positionSelector = positionSelector;
    }

    public void setCategories(List<PGProductCategory> categories) {
        this.categories = categories;
    }

    public int selectInitialPosition(List<CategoryGroup> groups, boolean markSelected) {
        // Without a selector the target is group 0.
        int position = positionSelector == null ? 0 : positionSelector.resolvePosition(groups, markSelected);
        positionSelector = null;
        return position;
    }

    public void setItemListener(ItemClickListener<PGProductItem> itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    protected View createView(int position) {
        RecyclerView view = new RecyclerView(context);
        // Children are not clipped to the padding, so items can draw into the padded margins while
        // scrolling.
        view.setClipToPadding(false);
        view.setClipChildren(false);

        RecyclerView.Adapter adapter;
        RecyclerView.LayoutManager manager;
        // categories must be set before the pager creates views, because it is indexed here
        // directly.
        PGProductCategory category = categories.get(position);
        if (position == 0) {
            List<CategoryGroup> groups = CategoryGroup.wrapCategories(category);
            // Passing false leaves the chosen group unmarked.
            int target = selectInitialPosition(groups, false);
            // firstly, insert a special display item.
            // 首先，插入一个Item到特定的页标上面
            CategoryBannerAdapter bannerAdapter;
            // On the Google Play channel or a non-Chinese language, an ad group goes in at index 2,
            // or after the last group when there are fewer. A target at or after index 2 moves up
            // by one to keep the same group: 2 becomes 3, while 1 stays 1.
            if (ChannelUtil.isGooglePlayChannel(context) || !Locale.getDefault().getLanguage().equals("zh")) {
                CategoryAdItem.insertAd(groups, Math.min(2, CollectionTools.sizeOf(groups)));
                bannerAdapter = new PosterAdAdapter(context, groups);
                if (target >= 2) target += 1;
            } else
                bannerAdapter = new CategoryBannerAdapter(context, groups);
            // findViewHolderForAdapterPosition returns null for a position that is not laid out,
            // so callers get null for rows off screen.
            bannerAdapter.setHolderProvider(new PosterDownloader.HolderProvider() {
                @Override
                public RecyclerView.ViewHolder getViewHolder(int adapterPosition) {
                    return view.findViewHolderForAdapterPosition(adapterPosition);
                }
            });

            // Two columns. Headers (view type 0) and CategoryMoreItem entries take both, and other
            // items take one. The CategoryMoreItem at the end of each group therefore sits on its
            // own row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            final CategoryBannerAdapter spanAdapter = bannerAdapter;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // view type 0 takes the whole row
                    if (spanAdapter.getItemViewType(position) == 0)
                        return 2;

                    // A null list item takes one column.
                    Object object = spanAdapter.getListItem(position);
                    return (object != null && object instanceof CategoryMoreItem) ? 2 : 1;
                }
            });
            manager = gridLayoutManager;
            view.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // A view that is being removed reports NO_POSITION (-1) and is skipped.
                    int position = parent.getChildAdapterPosition(view);
                    if (position >= 0 && spanAdapter.getItemViewType(position) == 0)
                        outRect.set(0, categorySpace, 0, 0);
                }
            });

            view.setAdapter(bannerAdapter);
            view.setLayoutManager(manager);
            // No top padding here, because every header row already gets categorySpace above it;
            // the other pages pad all four sides.
            view.setPadding(categorySpace, 0, categorySpace, categorySpace);

            // target is a group index, so it is first converted to that group's flat row in the
            // adapter.
            if (target != 0)
                view.scrollToPosition(bannerAdapter.getFlatParentPosition(target));

            bannerAdapter.setItemClickListener(itemListener);
            bannerAdapter.notifyDataSetChanged();
        } else {
            PosterCategoryAdapter categoryAdapter = new PosterCategoryAdapter(context);
            categoryAdapter.setViewHolderFinder(new PosterDownloader.HolderProvider() {
                @Override
                public RecyclerView.ViewHolder getViewHolder(int adapterPosition) {
                    return view.findViewHolderForAdapterPosition(adapterPosition);
                }
            });
            adapter = categoryAdapter;

            manager = new GridLayoutManager(context, 2);

            view.setAdapter(adapter);
            view.setLayoutManager(manager);
            // The category and listener are set after the adapter is attached, then
            // notifyDataSetChanged refreshes what is already shown.
            view.setPadding(categorySpace, categorySpace, categorySpace, categorySpace);

            categoryAdapter.setCategory(category);
            categoryAdapter.setItemListener(itemListener);
            categoryAdapter.notifyDataSetChanged();
        }

        return view;
    }

    @Override
    public int getCount() {
        // One page per category.
        return CollectionTools.sizeOf(categories);
    }

    // 主要用来定位即将显示的位置
    public static class PositionSelector {
        /**
         * Group index the caller wants shown.
         */
        public int position;

        public PositionSelector(int position) {
            this.position = position;
        }

        /**
         * A negative or out-of-range position falls back to 0, so 5 with 3 groups gives 0. When
         * markSelected is true, the chosen group is also marked selected.
         */
        public int resolvePosition(List<CategoryGroup> groups, boolean markSelected) {
            int position;
            if (this.position >= 0 && this.position < CollectionTools.sizeOf(groups)) {
                if (markSelected)
                    groups.get(this.position).setSelected(true);
                position = this.position;
            } else {
                position = 0;
            }
            return position;
        }
    }
}
