/*
 * Shows every JigsawData of a ProducedPreview as a small square thumbnail in a RecyclerView and
 * reports taps to an OnItemClickListener. Each item view is built in code as a fixed-width
 * RelativeLayout with one centred ImageView, and its margins are set at creation from the view
 * type, first (0), middle (1) or last (2). Binding only renders and sets the bitmap.
 * setProducedPreview must be called before the adapter is used, because getItemCount dereferences
 * producedPreview directly.
 */
package us.renbenix.april.module.preview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.preview.model.ProducedPreview;
import us.renbenix.april.module.preview.model.PreviewBitmapRenderer;
import us.renbenix.april.module.preview.sizing.PreviewSizes;
import us.renbenix.common.log.Logger;

/**
 * 预览，下方缩略图
 */
public class PreviewSummaryAdapter extends RecyclerView.Adapter<PreviewSummaryAdapter.SummaryViewHolder> {
    private Context context;
    private ProducedPreview producedPreview;
    private PreviewBitmapRenderer renderer;
    private OnItemClickListener listener;

    public PreviewSummaryAdapter(Context context) {
        this.context = context;
        this.renderer = new PreviewBitmapRenderer(context);
    }

    public void setProducedPreview(ProducedPreview producedPreview) {
        this.producedPreview = producedPreview;
    }

    public ProducedPreview getProducedPreview() {
        return producedPreview;
    }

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

    /**
     * RecyclerView reuses holders only within the same view type, so margins fixed here stay right
     * for whichever position is later bound. Example: with a summary space of 10, the first item
     * gets start 20 and end 10, a middle one 10 and 10, the last 10 and 20.
     */
    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int space = PreviewSizes.getSummarySpace();
        int left = (viewType == 0) ? 2 * space : space;
        int right = (viewType == 2) ? 2 * space : space;

        RelativeLayout layout = new RelativeLayout(context);
        // The item width comes from the preview_summary_width dimension and does not depend on the
        // data, unlike the live adapter.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.preview_summary_width), ViewGroup.LayoutParams.MATCH_PARENT);
        RtlUtils.setMarginStart(layoutParams, left);
        RtlUtils.setMarginEnd(layoutParams, right);
        layout.setLayoutParams(layoutParams);

        // Max width and height from a 1:1 ratio together with adjustViewBounds keep the
        // wrap-content image inside a square bound while keeping the bitmap's aspect ratio.
        int[] size = PreviewSizes.computeFixedPreviewSize(1.0F, 1.0F);
        ImageView imageView = new ImageView(context);
        imageView.setMaxWidth(size[0]);
        imageView.setMaxHeight(size[1]);
        imageView.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(imageView, imageLayoutParams);

        return new SummaryViewHolder(layout, imageView);
    }

    @Override
    public void onBindViewHolder(final SummaryViewHolder holder, final int position) {
        JigsawData data = getJigsawData(position);
        if (data == null) {
            Logger.debug("PreviewSummaryAdapter previewData is null !!!");
        } else {
            // A 1:1 size is used for every page, so each thumbnail is rendered into the same
            // square regardless of the page's own proportions.
            int[] size = PreviewSizes.computePreviewSize(1.0F, 1.0F);
            Bitmap bitmap = renderer.renderSummaryBitmap(new ImageSize(size[0], size[1]), data);
            holder.imageView.setImageBitmap(bitmap);
        }

        // The listener sits on the image, not the whole item, so taps on the margins around it are
        // not reported; position is the value captured at bind time.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("PreviewSummaryAdapter :onClick:");

                notifyItemClick(v, position);
            }
        });
    }

    /**
     * Out-of-range positions give null, which onBindViewHolder logs instead of rendering.
     */
    public JigsawData getJigsawData(int position) {
        int count = getItemCount();
        return (position < 0 || position >= count) ? null : producedPreview.getJigsawAt(position);
    }

    @Override
    public int getItemCount() {
        return producedPreview.getCount();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void notifyItemClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    /**
     * Receives the tapped image view and its position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class SummaryViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public SummaryViewHolder(View itemView, ImageView imageView) {
            super(itemView);

            this.imageView = imageView;
        }
    }
}
