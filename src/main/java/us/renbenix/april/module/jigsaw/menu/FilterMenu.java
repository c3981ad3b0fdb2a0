/*
 * Lists the filters, each option tagged with its key, for the photo cell being edited. A tap
 * applies the key to the edited ImageItemView, or keeps it as the pending filter when no photo is
 * edited. Applying writes the key into the PhotoItemData, then renders the cached original through
 * the edit core and sets the result on the cell through the handler. refreshFocus highlights the
 * edited photo's filter, and applyPendingFilter uses the kept key once a photo is edited.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.view.ImageItemView;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;
import us.renbenix.edit.sdk.core.IPGEditCallback;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.effect.PGFilterEffect;

/**
 * The filters for the photo being edited. A filter picked while no photo is edited waits for the
 * next one; the all-filter button gives the edited photo's filter to every photo.
 */
public class FilterMenu extends BaseMenu {
    /**
     * The key for no filter: the item stores null for it, and keyOf turns a stored null back into
     * this key.
     */
    private static final String NONE = "none";
    private final PGEditCoreAPI editCoreApi;
    private final ViewGroup container;
    private final JigsawEditTableView tableView;
    /**
     * Render results reach the cell through this handler's queue.
     */
    private final Handler handler;
    private final OptionsMenuLayout menuLayout;
    private String pendingFilter;

    public FilterMenu(PGEditCoreAPI editCoreApi, Context context, FrameLayout container, RelativeLayout scrollerLayout,
                      ViewGroup focusMenu, JigsawEditTableView tableView, View mask, Handler handler, View allFilter,
                      View focusMask, boolean forceUpdate) {
        this.editCoreApi = editCoreApi;
        this.container = container;
        this.tableView = tableView;
        this.handler = handler;
        menuLayout = new OptionsMenuLayout(context);
        String[] keys = context.getResources().getStringArray(R.array.edit_filter_keys);
        String[] names = context.getResources().getStringArray(R.array.edit_filter_names);
        // Names and keys pair by index, so the names array must be at least as long as the keys.
        for (int i = 0; i < keys.length; i++) {
            menuLayout.addOption(names[i], keys[i], filterClickListener);
        }
        allFilter.setOnClickListener(allFilterClickListener);
        // When the table asks for the filter menu, this menu opens.
        tableView.setOnFilterMenuListener(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    private final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = (String) v.getTag();
            View cell = tableView.getJigsawTouchTableView().getEditingView();
            if (cell instanceof ImageItemView) {
                applyFilter((ImageItemView) cell, key);
            } else {
                // Only the last key picked without a photo is kept.
                pendingFilter = key;
            }
            // The option is highlighted whether it was applied or kept for later.
            menuLayout.select(key);
        }
    };

    private final View.OnClickListener allFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View cell = tableView.getJigsawTouchTableView().getEditingView();
            if (!(cell instanceof ImageItemView)) {
                return;
            }
            // The key is read once from the edited photo, then given to every photo cell, the
            // edited one included.
            String key = keyOf((ImageItemView) cell);
            for (JigsawItemView itemView : tableView.getJigsawTouchTableView().getJigsawItemViewList()) {
                // Only cells holding PhotoItemData qualify, because applyFilter casts the data to
                // that type.
                if (itemView instanceof ImageItemView && itemView.getJigsawItemData() instanceof PhotoItemData) {
                    applyFilter((ImageItemView) itemView, key);
                }
            }
        }
    };

    private static String keyOf(ImageItemView cell) {
        String filter = ((PhotoItemData) cell.getJigsawItemData()).getFilter();
        return filter == null ? NONE : filter;
    }

    /**
     * The photo keeps the filter's key; its picture is rendered from the original photo.
     */
    private void applyFilter(final ImageItemView cell, String key) {
        PhotoItemData item = (PhotoItemData) cell.getJigsawItemData();
        // The item data changes first, so even when no original is cached or there is no edit
        // core, the stored filter and opacity are already updated.
        item.setFilter(NONE.equals(key) ? null : key);
        item.setOpacity(100);
        Bitmap original = ImageCache.getInstance().getDiskBitmap(item.getUri());
        if (original == null || editCoreApi == null) {
            return;
        }
        PGFilterEffect effect = new PGFilterEffect();
        effect.setEffectKey(key);
        effect.setOpacity(100);
        // Clearing first makes the render use this one filter alone, not stacked on an earlier
        // one.
        editCoreApi.clearEffect();
        editCoreApi.addEffect(effect);
        editCoreApi.preview(original, 0, new IPGEditCallback() {
            @Override
            public void onEditFinish(int requestID, final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cell.setBitmap((Bitmap) result);
                        cell.getView().invalidate();
                    }
                });
            }
        });
    }

    public void refreshFocus() {
        View cell = tableView.getJigsawTouchTableView().getEditingView();
        menuLayout.select(cell instanceof ImageItemView ? keyOf((ImageItemView) cell) : null);
    }

    public boolean hasPendingFilter() {
        return pendingFilter != null;
    }

    public void applyPendingFilter() {
        View cell = tableView.getJigsawTouchTableView().getEditingView();
        // With no photo being edited, the key stays pending.
        if (cell instanceof ImageItemView) {
            applyFilter((ImageItemView) cell, pendingFilter);
            pendingFilter = null;
        }
    }

    public void disableFocus() {
        // Removes the highlight from every option.
        menuLayout.select(null);
    }

    @Override
    public void show() {
        refreshFocus();
        menuLayout.show(container);
    }

    @Override
    public void hide() {
        menuLayout.hide();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return !menuLayout.isShowing();
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_filter;
    }
}
