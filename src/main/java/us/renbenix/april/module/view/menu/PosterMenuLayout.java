/*
 * Shows a horizontal strip of poster templates below a row of category menus. Tapping a category
 * calls selectCategory, which filters that category's products with getProductItems and attaches a
 * fresh ProductAdapter; position 0 of each adapter is a fixed entry, so product n sits at adapter
 * position n + 1. setSecondMenu swaps in a SecondMenuAdapter that lists one template's variants,
 * and showMainMenu swaps the product adapter back. Programmatic selection scrolls first, then
 * simulates the tap on the next global layout, once the target view exists. A scroll listener
 * shows a side store view when the fixed first entry is mostly or fully scrolled away.
 */
package us.renbenix.april.module.view.menu;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.AppConfig;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.appbase.geometry.MainQueue;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.geometry.ViewUtils;
import us.renbenix.april.appbase.glide.GlideView;
import us.renbenix.april.module.R;
import us.renbenix.april.module.view.adapter.SelectableAdapter;
import us.renbenix.common.log.Logger;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductIcon;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.poster.db.loader.PGPosterResItemLoader;
import us.renbenix.resource.poster.model.PGPosterData;
import us.renbenix.resource.poster.model.PGPosterResItem;
import us.renbenix.resource.poster.tag.PGPosterTag;

public class PosterMenuLayout extends AnimatorMenuLayout {

    protected RecyclerView recyclerView;
    protected ProductAdapter productAdapter;
    protected LinearLayoutManager layoutManager;
    private List<PGProductCategory> categories;
    /**
     * When non-null, getProductItems keeps only templates whose tag name appears here; null means
     * no name filter.
     */
    private List<String> defaultTemplateIds;
    /**
     * Kept so that each new ProductAdapter created in selectCategory receives the same listener.
     */
    private View.OnClickListener itemClickListener;
    /**
     * A template's tag maxCount must equal this value for the template to be listed; it is 0 until
     * set.
     */
    private int maxCount;
    private PosterLinearLayout menuLayout;
    private View storeLateralView;
    private int storeLateralWidth;
    /**
     * Null until setSecondMenu runs.
     */
    private SecondMenuAdapter secondMenuAdapter;

    public PosterMenuLayout(Context context) {
        super(context);
        init();
    }

    public PosterMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PosterMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    public View getBottomLayout() {
        return null;
    }

    /**
     * Called from every constructor; the inflated layout must contain recycler_view,
     * poster_store_lateral and poster_menu_layout.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.poster_menu_layout, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        storeLateralWidth = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.poster_store_lateral_width);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Without an item animator, swapping adapters and rebinding happen instantly.
        recyclerView.setItemAnimator(null);

        storeLateralView = findViewById(R.id.poster_store_lateral);
        menuLayout = (PosterLinearLayout) findViewById(R.id.poster_menu_layout);
        // The menu row calls this before moving its own selection; the tapped view's index in the
        // menu picks the category whose products fill the strip.
        menuLayout.setOnMenuChangeClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = findMenuIndex(v);
                selectCategory(index);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Once the fixed first entry has scrolled out completely, the side store view is
                // shown.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    if (storeLateralView.getVisibility() == GONE) {
                        storeLateralView.setVisibility(VISIBLE);
                    }
                } else {
                    // While the first entry is still visible, the side view is shown only when
                    // less than storeLateralWidth of it remains on screen. Left-to-right compares
                    // its right edge; right-to-left compares the distance from its left edge to
                    // the screen's right edge. For example, with a 100 px threshold, a right edge
                    // at 60 shows it and a right edge at 150 hides it.
                    View view = layoutManager.findViewByPosition(0);
                    if (RtlUtils.isRtlLayout()) {
                        if (AppEnvironment.getInstance().getScreenWidth() - view.getLeft() < storeLateralWidth) {
                            ViewUtils.setVisibility(storeLateralView, VISIBLE);
                        } else {
                            ViewUtils.setVisibility(storeLateralView, GONE);
                        }
                    } else {
                        if (view.getRight() < storeLateralWidth) {
                            ViewUtils.setVisibility(storeLateralView, VISIBLE);
                        } else {
                            ViewUtils.setVisibility(storeLateralView, GONE);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    public void setDefaultTemplateIdList(List<String> ids) {
        this.defaultTemplateIds = ids;
    }

    public void handleItemClick(View view) {
        productAdapter.handleClick(view);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Indexes outside the category list are ignored, including -1 from findMenuIndex.
     */
    public void selectCategory(int index) {
        if (index >= 0 && index < CollectionTools.sizeOf(categories)) {

            PGProductCategory category = categories.get(index);

            // A new adapter per category starts with fresh selection state through setItems, and
            // the saved item listener is applied again.
            productAdapter = new ProductAdapter(getContext());
            productAdapter.setRecyclerView(recyclerView);
            productAdapter.setItems(getProductItems(category));
            recyclerView.setAdapter(productAdapter);
            productAdapter.setItemClickListener(itemClickListener);
        }
    }

