/*
 * Shows a horizontal strip of square thumbnails: a fixed effect item first, then one item per
 * SpliceRecommend. setRecommendArray builds a new RecommendAdapter for each non-null array, and
 * the adapter tags every bound view with its position and its recommend. A tap reaches the
 * adapter's onClick, which queues selection of the tapped position on MainQueue and passes the
 * view to the caller's listener. The listener can tell the fixed item from a recommend by its
 * R.id.recommend tag, which is null for the fixed item.
 */
package us.renbenix.april.module.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.MainQueue;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.glide.RoundTransformation;
import us.renbenix.april.module.R;
import us.renbenix.april.module.splicing.data.SpliceRecommend;
import us.renbenix.april.module.view.adapter.SelectableAdapter;
import us.renbenix.april.module.view.menu.AnimatorMenuLayout;

public class RecommendMenuLayout extends AnimatorMenuLayout {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    public RecommendMenuLayout(Context context) {
        super(context);
        initViews();
    }

    public RecommendMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecommendMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    public View getBottomLayout() {
        return null;
    }

    protected void initViews() {
        // Attaches the inflated layout to this view. The layout must contain a RecyclerView with
        // id recycler_view.
        LayoutInflater.from(getContext()).inflate(R.layout.recommend_menu_layout, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setRecommendArray(SpliceRecommend[] recommends, View.OnClickListener listener) {
        // A null array leaves any current adapter in place. Otherwise both the adapter and its
        // selection state are replaced.
        if (recommends != null) {

            RecommendAdapter adapter = new RecommendAdapter(getContext());
            // Called first because getItemCount reads recommends and fails while it is null.
            adapter.setRecommends(recommends);
            adapter.setClickListener(listener);
            adapter.setRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);
        }
    }

    public RecommendAdapter getRecommendRecyclerViewAdapter() {
        // Null until setRecommendArray has run with a non-null array.
        return (RecommendAdapter)recyclerView.getAdapter();
    }

    public static class RecommendAdapter extends SelectableAdapter implements View.OnClickListener {

        /**
         * Indexed by position - 1 alongside recommends, so binding handles at most six recommends.
         * A seventh would be out of range.
         */
        private static final int[] thumbResIds = new int[] {
                R.drawable.splice_ct_1,
                R.drawable.splice_ct_2,
                R.drawable.splice_ct_3,
                R.drawable.splice_ct_4,
                R.drawable.splice_ct_5,
                R.drawable.splice_ct_6
        };

        protected Context context;
        private View.OnClickListener clickListener;

        private int itemSize;//recommend 缩略图size
        private int itemMargin;// item之间的margin
        private int topMargin;


        private SpliceRecommend[] recommends;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public RecommendAdapter(Context context) {
            this.context = context;
            this.itemSize = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.text_menu_item_size);
            this.itemMargin = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.filter_menu_other_margin);
            // Centres each item vertically in the bottom menu height. For example, a height of 100
            // and an item of 60 give 20.
            this.topMargin = (AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_bottom_menu_bottom_height) - itemSize) / 2;
        }


        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(context);
            // Every item view shares this adapter as its listener, and onClick reads the position
            // tag set during binding.
            imageView.setOnClickListener(this);
            ItemViewHolder itemViewHolder = new ItemViewHolder(imageView);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            return itemViewHolder;
        }

        public void bindItemViewHolder(ItemViewHolder holder, int position) {
            holder.itemView.setTag(R.id.position, position);
            holder.itemView.setSelected(isSelected(position));
            if (getItemViewType(position) == 0) {
                Glide.with(context).load(R.drawable.metro_on_effect)
                        .transform(new RoundTransformation(context, 5))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imageView);
                // Position 0 has no recommend, and the null tag marks it for click listeners.
                holder.itemView.setTag(R.id.recommend, null);
            } else {
                // Position i maps to recommends[i - 1] and thumbResIds[i - 1], so position 1 shows
                // splice_ct_1 for the first recommend.
                SpliceRecommend recommend = recommends[position - 1];
                holder.itemView.setTag(R.id.recommend, recommend);//将recommend赋值给itemView
                holder.imageView.setImageResource(thumbResIds[position - 1]);
            }

            // Params are rebuilt on every bind because holders are recycled. Each item gets
            // itemMargin at its start and only the last also at its end, so every gap and both
            // ends of the strip get one itemMargin. Resetting the end to 0 clears it from a holder
            // that was last before.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize, itemSize);
            params.topMargin = topMargin;
            RtlUtils.setMarginStart(params, itemMargin);
            if (position == getItemCount() - 1) {
                RtlUtils.setMarginEnd(params, itemMargin);
            } else {
                RtlUtils.setMarginEnd(params, 0);
            }
            holder.itemView.setLayoutParams(params);
        }

        @Override
        public int getItemViewType(int position) {
            // 第一项为固定特效项，其余为推荐项
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // One more than recommends, for the fixed first item.
            return recommends.length + 1;
        }


        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(final View view) {
            MainQueue.addIdleTask(new MainQueue.IdleTask() {
                @Override
                protected boolean onIdle() {
                    // Reads the position stored at bind time, not the holder's current adapter
                    // position.
                    int position = (Integer)view.getTag(R.id.position);
                    if (position != -1) {
                        RecommendAdapter.this.select(position, view);
                    }

                    return false;
                }
            });
            // The caller's listener runs from this method, while selection runs from the queued
            // idle task.
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }

        public void setRecommends(SpliceRecommend[] recommends) {
            this.recommends = recommends;
            // Selection state is sized by getItemCount, so it includes the fixed item: three
            // recommends give four entries.
            initSelectState(getItemCount());
        }
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Expects the item view to be an ImageView, which createItemViewHolder always passes.
            imageView = (ImageView)itemView;
        }
    }
}
