/*
 * Extends the category banner adapter so that ad groups show one shared ad view in place of the
 * normal card. The ad view is created and starts loading when the adapter is built. refreshState
 * moves the ad view into whichever holder is bound to an ad group, detaching it from its previous
 * parent first. Holders bound to normal groups empty and hide the ad container and fall back to
 * the base card rendering.
 */
package us.renbenix.april.module.poster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.List;

import us.renbenix.april.module.R;
import us.renbenix.april.module.poster.category.CategoryAdItem;
import us.renbenix.april.module.poster.category.CategoryGroup;
import us.renbenix.april.module.poster.view.AltamobView;

/**
 * <BR>ad adapter
 */
public class PosterAdAdapter extends CategoryBannerAdapter implements PosterDownloader.DataSource {

    /**
     * One ad view is shared by every ad row, so only one row can show it at a time.
     */
    AltamobView adView;

    public PosterAdAdapter(Context context, List<CategoryGroup> categories) {
        super(context, categories);
        adView = new AltamobView(context);
        adView.loadAd();
    }

    @Override
    public ParentHolder createParentHolder(ViewGroup parent, int viewType) {
        // Every parent row inflates the ad-capable layout, so a recycled holder can switch between
        // ad and card.
        View view = LayoutInflater.from(context).inflate(R.layout.category_banner_parent_adv, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void bindParent(ParentHolder holder, int position, CategoryGroup category) {
        // Ad groups skip the base binding and only refresh the holder.
        if (category instanceof CategoryAdItem)
            holder.refreshState();
        else
            super.bindParent(holder, position, category);
    }

    public class AdViewHolder extends ParentHolder {

        public ViewGroup card;
        public FrameLayout adContainer;

        public AdViewHolder(View item) {
            super(item);
            card = (ViewGroup) item.findViewById(R.id.category_banner_card);
            adContainer = (FrameLayout) item.findViewById(R.id.category_banner_adv);
        }


        @Override
        public void refreshState() {
            CategoryGroup category = getParentItem();
            if (category != null) {
                if (category instanceof CategoryAdItem) { // 广告
                    ViewParent oldParent = adView.getParent();
                    // A view that still has a parent makes addView throw IllegalStateException, so
                    // it is detached first.
                    if (oldParent != null && (oldParent instanceof ViewGroup)) {
                        ((ViewGroup) oldParent).removeView(adView);
                    }
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the card's space in the layout.
                    card.setVisibility(View.INVISIBLE);
                } else {
                    // Clearing here releases the ad view if this holder showed it before being
                    // recycled for a normal group.
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.INVISIBLE);
                    card.setVisibility(View.VISIBLE);
                    super.refreshState();
                }
            }
        }

    }

}
