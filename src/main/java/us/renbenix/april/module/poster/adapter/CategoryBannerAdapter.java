/*
 * Shows poster categories as an expandable list: each CategoryGroup is a banner row with an icon,
 * name, description and hot badge, and its PGProductItem children are poster cards whose margins
 * assume two cards per row. Binding looks up tags in PGPosterAPI by pid, loads images with Glide,
 * and uses each item's installState to choose between a wait label and a download icon. Clicking a
 * card sends an item in state 2 to the ItemClickListener, or passes an item in state 0 to the
 * shared PosterDownloader. The adapter is also that downloader's DataSource, mapping a GUID to
 * flat positions, items and, through the HolderProvider, to view holders. For that reason
 * setHolderProvider must be called before any download finishes.
 */
package us.renbenix.april.module.poster.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.common.ItemClickListener;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.widget.RatioImageView;
import us.renbenix.april.module.R;
import us.renbenix.april.module.poster.category.CategoryAdItem;
import us.renbenix.april.module.poster.category.CategoryGroup;
import us.renbenix.april.module.poster.category.CategoryMoreItem;
import us.renbenix.april.module.view.expandable.ChildViewHolder;
import us.renbenix.april.module.view.expandable.ExpandableAdapter;
import us.renbenix.april.module.view.expandable.ParentViewHolder;
import us.renbenix.resource.lib.model.PGProductCategory;
import us.renbenix.resource.lib.model.PGProductIcon;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.poster.tag.PGGroupTag;
import us.renbenix.resource.poster.tag.PGPosterTag;

/**
 * Desc: 横幅布局通用Adapter
 */