    /**
     * Walks the second-level categories whose group tag is named "all". It keeps items whose
     * poster tag maxCount equals maxCount and, when defaultTemplateIds is set, whose tag name is
     * in that list. The order follows sub-category order, then item order. For example, with
     * maxCount 3 and no id list, an item whose tag maxCount is 3 is kept and one with 2 is
     * dropped.
     */
    public List<PGProductItem> getProductItems(PGProductCategory category) {
        List<PGProductItem> productItems = new ArrayList<PGProductItem>();

        for (PGProductCategory secondCategory : category.productCategoryList) {
            if ("all".equals(PGPosterAPI.getInstance().getGroupTag(secondCategory.pid).name)) {
                for (PGProductItem item : secondCategory.productItemList) {
                    PGPosterTag posterTag = PGPosterAPI.getInstance().getPosterTag(item.pid);
                    if (maxCount == posterTag.maxCount) {
                        if (defaultTemplateIds != null) {
                            if (defaultTemplateIds.contains(posterTag.name)) {
                                productItems.add(item);
                            }
                        } else {
                            productItems.add(item);
                        }
                    }
                }
            }
        }

        return productItems;
    }

    /**
     * Must be called before findMenuIndex or getPosterMenuIndex can return anything but -1.
     */
    public void setMenus(String[] menus) {
        menuLayout.setMenus(menus);
    }

    public void setPGProductCategoryList(List<PGProductCategory> categories) {
        this.categories = categories;
    }

    public List<PGProductCategory> getPGProductCategoryList() {
        return categories;
    }

