/*
 * Shows a horizontal strip of sticker icons and tracks which one is selected. setStickerArray
 * makes a new StickerAdapter over the array and attaches it to the recycler that initView
 * inflated. Each bound item is tagged with its Sticker and its position. A click first queues a
 * selection update for when the main thread is idle, then passes the view to the caller's
 * listener, which can read the sticker tag. There is no empty entry, so adapter positions are
 * array indexes.
 */
package us.renbenix.april.module.view.menu;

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
import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.menu.StickMenu;
import us.renbenix.april.module.view.adapter.SelectableAdapter;

/**
 * Each constructor calls initView after the superclass constructor, so the recycler is ready
 * before setStickerArray.
 */
public class StickMenuLayout extends AnimatorMenuLayout {
    private RecyclerView recyclerView;

    public StickMenuLayout(Context context) {
        super(context);
        initView();
    }

    public StickMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StickMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public int getLayout() {
        // Returns 0 rather than a layout id; this view's content is inflated by initView.
        return 0;
    }

    @Override
    public View getBottomLayout() {
        return null;
    }

    protected void initView() {
        // Uses the same stick_menu_layout as the splice strip and looks up its recycler right
        // after inflating.
        LayoutInflater.from(getContext()).inflate(R.layout.stick_menu_layout, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Without an item animator, a rebound item changes in place with no default change
        // animation.
        recyclerView.setItemAnimator(null);
    }

    /**
     * A new adapter is made per call, so selection starts over for each sticker array. setStickers
     * runs before the adapter is attached so the item count is known.
     */
    public void setStickerArray(StickMenu.Sticker[] stickers, View.OnClickListener clickListener) {
        StickerAdapter adapter = new StickerAdapter(getContext());
        adapter.setStickers(stickers);
        adapter.setClickListener(clickListener);
        recyclerView.setAdapter(adapter);
    }

    public static class StickerItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public StickerItemHolder(View itemView) {
            super(itemView);
            // The item view is the ImageView itself, so no child lookup is needed.
            imageView = (ImageView) itemView;
        }
    }

    public static class StickerAdapter extends SelectableAdapter implements View.OnClickListener {
        protected Context context;
        private StickMenu.Sticker[] stickers;
        private View.OnClickListener clickListener;
        private int itemSize;
        private int edgeMargin;
        private int topMargin;

        public StickerAdapter(Context context) {
            this.context = context;
            this.itemSize = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.text_menu_item_size);
            this.edgeMargin = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.filter_menu_other_margin);
            // Centres items vertically in the bottom menu height, for example (60 - 40) / 2 = 10
            // px; an odd difference rounds down.
            this.topMargin = (AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_bottom_menu_bottom_height) - itemSize) / 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((StickerItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        public StickerItemHolder createItem(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(this.context);
            // All item views share this adapter as click listener, which routes clicks through its
            // onClick.
            imageView.setOnClickListener(this);
            imageView.setBackgroundResource(R.drawable.white_round);
            StickerItemHolder holder = new StickerItemHolder(imageView);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            return holder;
        }

        public void bindItem(StickerItemHolder holder, int position) {
            // The sticker tag is for the caller's listener. The position tag is read back in
            // onClick to drive selection.
            holder.itemView.setTag(R.id.sticker, stickers[position]);
            holder.itemView.setTag(R.id.position, position);
            // Loads the sticker's icon; the disk cache keeps the decoded, resized result.
            Glide.with(context).load(stickers[position].getIcon())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.imageView);
            // New params each bind, so margins from another slot never stay on a recycled view.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemSize, itemSize);
            lp.topMargin = topMargin;
            RtlUtils.setMarginStart(lp, edgeMargin);
            // Only the last sticker adds an end margin; with 4 stickers, index 3 gets it and
            // indexes 0 to 2 only have the start margin.
            if (position == getItemCount() - 1) {
                RtlUtils.setMarginEnd(lp, edgeMargin);
            } else {
                lp.rightMargin = 0;
            }
            holder.itemView.setLayoutParams(lp);
        }

        @Override
        public int getItemCount() {
            // One item per sticker, with no extra entry; stickers must be set before the adapter
            // is attached.
            return stickers.length;
        }

        public void setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(final View v) {
            // Update the selection once the main thread is idle
            MainQueue.addIdleTask(new MainQueue.IdleTask() {
                @Override
                protected boolean onIdle() {
                    // The tag is the boxed position set in bindItem; -1 is skipped rather than
                    // selected.
                    int position = (Integer) v.getTag(R.id.position);
                    if (position != -1) {
                        // The base class's select receives both the position and the clicked view.
                        StickerAdapter.this.select(position, v);
                    }
                    return false;
                }
            });
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }

        public void setStickers(StickMenu.Sticker[] stickers) {
            this.stickers = stickers;
            // Selection state is sized to the new sticker count each time the array is replaced.
            initSelectState(getItemCount());
        }

    }
}