@SuppressWarnings({"WeakerAccess"})
public class CategoryBannerAdapter
    extends ExpandableAdapter<CategoryGroup, PGProductItem,
        CategoryBannerAdapter.ParentHolder, CategoryBannerAdapter.ChildHolder>
    implements PosterDownloader.DataSource {

    // Cards on an outer edge get this full margin and inner sides get half of it, so two
    // neighbouring cards together leave one full childSpace between them.
    public static final int childSpace
        = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.poster_child_space);

    Context context;

    PosterDownloader downloader;

    PosterDownloader.HolderProvider holderProvider;

    ItemClickListener<PGProductItem> itemClickListener;

    public CategoryBannerAdapter(Context context, List<CategoryGroup> groupList) {
        super(groupList);

        this.context = context;
        // One downloader serves every card, and registering this adapter as its DataSource lets
        // download callbacks find every visible row that shows the same GUID.
        downloader = new PosterDownloader(context);
        downloader.setDataSource(this);
    }

    public void setHolderProvider(PosterDownloader.HolderProvider holderProvider) {
        this.holderProvider = holderProvider;
    }

    public void setItemClickListener(ItemClickListener<PGProductItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void notifyItemClick(View view, PGProductItem item) {
        if (null != itemClickListener) {
            itemClickListener.onItemClick(view, item);
        }
    }

    /**
     * 创建父级
     */
    @Override
    public ParentHolder createParentHolder(ViewGroup parent, int parentViewType) {
        View parentView = LayoutInflater.from(context).inflate(R.layout.category_banner_parent, parent, false);
        return new ParentHolder(parentView);
    }

    /**
     * 创建子级
     */
    @Override
    public ChildHolder createChildHolder(ViewGroup parent, int childViewType) {
        View childView = LayoutInflater.from(context).inflate(R.layout.category_banner_child, parent, false);
        return new ChildHolder(childView);
    }

    /**
     * 绑定父级数据
     */
    @Override
    public void bindParent(ParentHolder holder, int parentPosition, CategoryGroup group) {
        PGProductCategory category = group.getCategory();
        PGGroupTag categoryTag = PGPosterAPI.getInstance().getGroupTag(category.pid);

        // Without a tag, the row shows no icon, name, description or hot badge.
        if (null == categoryTag) {
            categoryTag = new PGGroupTag();
        }

        // A recycled holder may still show the footer state of another group, so the footer is
        // reset from this holder's expansion state before the content is bound.
        holder.refreshState();
        loadPosterImage(holder.iconImage, categoryTag.storeUri);
        holder.nameText.setText(categoryTag.name);
        holder.descriptText.setText(categoryTag.descript);
        holder.hotImage.setVisibility(categoryTag.hot ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 绑定子级数据
     */
    @Override
    public void bindChild(ChildHolder holder, int parentPosition, int childPosition, PGProductItem item) {
        // Margins and head/foot visibility are applied before the early returns, so "more" items
        // and items with no poster tag still get the right layout.
        holder.bindItem(item, parentPosition, childPosition);

        if (null == item || (item instanceof CategoryMoreItem)) {
            return;
        }

        PGPosterTag posterTag = PGPosterAPI.getInstance().getPosterTag(item.pid);
        if (null == posterTag) {
            return;
        }

        // A download may finish while this row is off-screen, and then only the GUID set is
        // updated, so the item state is brought in line here when the row is bound again.
        if (item.installState != 2  && downloader.isInstalled(item.itemGuid)) {
            item.installState = 2;
        }

        // Icon
        PGProductIcon iconItem = PGPosterAPI.getInstance().getProductIcon(posterTag.icon);
        // When PGPosterAPI has no icon record for the tag's icon value, that raw value is loaded
        // as the image URI instead.
        String iconUri = posterTag.icon;
        if (null != iconItem) {
            iconUri = iconItem.uri;
        }

        // State 1 shows only the wait label, state 0 shows only the download icon, and state 2 or
        // any other value hides both.
        holder.waitText.setVisibility(item.installState == 1 ? View.VISIBLE: View.INVISIBLE);
        holder.downloadIcon.setVisibility(item.installState == 0 ? View.VISIBLE: View.INVISIBLE);
        holder.setRatio(posterTag.width, posterTag.height);
        loadPosterImage(holder.icon, iconUri);
    }

    /**
     * 加载海报图片
     */
    private void loadPosterImage(ImageView imageView, String imageUri) {
        // Both banner icons and poster cards load through here, with the same placeholder, and
        // Glide caches the final decoded result on disk.
        Glide.with(context)
            .load(imageUri)
            .placeholder(R.drawable.category_poster_place)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .into(imageView);
    }

    // Scans every flat position, parents included, because one GUID can appear in several groups.
    // An empty adapter gives null, and otherwise the result is a list that may be empty.
    @Override
    public List<Integer> findPositions(String guid) {
        int itemCount = getItemCount();
        if (getItemCount() == 0) {
            return null;
        }

        List<Integer> positions = new ArrayList<>();
        for (int position = 0; position < itemCount; position++) {
            PGProductItem item = getItem(position);
            if (null != item && guid.equals(item.itemGuid)) {
                positions.add(position);
            }
        }
        return positions;
    }

    @Override
    public PGProductItem getItem(int position) {
        // Flat positions cover both group rows and children, so a group row or any other non-item
        // entry gives null.
        Object itemObj = getListItem(position);
        return itemObj instanceof PGProductItem ? (PGProductItem) itemObj : null;
    }

    @Override
    public PosterDownloader.ItemHolder getHolder(int position) {
        // Returns only holders that implement ItemHolder; group rows and positions for which the
        // provider returns null both give null, and findHoldersByGuid skips them.
        RecyclerView.ViewHolder holder = holderProvider.getViewHolder(position);
        return holder instanceof PosterDownloader.ItemHolder ? (PosterDownloader.ItemHolder) holder : null;
    }

    /**
     * ViewHolder: Parent
     */
    public class ParentHolder extends ParentViewHolder<CategoryGroup, PGProductItem> {
        public View headView;

        public ImageView hotImage;

        public ImageView iconImage;

        public TextView nameText;

        public TextView descriptText;

        public View footView;

        public View nodeView;

        /**
         * updateFooterState shows footView and nodeView while the group is collapsed, and shows
         * only footExpandView while it is expanded.
         */
        public View footExpandView;

        public ParentHolder(View itemView) {
            super(itemView);
            hotImage = (ImageView) itemView.findViewById(R.id.category_banner_hot);
            iconImage = (ImageView) itemView.findViewById(R.id.category_banner_icon);
            nameText = (TextView) itemView.findViewById(R.id.category_banner_name);
            descriptText = (TextView) itemView.findViewById(R.id.category_banner_descript);
            headView = itemView.findViewById(R.id.category_banner_head);
            footView = itemView.findViewById(R.id.category_banner_foot);
            nodeView = itemView.findViewById(R.id.category_banner_node);
            footExpandView = itemView.findViewById(R.id.category_banner_foot_expand);
        }

        @Override
        public void setExpanded(boolean isExpand) {
            // The footer is switched after the base class records the new state, because
            // isExpanded() has to return the new value for updateFooterState to use it.
            super.setExpanded(isExpand);
            updateFooterState();
        }

        public void refreshState() {
            updateFooterState();
        }

        /**
         * 更新Footer类型
         */
        private void updateFooterState() {
            CategoryGroup group = getParentItem();

            // Ad groups and holders with no bound group keep the footer visibility from their
            // layout.
            if (null == group || group instanceof CategoryAdItem) {
                return;
            }

            if (isExpanded()) {
                showExpandButton();
            } else {
                showFooter();
            }
        }

        /**
         * 展开按钮
         */
        private void showExpandButton() {
            footView.setVisibility(View.INVISIBLE);
            nodeView.setVisibility(View.INVISIBLE);
            footExpandView.setVisibility(View.VISIBLE);
        }

        /**
         * 底部样式
         */
        private void showFooter() {
            footView.setVisibility(View.VISIBLE);
            nodeView.setVisibility(View.VISIBLE);
            footExpandView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ViewHolder: Child
     */
    public class ChildHolder extends ChildViewHolder<PGProductItem>
        implements View.OnClickListener, PosterDownloader.ItemHolder {
        public View head;

        public View foot;

        public ViewGroup card;

        public RatioImageView icon;

        public TextView waitText;

        public ImageView downloadIcon;

        public ChildHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.category_banner_head);
            foot = itemView.findViewById(R.id.category_banner_foot);
            card = (ViewGroup) itemView.findViewById(R.id.category_banner_card);
            icon = (RatioImageView) itemView.findViewById(R.id.category_banner_icon);
            waitText = (TextView) AppEnvironment.findViewById(itemView, R.id.category_download_wait);
            downloadIcon = (ImageView) AppEnvironment.findViewById(itemView, R.id.category_download_icon);

            // Mirrors the download icon horizontally so it faces the right way in right-to-left
            // layouts.
            if (RtlUtils.isRtlLayout()) {
                downloadIcon.setScaleX(-1);
            }

            // Only the head and foot receive clicks, and onClick tells them apart by view id.
            head.setOnClickListener(this);
            foot.setOnClickListener(this);
        }

        public void bindItem(PGProductItem item, int parentPosition, int childPosition) {
            if (null == item) {
                return;
            }

            // A CategoryMoreItem shows only the foot, which expands the group when clicked, and
            // skips margin calculation.
            if (item instanceof CategoryMoreItem) {
                head.setVisibility(View.GONE);
                foot.setVisibility(View.VISIBLE);
                return;
            }

            // Flag order is start, top, end, bottom; a true flag gives that side the full
            // childSpace and a false flag gives half.
            boolean[] flags = getEdgeFlags(parentPosition, childPosition);

            // Margin
            FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) card.getLayoutParams();
            // In right-to-left layouts the start column sits on the right, so flags 0 and 2 swap
            // between the left and right margins.
            if (RtlUtils.isRtlLayout()) {
                parentParams.leftMargin = flags[2] ? childSpace : childSpace / 2;
                parentParams.topMargin = flags[1] ? childSpace : childSpace / 2;
                parentParams.rightMargin = flags[0] ? childSpace : childSpace / 2;
                parentParams.bottomMargin = flags[3] ? childSpace : childSpace / 2;
            } else {
                parentParams.leftMargin = flags[0] ? childSpace : childSpace / 2;
                parentParams.topMargin = flags[1] ? childSpace : childSpace / 2;
                parentParams.rightMargin = flags[2] ? childSpace : childSpace / 2;
                parentParams.bottomMargin = flags[3] ? childSpace : childSpace / 2;
            }
            card.setLayoutParams(parentParams);

            // Layout
            head.setVisibility(View.VISIBLE);
            foot.setVisibility(View.GONE);
            head.requestLayout();
        }

        public void setRatio(String width, String height) {
            // Width over height, for example "600" and "400" giving a ratio of 1.5, which
            // RatioImageView uses to size the card.
            Float ratio = Float.valueOf(width) / Float.valueOf(height);
            icon.setWhRatio(ratio);
        }

        @Override
        public void onClick(View v) {
            // A state 1 item, which is waiting for its download, ignores head clicks because
            // neither branch below matches it.
            if (v.getId() == R.id.category_banner_head) {
                int position = getAdapterPosition();

                Object itemObj = getListItem(position);
                if (null == itemObj) {
                    return;
                }

                // Poster 类型
                if (itemObj instanceof PGProductItem) {
                    PGProductItem item = (PGProductItem) itemObj;
                    if (item.installState == 2) {
                        // Click Event
                        notifyItemClick(itemView, item);
                    }
                    if (item.installState == 0) {
                        // Download
                        downloader.startDownload(item, this);
                    }
                }
            }

            if (v.getId() == R.id.category_banner_foot) {
                // The foot belongs to a child row, so the parent position is used to expand the
                // whole group.
                int position = getParentAdapterPosition();
                expandParent(position);

                // The group row is redrawn so its footer switches to the expanded style. A
                // negative index means the parent has no flat position, and then nothing is
                // notified.
                int index = getFlatParentPosition(position);
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            }
        }

        /**
         * Even child positions are treated as the start column and odd ones as the end column. The
         * last child never gets side flags, and rows are counted as if it were not a grid cell.
         * Example with 5 children (max 4): child 0 gets start and top flags, child 3 gets end and
         * bottom flags, and child 4 gets only bottom.
         */
        public boolean[] getEdgeFlags(int parentPosition, int childPosition) {
            boolean[] flags = new boolean[]{false, false, false, false};
            List<CategoryGroup> groups = getParentList();
            if (parentPosition >= groups.size()) {
                return flags;
            }

            List<PGProductItem> items = groups.get(parentPosition).getChildren();
            // With no children, a single child or an out-of-range group, all flags stay false, so
            // every side gets half spacing.
            if(null == items || items.size() <= 1){
                return flags;
            }

            int maxChildPosition = items.size() - 1;
            if (childPosition < 2) {
                flags[1] = true;
            }
            // With an even max, the cells before it fill whole rows. With max 4 the last row is
            // cells 2 and 3, and the condition max-2 and above also includes the last child.
            if (maxChildPosition % 2 == 0 && childPosition >= maxChildPosition - 2) {
                flags[3] = true;
            }
            // With an odd max, the cells before it end with one card alone. With max 3, cell 2 is
            // alone in the last row and is the only one marked bottom.
            if (maxChildPosition % 2 == 1 && childPosition == maxChildPosition - 1) {
                flags[3] = true;
            }
            if (childPosition >= 0 && childPosition < maxChildPosition) {
                flags[0] = childPosition % 2 == 0;
                flags[2] = childPosition % 2 == 1;
            }
            return flags;
        }

        @Override
        public View getWaitView() {
            return waitText;
        }

        @Override
        public View getDownloadIconView() {
            return downloadIcon;
        }

        @Override
        public View getCardView() {
            return card;
        }
    }
}
