/*
 * Shows a horizontal strip of square splice watermark thumbnails, led by one empty entry. Each
 * constructor inflates a recycler. setSpliceWaterList then builds a fresh SpliceTextAdapter over
 * the given list and attaches it. Adapter position 0 stands for no watermark, and positions 1..n
 * map to waters.get(position - 1). Each thumbnail carries its Water, or null for the empty entry,
 * as a tag under R.id.water. Clicks are passed unchanged to the caller's listener, which can read
 * that tag.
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

import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.glide.RoundTransformation;
import us.renbenix.april.module.R;
import us.renbenix.april.module.splicing.SpliceDataManager;
import us.renbenix.april.module.splicing.data.Water;
import us.renbenix.april.module.view.adapter.SelectableAdapter;

/**
 * Each constructor runs initView after the superclass constructor, so the recycler exists before
 * setSpliceWaterList can be called.
 */
public class SpliceTextMenuLayout extends AnimatorMenuLayout {
    private RecyclerView recyclerView;

    public SpliceTextMenuLayout(Context context) {
        super(context);
        initView();
    }

    public SpliceTextMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpliceTextMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public int getLayout() {
        // Returns 0 rather than a layout id; the content of this view is inflated by initView.
        return 0;
    }

    @Override
    public View getBottomLayout() {
        return null;
    }

    protected void initView() {
        // Inflates stick_menu_layout and attaches it to this view, so findViewById on the next
        // line can find the recycler inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.stick_menu_layout, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // With no item animator, a rebound item is redrawn in place without the default change
        // animation.
        recyclerView.setItemAnimator(null);
    }

 /**
  * Builds a new adapter on every call, so no selection state carries over from an earlier list.
  * setWaters sizes the selection state to the list size plus one.
  */
 public   void setSpliceWaterList(List<Water> waterList, View.OnClickListener clickListener){
     SpliceTextAdapter adapter=new SpliceTextAdapter(getContext());
     adapter.setWaters(waterList);
     adapter.setClickListener(clickListener);
     recyclerView.setAdapter(adapter);
 }
    public static class SpliceItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public SpliceItemHolder(View itemView) {
            super(itemView);
            // The item view is itself the ImageView, so the holder casts it instead of looking up
            // a child.
            imageView = (ImageView) itemView;
        }
    }

    public static class SpliceTextAdapter extends SelectableAdapter
            implements View.OnClickListener {
        private List<Water> waters;
        protected Context context;
        private View.OnClickListener clickListener;
        private int itemSize;
        private int edgeMargin;
        private int topMargin;

        public SpliceTextAdapter(Context context) {
            this.context = context;
            this.itemSize = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.text_menu_item_size);
            this.edgeMargin = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.filter_menu_other_margin);
            // Vertical offset that centres each item in the bottom menu height. With a height of
            // 60 px and items of 40 px it is (60 - 40) / 2 = 10 px; an odd difference rounds down.
            this.topMargin = (AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.edit_bottom_menu_bottom_height) - itemSize) / 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns only holders made by createItem.
            bindItem((SpliceItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        public SpliceItemHolder createItem(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(this.context);
            // All items share this adapter as click listener; onClick passes the view on, and the
            // bound tag tells which entry was hit.
            imageView.setOnClickListener(this);
            imageView.setBackgroundResource(R.drawable.white_round);
            SpliceItemHolder holder = new SpliceItemHolder(imageView);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            return holder;
        }

        public void bindItem(SpliceItemHolder holder, int position) {
            // Fresh layout params on each bind, because the margins depend on position and a
            // recycled view may still carry those of another slot.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemSize, itemSize);
            lp.topMargin = topMargin;
            RtlUtils.setMarginStart(lp, edgeMargin);
            int type = getItemViewType(position);
            if (type == 1) {
                // A null water tag marks the empty entry for the click listener, and the bitmap is
                // cleared so a recycled view shows nothing; a load still pending for it is dropped.
                holder.itemView.setTag(R.id.water, null);
                Glide.clear(holder.imageView);
                holder.imageView.setImageBitmap(null);
            } else if (type == 2) {
                // Position is one ahead of the list index because of the empty entry: position 3
                // shows waters.get(2).
                holder.itemView.setTag(R.id.water, waters.get(position - 1));
                // The thumbnail path comes from the water's key. The image is drawn with rounded
                // corners, radius argument 10, and the disk cache keeps the transformed result.
                Glide.with(this.context).load(SpliceDataManager.getThumbPath(waters.get(position - 1).getKey()))
                        .transform(new RoundTransformation(this.context, 10))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.imageView);
            }
            // Every item gets a start margin, but only the last also gets an end margin, so both
            // ends of the strip have edge spacing and neighbours have single spacing.
            if (position == getItemCount() - 1) {
                RtlUtils.setMarginEnd(lp, edgeMargin);
            } else {
                lp.rightMargin = 0;
            }
            holder.itemView.setLayoutParams(lp);
        }


        // The first item is the empty entry, the rest are the waters
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemCount() {
            // A null list still yields the empty entry: null gives 1 item, three waters give 4.
            return waters == null ? 1 : waters.size() + 1;
        }

        public void setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before setClickListener, or with a null listener, are ignored.
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }

        public void setWaters(List<Water> waters) {
            this.waters = waters;
            // Selection state is reset to the new count each time the list is replaced.
            initSelectState(getItemCount());
        }

    }
}