    public void setOnItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // Also updates the adapter already shown; later categories pick up the listener from the
        // field.
        if (productAdapter != null)
            productAdapter.setItemClickListener(itemClickListener);
    }

    public void setOnMenuClickListener(OnClickListener menuClickListener) {
        menuLayout.setMenuClickListener(menuClickListener);
    }

    /**
     * selectFirst reaches selectCategory(0) through the change listener set in init, so the first
     * category's products are bound before adapter position menuPosition is tapped with variant 1.
     */
    public void selectMenu(int menuPosition) {
        menuLayout.selectFirst();
        selectPosition(menuPosition, 1);
    }

    public void setStoreLateralClickListener(OnClickListener clickListener) {
        storeLateralView.setOnClickListener(clickListener);
    }

    /**
     * 通过guid选中相应的menu
     */
    public void selectByGuid(String guid, boolean isDownload) {
        PGProductItem found = null;
        // second is a 1-based variant number inside a multi-data template and defaults to 1.
        int pageIndex = -1, second = 1;
        for (int i = 0; i < categories.size(); i++) {
            List<PGProductItem> productItems = getProductItems(categories.get(i));
            for (PGProductItem productItem : productItems) {
                PGPosterResItem posterResItem = PGPosterAPI.getInstance().getResItem(productItem.itemGuid);
                if (posterResItem != null) {
                    // A single-data template matches on its only entry and keeps second at 1. In a
                    // multi-data template, a match at data index j sets second to j + 1, so j = 2
                    // gives variant 3.
                    if (posterResItem.datas.size() == 1) {
                        if (posterResItem.datas.get(0).guid.equals(guid)) {
                            pageIndex = i;
                            found = productItem;
                            break;
                        }
                    } else {
                        for (int j = 0; j < posterResItem.datas.size(); j++) {
                            if (posterResItem.datas.get(j).guid.equals(guid)) {
                                second = j + 1;
                                pageIndex = i;
                                found = productItem;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (found != null) {
            selectItem(found, pageIndex, second, isDownload);
        }
    }

    /**
     * productAdapter must already exist, so a category must have been selected before this is
     * called.
     */
    public void selectItem(PGProductItem productItem, int pageIndex, int second, boolean isDownload) {
        if (isDownload) {
            // With isDownload, maxCount is taken from this item's tag and the menu moves to
            // pageIndex. Through the change listener, that rebuilds productAdapter with that
            // category's filtered list before the search below.
            maxCount = PGPosterAPI.getInstance().getPosterTag(productItem.pid).maxCount;
            menuLayout.selectIndex(pageIndex);
        }
        List<PGProductItem> items = productAdapter.getItems();
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            PGProductItem item = items.get(i);
            if (productItem.itemGuid.equals(item.itemGuid)) {
                index = i;
                Logger.log("productItem:%s", productItem.itemGuid);
                break;
            }
        }

        if (index != -1) {
            // List index i maps to adapter position i + 1 because position 0 is the fixed entry. A
            // guid that is not found selects nothing.
            selectPosition(index + 1, second);
        }
    }

    public void selectPosition(final int position, final int second) {
        // The listener is registered before scrolling so that it fires on the layout the scroll
        // triggers, and it removes itself so that it runs only once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View view = layoutManager.findViewByPosition(position);
                if (view != null) {
                    // Overrides the variant number 1 that bindItem stores, before the simulated
                    // tap. If the position is not laid out, the view is null and
                    // ProductAdapter.onClick ignores the call.
                    view.setTag(R.id.second_position, second);
                }
                productAdapter.onClick(layoutManager.findViewByPosition(position));
            }
        });
        scrollToPosition(position);
    }

    public void refresh() {
        // Rebinds whichever adapter is currently attached, main or second level.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void clickSecondMenuItem(final int position) {
        // Uses the same scroll-then-tap-once pattern as selectPosition, but against the
        // second-level adapter; BaseMenuAdapter.onClick ignores a null view.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                secondMenuAdapter.onClick(layoutManager.findViewByPosition(position));
            }
        });
        scrollToPosition(position);
    }

    protected void scrollToPosition(int position) {
        if (position > 0) {// 当选中海报不是列表的第一项时，水平方向居中，其他为默认位置
            // The item pitch is the item size plus its margin. Subtracting half the number of
            // items that fit across the screen, and clamping at 0, gives the scroll target. For
            // example, a 1080 px screen with 100 + 20 px items fits 9 items, half is 4, so
            // position 10 scrolls to 6 and position 3 clamps to 0.
            int itemWidth = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.poster_menu_item_size) + AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.texture_icon_margin);
            int scroll = position - (AppEnvironment.getInstance().getScreenWidth() / itemWidth / 2);
            if (scroll < 0) {
                scroll = 0;
            }
            recyclerView.scrollToPosition(scroll);
        } else {
            recyclerView.scrollToPosition(0);
        }

    }

    /**
     * Lists the filtered products after a fixed store entry at position 0; bindItem stores on each
     * item view what a tap should act on.
     */
    public static class ProductAdapter extends BaseMenuAdapter {

        private List<PGProductItem> items;

        public ProductAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindItem(PosterViewHolder viewHolder, int position) {
            super.bindItem(viewHolder, position);
            // Every bind resets the multi flag and variant number, because recycled holders would
            // otherwise keep the previous item's tags.
            viewHolder.itemView.setTag(R.id.multi, false);
            viewHolder.itemView.setTag(R.id.second_position, 1);
            if (position == 0) {
                viewHolder.image.setImageBitmap(null);
                viewHolder.image.setBackgroundColor(Color.WHITE);
                // The store entry carries a null default tag, no badges and the store icon.
                viewHolder.itemView.setTag(null);
                viewHolder.download.setVisibility(View.GONE);
                viewHolder.multi.setVisibility(View.GONE);
                viewHolder.image.setSelected(false);
                viewHolder.icon.setImageResource(R.drawable.poster_store);
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
                // Product list index is the adapter position minus 1.
                PGProductItem item = items.get(position - 1);
                PGPosterTag posterTag = PGPosterAPI.getInstance().getPosterTag(item.pid);// 标签信息
                viewHolder.itemView.setTag(R.id.name, posterTag.name);
                PGProductIcon productIcon = PGPosterAPI.getInstance().getProductIcon(posterTag.thumb);
                // Uses the registered icon's uri when the API knows the thumb, otherwise the thumb
                // string itself.
                String photoUri = productIcon == null ? posterTag.thumb : productIcon.uri;

                // An exception while starting the image load is printed, and binding continues.
                try {
                    Glide.with(context).load(photoUri).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.white).into(viewHolder.image);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (item.installState == 2) {
                    // For install state 2 the view's default tag comes from the resource item.
                    // When the API has no item or no data list, the item is loaded directly by
                    // resGuid.
                    PGPosterResItem resItem = PGPosterAPI.getInstance().getResItem(item.itemGuid);

                    viewHolder.itemView.setTag(R.id.poster_res_item, resItem);
                    if (resItem != null) {
                        Logger.log("data:" + resItem.datas);
                    }

                    if (resItem == null || resItem.datas == null) {
                        //空指针检测
                        PGPosterResItemLoader loader = new PGPosterResItemLoader(context);
                        ContentValues values = new ContentValues();
                        values.put("resGuid", item.itemGuid);
                        PGPosterResItem posterResItem = loader.load(values);

                        if (posterResItem != null) {
                            // In debug mode a successful fallback load throws with the loaded item
                            // as JSON; in other modes the loaded item replaces the missing one.
                            if (AppConfig.debugMode) {
                                throw new RuntimeException("NULL TEST : " + new Gson().toJson(posterResItem));
                            }
                            resItem = posterResItem;
                            viewHolder.itemView.setTag(R.id.poster_res_item, resItem);
                        }
                    }

                    // If there is still no data, the download badge shows and the product is the
                    // tag. With one data entry, that entry is the tag. With several, the whole
                    // list is the tag, the multi flag is set, and the multi badge shows only while
                    // this position is selected.
                    if (resItem == null || resItem.datas == null) {
                        viewHolder.download.setVisibility(View.VISIBLE);
                        viewHolder.multi.setVisibility(View.GONE);
                        viewHolder.itemView.setTag(item);
                    } else if (resItem.datas.size() == 1) {
                        viewHolder.itemView.setTag(resItem.datas.get(0));
                        viewHolder.download.setVisibility(View.GONE);
                        viewHolder.multi.setVisibility(View.GONE);
                    } else {
                        viewHolder.itemView.setTag(resItem.datas);
                        viewHolder.download.setVisibility(View.GONE);
                        viewHolder.multi.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
                        viewHolder.itemView.setTag(R.id.multi, true);
                    }

                } else if (item.installState == 0 || item.installState == 1) {
                    // States 0 and 1 show the download badge and tag the view with the product
                    // itself.
                    viewHolder.download.setVisibility(View.VISIBLE);
                    viewHolder.multi.setVisibility(View.GONE);
                    viewHolder.itemView.setTag(item);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One more than the product count, for the fixed entry; items must be non-null.
            return items.size() + 1;
        }

        public void setItems(List<PGProductItem> items) {
            this.items = items;
            // Resets selection state to the new count, including the fixed entry.
            initSelectState(getItemCount());
        }

        public List<PGProductItem> getItems() {
            return items;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                // Reads the tags bindItem set, so v must be a bound item view. A tap on an already
                // selected single-template entry is ignored, while a selected multi-template entry
                // passes through to the listener again. Position 0 skips selection but still
                // reaches the listener.
                boolean multi = (Boolean) v.getTag(R.id.multi);
                int position = (Integer) v.getTag(R.id.position);
                if (!multi && position != 0 && isSelected(position))
                    return;
                if (position != 0) {
                    handleClick(v);
                }

                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        }

        @Override
        public void handleClick(final View view) {
            // Selection is deferred to a main-thread idle task, so isSelected reports the old
            // state until that task runs; position -1 is skipped.
            MainQueue.addIdleTask(new MainQueue.IdleTask() {
                @Override
                protected boolean onIdle() {
                    int position = (Integer) view.getTag(R.id.position);
                    if (position != -1) {
                        select(position, view);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Common base for both strips: it inflates items, records each view's position in a tag,
     * applies margins, and routes taps through onClick.
     */
    public static abstract class BaseMenuAdapter extends SelectableAdapter implements View.OnClickListener {

        protected Context context;
        protected View.OnClickListener itemClickListener;
        private int itemMarginTop;
        private int itemMarginRight;

        public BaseMenuAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PosterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public PosterViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.poster_menu_layout_item, parent, false);
            // The adapter itself is every item's click listener, so taps arrive at onClick with
            // the item view.
            view.setOnClickListener(this);
            PosterViewHolder posterViewHolder = new PosterViewHolder(view);

            itemMarginRight = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.texture_icon_margin);
            // Recomputed for each new holder and read in bindItem. The top margin is half of the
            // space left after the menu bar and the item: heights 200, 60 and 100 give (200 - 60 -
            // 100) / 2 = 20.
            itemMarginTop = (AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_bottom_menu_bottom_height) - AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.poster_menu_bottom_height) - AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.poster_menu_item_size)) / 2;
            return posterViewHolder;
        }

        public void bindItem(PosterViewHolder posterViewHolder, int position) {
            // onClick and handleClick read the position from this tag.
            posterViewHolder.itemView.setTag(R.id.position, position);
            if (position == 0) {
                // The fixed entry at position 0 never shows as selected.
                posterViewHolder.itemView.setSelected(false);
            } else {
                posterViewHolder.itemView.setSelected(isSelected(position));
            }

            // Only the last item gets a right margin; the others are reset to 0 because views are
            // recycled.
            if (position == getItemCount() - 1) {
                ((MarginLayoutParams) posterViewHolder.itemView.getLayoutParams()).rightMargin = itemMarginRight;
                ((MarginLayoutParams) posterViewHolder.itemView.getLayoutParams()).topMargin = itemMarginTop;
                // Setting the params again makes the changed margins take effect.
                posterViewHolder.itemView.setLayoutParams(posterViewHolder.itemView.getLayoutParams());
            } else {
                ((MarginLayoutParams) posterViewHolder.itemView.getLayoutParams()).rightMargin = 0;
                ((MarginLayoutParams) posterViewHolder.itemView.getLayoutParams()).topMargin = itemMarginTop;
                posterViewHolder.itemView.setLayoutParams(posterViewHolder.itemView.getLayoutParams());
            }
        }

        public void setItemClickListener(View.OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                int position = (Integer) v.getTag(R.id.position);
                // Ignores taps on the already selected entry except at position 0. Unlike
                // ProductAdapter, position 0 here still goes through handleClick.
                if (isSelected(position) && position != 0) {
                    return;
                }
                handleClick(v);
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        }

        public void handleClick(final View view) {
            MainQueue.addIdleTask(new MainQueue.IdleTask() {
                @Override
                protected boolean onIdle() {
                    int position = (Integer) view.getTag(R.id.position);
                    if (position != -1) {
                        select(position, view);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Lists one template's variants after a fixed back entry at position 0. Entry i in templateIds
     * is loaded as the image, and entry i in posterDatas becomes the tag, so posterDatas must be
     * at least as long as templateIds. Every variant view also carries the same resItem under
     * poster_res_item.
     */
    public static class SecondMenuAdapter extends BaseMenuAdapter {

        private List<String> templateIds;
        private List<PGPosterData> posterDatas;
        private PGPosterResItem resItem;

        public SecondMenuAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindItem(PosterViewHolder viewHolder, int position) {
            super.bindItem(viewHolder, position);
            if (position == 0) {
                viewHolder.image.setImageBitmap(null);
                viewHolder.image.setBackgroundColor(Color.WHITE);
                viewHolder.image.setTag(null);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(R.drawable.poster_back);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
                Glide.with(context).load(templateIds.get(position - 1)).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.white).into(viewHolder.image);
                viewHolder.itemView.setTag(R.id.poster_res_item, resItem);
                viewHolder.itemView.setTag(posterDatas.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // One more than the variant count, for the back entry; templateIds must be non-null.
            return templateIds.size() + 1;
        }

        public void setData(List<String> templateIds, List<PGPosterData> posterDatas, PGPosterResItem resItem) {
            this.templateIds = templateIds;
            this.posterDatas = posterDatas;
            this.resItem = resItem;
            // Resets selection state to the new count.
            initSelectState(getItemCount());
        }
    }

    /**
     * Looks up the four child views once per holder; the image view must be a GlideView.
     */
    public static class PosterViewHolder extends RecyclerView.ViewHolder {

        public GlideView image;
        public ImageView download;
        public ImageView multi;
        public ImageView icon;

        public PosterViewHolder(View itemView) {
            super(itemView);
            image = (GlideView) itemView.findViewById(R.id.image);
            download = (ImageView) itemView.findViewById(R.id.download);
            multi = (ImageView) itemView.findViewById(R.id.multi);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    public int findMenuIndex(View v) {
        // Returns -1 for a view that is not a text entry of the menu row.
        return menuLayout.indexOfView(v);
    }

    public boolean isSecondMenuShown() {
        // True only while the second-level adapter is the one attached.
        return recyclerView.getAdapter() != null && secondMenuAdapter == recyclerView.getAdapter();
    }

    /**
     * Reattaches the existing product adapter with its selection kept, then scrolls toward the
     * selected position; a category must have been selected first.
     */
    public void showMainMenu() {
        recyclerView.setAdapter(productAdapter);
        scrollToPosition(productAdapter.getSelectedPosition());
    }

    public void setSecondMenu(List<String> templateIds, List<PGPosterData> posterDatas, PGPosterResItem resItem, View.OnClickListener clickListener) {
        // A new adapter is built on each call, using the application context, while productAdapter
        // stays intact for showMainMenu.
        secondMenuAdapter = new SecondMenuAdapter(getContext().getApplicationContext());
        secondMenuAdapter.setData(templateIds, posterDatas, resItem);
        secondMenuAdapter.setItemClickListener(clickListener);
        recyclerView.setAdapter(secondMenuAdapter);
    }

    /**
     * Returns -1 before any menu entry is selected.
     */
    public int getPosterMenuIndex() {
        return menuLayout.getCurrentIndex();
    }
}
