/*
 * Renders each JigsawData held by a ProducedPreview into a bitmap and shows it as one item of a
 * RecyclerView, sized by PreviewSizes from the page's own width and height. The item's view type
 * marks it as first (0), middle (1) or last (2), and both getItemWidth and applyLayout use that
 * type to double the outer margin at the ends of the row. setProducedPreview must be called before
 * the adapter is attached, because getItemCount and getJigsawData read producedPreview without a
 * null check. Click and long click on an item are passed to the optional OnItemActionListener.
 */
package us.renbenix.april.module.preview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.appbase.widget.ShadeLayout;
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.preview.model.ProducedPreview;
import us.renbenix.april.module.preview.model.PreviewBitmapRenderer;
import us.renbenix.april.module.preview.sizing.PreviewSizes;
import us.renbenix.common.log.Logger;

/**
 * 主页，Live海报制作后的预览
 */
public class PreviewLiveAdapter extends RecyclerView.Adapter<PreviewLiveAdapter.LiveViewHolder> {
    private Context context;
    private ProducedPreview producedPreview;
    /**
     * Built once in the constructor and reused for every bind, so each onBindViewHolder asks it
     * for a new bitmap rather than loading one elsewhere.
     */
    private PreviewBitmapRenderer renderer;
    private OnItemActionListener listener;

    public PreviewLiveAdapter(Context context) {
        this.context = context;
        this.renderer = new PreviewBitmapRenderer(context);
    }

    public void setProducedPreview(ProducedPreview producedPreview) {
        this.producedPreview = producedPreview;
    }

    /**
     * The first check wins, so a list with a single item returns 0 for it and only its start
     * margin is doubled.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.preview_live_item, null);
        return new LiveViewHolder(view);
    }

    /**
     * Gives the full horizontal extent of an item, preview width plus both margins, using the same
     * spacing rule as applyLayout, so the two must change together.
     */
    public int getItemWidth(int position) {
        JigsawData data = getJigsawData(position);
        int[] size = PreviewSizes.computePreviewSize(data.getWidth(), data.getHeight());
        int count = getItemCount();
        // Spreads the free screen width over count + 1 gaps and halves it, but never goes below
        // the template space for the layout type. Example: screen 1080, preview 300, 3 items gives
        // (1080 - 900) / 4 / 2 = 22 in integer math; with a template space of 30 the result is 30.
        // When the previews are wider than the screen the first term is negative and the template
        // space is used.
        int space = Math.max((AppEnvironment.getInstance().getScreenWidth() - size[0] * count) / (count + 1) / 2, PreviewSizes.getTemplateSpace(producedPreview.getLayoutType()));
        int left = getItemViewType(position) == 0 ? 2 * space : space;
        // With space 30, the first of three items gets 300 + 60 + 30 = 390 and a middle item 300 +
        // 30 + 30 = 360.
        int right = getItemViewType(position) == 2 ? 2 * space : space;

        return size[0] + left + right;
    }

    @Override
    public void onBindViewHolder(final LiveViewHolder holder, final int position) {
        JigsawData data = getJigsawData(position);
        if (data == null) {
            Logger.debug("PreviewLiveAdapter previewData is null !!!");
        } else {
            int[] size = PreviewSizes.computePreviewSize(data.getWidth(), data.getHeight());
            // The preview bitmap is rendered at the size computed from the data's own dimensions,
            // so the icon, shade and margins below all follow from the same size array.
            Bitmap bitmap = renderer.renderLiveBitmap(new ImageSize(size[0], size[1]), data);
            holder.iconView.setImageBitmap(bitmap);

            applyLayout(holder, position, size);
        }

        // The listeners capture the position from bind time, so the value reported is the one this
        // holder was last bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("PreviewLiveAdapter :onClick:");

                notifyClick(v, holder.iconView, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                notifyLongClick(v, position);

                // Returning true consumes the long press, so the plain click listener is not also
                // triggered.
                return true;
            }
        });
    }

    /**
     * Returns null for out-of-range positions instead of asking producedPreview, which is why
     * onBindViewHolder tests for null.
     */
    public JigsawData getJigsawData(int position) {
        int count = getItemCount();
        return (position < 0 || position >= count) ? null : producedPreview.getJigsawAt(position);
    }

    @Override
    public int getItemCount() {
        return producedPreview.getCount();
    }

    /**
     * Sets the item's start and end margins, sizes the shade layout to the preview plus its own
     * padding, and sizes the icon to exactly the preview size.
     */
    private void applyLayout(LiveViewHolder holder, int position, int[] size) {
        int count = getItemCount();
        int space = Math.max((AppEnvironment.getInstance().getScreenWidth() - size[0] * count) / (count + 1) / 2, PreviewSizes.getTemplateSpace(producedPreview.getLayoutType()));
        int left = (getItemViewType(position) == 0) ? 2 * space : space;
        int right = (getItemViewType(position) == 2) ? 2 * space : space;

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // A view inflated without a parent may have no layout params yet, so default ones are
        // created before the margins are set.
        if (layoutParams == null) {
            layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (RtlUtils.getMarginStart(layoutParams) != left || RtlUtils.getMarginStart(layoutParams) == right) {
            RtlUtils.setMarginStart(layoutParams, left);
            RtlUtils.setMarginEnd(layoutParams, right);
            holder.itemView.setLayoutParams(layoutParams);
        }

        FrameLayout.LayoutParams shadeParams = (FrameLayout.LayoutParams) holder.shadeLayout.getLayoutParams();
        if (shadeParams != null) {
            int width = PreviewSizes.getQuarterScreenWidth();
            shadeParams.width = RtlUtils.getPaddingStart(holder.shadeLayout) + RtlUtils.getPaddingEnd(holder.shadeLayout) + size[0];
            shadeParams.height = holder.shadeLayout.getPaddingTop() + holder.shadeLayout.getPaddingBottom() + size[1];
            // Moves the shade down by half the difference between a quarter of the screen width
            // and its total height; for a width of 270 and a height of 200 this gives 35. A shade
            // taller than that width gets a negative margin.
            shadeParams.topMargin = (width - shadeParams.height) / 2;
            holder.shadeLayout.setLayoutParams(shadeParams);
        }

        ViewGroup.LayoutParams iconParams = holder.iconView.getLayoutParams();
        if (iconParams != null) {
            iconParams.width = size[0];
            iconParams.height = size[1];

            holder.iconView.setLayoutParams(iconParams);
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    private void notifyClick(View itemView, View view, int position) {
        if (listener != null) {
            listener.onItemClick(this, itemView, view, position);
        }
    }

    private void notifyLongClick(View itemView, int position) {
        if (listener != null) {
            listener.onItemLongClick(this, itemView, position);
        }
    }

    /**
     * The two callbacks receive the item view; onItemClick also receives the icon view, and only
     * onItemClick receives the adapter.
     */
    public interface OnItemActionListener {
        void onItemClick(PreviewLiveAdapter adapter, View itemView, View view, int position);

        void onItemLongClick(PreviewLiveAdapter adapter, View view, int position);
    }

    public class LiveViewHolder extends RecyclerView.ViewHolder {
        private ShadeLayout shadeLayout;
        private ImageView iconView;

        public LiveViewHolder(View itemView) {
            super(itemView);

            shadeLayout = AppEnvironment.findView(itemView, R.id.preview_live_shade);
            iconView = AppEnvironment.findView(itemView, R.id.preview_live_icon);
        }
    }
}
