/*
 * Hosts a text menu with three tabs: metro styles, watermarks and plain text. Tab clicks go
 * through onClick, which moves the selected state to the clicked tab. It then shows a horizontal
 * metro strip, shows a paged grid of watermarks, or hands the click to the text listener. Both
 * panels are built on first display and reused after that. The metro strip lists a remove entry
 * followed by every item from PGMetroAPI. The watermark pager splits a fixed list of bundled
 * assets into pages of five, with a row of dot indicators kept in step by a page listener. The
 * metro and watermark listeners must be set before the first tab click, since they are handed to
 * the adapter and grids when those are built.
 */
package us.renbenix.april.module.view.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.glide.GlideView;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.appbase.glide.LoadConfig;
import us.renbenix.april.module.R;
import us.renbenix.april.module.view.recycler.DampRecyclerView;
import us.renbenix.resource.metro.PGMetroAPI;
import us.renbenix.resource.metro.model.PGMetroResItem;

public class TextMenuLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * The svg and icon arrays are parallel: index i of each names the same watermark, so both must
     * keep the same length and order.
     */
    private static final String[] watermarkSvgNames = new String[]{"A1.svg", "A2.svg", "A3.svg", "A4.svg", "A5.svg", "A6.svg", "A8.svg", "A9.svg", "A10.svg", "A11.svg", "B1.svg", "B2.svg", "B3.svg", "B4.svg", "B5.svg", "B6.svg", "B7.svg", "B8.svg", "B9.svg", "B10.svg"};
    private static final String[] watermarkIconNames = new String[]{"A1-Icon.png", "A2-Icon.png", "A3-Icon.png", "A4-Icon.png", "A5-Icon.png", "A6-Icon.png", "A8-Icon.png", "A9-Icon.png", "A10-Icon.png", "A11-Icon.png", "B1-Icon.png", "B2-Icon.png", "B3-Icon.png", "B4-Icon.png", "B5-Icon.png", "B6-Icon.png", "B7-Icon.png", "B8-Icon.png", "B9-Icon.png", "B10-Icon.png"};
    /**
     * One dot per pager page, in page order; filled the first time the watermarks are shown.
     */
    private List<View> indicatorViews;
    private ViewGroup roundLayout;
    /**
     * The tab that currently shows as selected; it is cleared before the next clicked tab is
     * selected.
     */
    private View selectedView;
    private DampRecyclerView metroRecycler;
    private MetroAdapter metroAdapter;
    private View watermarkLayout;
    private WaterMarkAdapter waterMarkAdapter;
    private OnClickListener metroClickListener;
    private AdapterView.OnItemClickListener watermarkClickListener;
    private OnClickListener textClickListener;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is cleared and the dot at the new page index is set again, so the loop
            // ends with exactly that one selected.
            for (View v : indicatorViews) {
                v.setSelected(false);
                indicatorViews.get(position).setSelected(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public TextMenuLayout(Context context) {
        super(context);
        initView();
    }

    public TextMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.text_menu_layout, this, true);
        // All three tabs report to this view's onClick.
        findViewById(R.id.metro).setOnClickListener(this);
        findViewById(R.id.watermark).setOnClickListener(this);
        findViewById(R.id.text).setOnClickListener(this);
        watermarkLayout = findViewById(R.id.watermark_layout);
        roundLayout = (ViewGroup) findViewById(R.id.round_layout);
        metroRecycler = (DampRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The metro strip scrolls horizontally.
        metroRecycler.setLayoutManager(manager);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    public void setOnMetroClickListener(OnClickListener clickListener) {
        this.metroClickListener = clickListener;
    }

    public void setOnWaterMarkClickListener(AdapterView.OnItemClickListener clickListener) {
        this.watermarkClickListener = clickListener;
    }

    public void setOnTextClickListener(OnClickListener clickListener) {
        this.textClickListener = clickListener;
    }

    public void setBottomClickListener(OnClickListener clickListener) {
        // The bottom bar's listener is attached directly and does not pass through onClick or
        // change the selected tab.
        findViewById(R.id.menu_bottom).setOnClickListener(clickListener);
    }


    @Override
    public void onClick(View v) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        if (v.getId() == R.id.metro) {
            // Built only on the first metro click, so the item list and metroClickListener are the
            // ones current at that moment.
            if (metroRecycler.getAdapter() == null) {
                metroAdapter = new MetroAdapter(getContext(), PGMetroAPI.getInstance().getAllResItem(), metroClickListener);
                metroRecycler.setAdapter(metroAdapter);
            }
            metroRecycler.setVisibility(View.VISIBLE);
            // Showing one panel hides the other, so only the metro strip or the watermark pager is
            // visible at a time.
            watermarkLayout.setVisibility(View.GONE);

        } else if (v.getId() == R.id.watermark) {
            showWaterMarks();

        } else if (v.getId() == R.id.text) {
            if (textClickListener != null) {
                textClickListener.onClick(v);
            }
        }
        // Whichever view was clicked, the text tab included, becomes the selected tab.
        v.setSelected(true);
        selectedView = v;
    }

    private void showWaterMarks() {
        watermarkLayout.setVisibility(View.VISIBLE);
        metroRecycler.setVisibility(View.GONE);
        // The build work runs once. After the pager has an adapter, later calls only switch
        // visibility.
        if (viewPager.getAdapter() == null) {
            List<GridView> gridViewList = new ArrayList<>();
            if (waterMarkAdapter == null) {
                GridView gridView = null;
                List<String> icons = null;
                List<String> svgs = null;
                int count = 0;
                // Each page is a grid holding up to five watermarks
                for (int i = 0; i < watermarkIconNames.length; i++) {
                    // With 20 names, count is 0 at i = 0, 5, 10 and 15, so four grids are made,
                    // each with five watermarks.
                    if (count == 0) {
                        gridView = new GridView(getContext());
                        gridView.setPadding(AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.watermark_item_left_right_margin),
                                AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.watermark_item_top_margin),
                                AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.watermark_item_left_right_margin), 0);
                        gridView.setNumColumns(5);
                        gridView.setVerticalSpacing(AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.watermark_item_vertical_spacing));
                        gridView.setGravity(Gravity.CENTER);
                        // Each grid gets the listener current at build time; its clicked cell
                        // carries the svg path as its tag.
                        gridView.setOnItemClickListener(watermarkClickListener);
                        gridViewList.add(gridView);
                        icons = new ArrayList<>();
                        svgs = new ArrayList<>();
                    }
                    icons.add("assets://watermark/" + watermarkIconNames[i]);
                    svgs.add("/assets/watermark/" + watermarkSvgNames[i]);
                    count++;
                    // A full page gets its adapter here, and count goes back to 0 so the next name
                    // opens a new grid.
                    if (count >= 5) {
                        count = 0;
                        WaterMarkItemAdapter adapter = new WaterMarkItemAdapter(getContext());
                        adapter.setIconUrls(icons);
                        adapter.setSvgUrls(svgs);
                        gridView.setAdapter(adapter);
                    }
                }
                // Gives the last grid an adapter over its lists when the loop ended with a short
                // page, for example 12 names leaving count at 2.
                if (count != 5) {
                    WaterMarkItemAdapter adapter = new WaterMarkItemAdapter(getContext());
                    adapter.setIconUrls(icons);
                    adapter.setSvgUrls(svgs);
                    gridView.setAdapter(adapter);
                }

                waterMarkAdapter = new WaterMarkAdapter(gridViewList);
            }

            viewPager.setAdapter(waterMarkAdapter);
            // Keeps the dots in step with swipes; the first dot is selected by hand below, since
            // no page change has happened yet.
            viewPager.addOnPageChangeListener(pageChangeListener);
            indicatorViews = new ArrayList<View>();
            int size = AppEnvironment.getInstance().getDimensionPixelSize(R.dimen.watermark_round_item_size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Each dot is size by size pixels and sits one dot width from its neighbour.
            params.leftMargin = size;
            // One dot per grid, so dot index and page index line up.
            for (int i = 0; i < gridViewList.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.drawable.watermark_scroll_round);
                roundLayout.addView(imageView, params);
                indicatorViews.add(imageView);
            }
            // The pager opens on page 0, so the first dot starts out selected.
            indicatorViews.get(0).setSelected(true);

        }
    }

    /**
     * Position 0 is a remove entry, and positions 1..n show metroItems.get(position - 1), so the
     * count is the list size plus one.
     */
    public static class MetroAdapter extends RecyclerView.Adapter {
        private List<PGMetroResItem> metroItems;
        private Context context;
        private int itemMargin;
        private int cornerRadius;
        private int emptyColor;
        private Bitmap emptyBitmap;
        private ImageSize glideOptions;
        private OnClickListener clickListener;
        private int edgeMargin;

        public MetroAdapter(Context context, List<PGMetroResItem> metroItems, OnClickListener clickListener) {
            this.context = context;
            this.metroItems = metroItems;
            this.clickListener = clickListener;
            AppEnvironment environment = AppEnvironment.getInstance();
            itemMargin = environment.getDimensionPixelSize(R.dimen.filter_menu_other_margin);
            edgeMargin = itemMargin;
            cornerRadius = environment.dpToPx(4);
            emptyColor = Color.GRAY;
            // Bitmap for the remove entry, decoded once per adapter and shared by rebinds.
            emptyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.edit_delete_btn);
            // Icons load at half the item size, for example 40 px items give 20 x 20 px icons.
            int iconSize = environment.getDimensionPixelSize(R.dimen.text_menu_item_size) / 2;
            glideOptions = new ImageSize(iconSize, iconSize);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindItem((MetroItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        public MetroItemHolder createItem(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.text_menu_item, parent, false);
            MetroItemHolder itemHolder = new MetroItemHolder(itemView);
            // Each item gets its own rounded background so bindItem can recolour it per item. All
            // eight radii are equal, so all four corners are rounded alike.
            ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
                    new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
            background.getPaint().setStyle(Paint.Style.FILL);
            itemView.setBackgroundDrawable(background);

            return itemHolder;
        }

        public void bindItem(MetroItemHolder holder, int position) {
            // The casts rely on createItem having set a ShapeDrawable and on the inflated item
            // having margin-capable layout params.
            ShapeDrawable background = (ShapeDrawable) holder.itemView.getBackground();
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) holder.itemView.getLayoutParams();
            // The first item removes the current metro style
            if (position == 0) {
                // A null tag tells the click listener this is the remove entry; other items carry
                // their PGMetroResItem.
                holder.itemView.setTag(null);
                holder.imageView.setImageBitmap(emptyBitmap);
                holder.textView.setText(R.string.edit_remove);
                background.getPaint().setColor(emptyColor);
                marginLayoutParams.leftMargin = edgeMargin;
                marginLayoutParams.rightMargin = 0;
            } else {
                PGMetroResItem item = metroItems.get(position - 1);
                // The item's icon field is turned into a loadable url by the API, then parsed as a
                // Uri.
                String url = PGMetroAPI.getInstance().getMetroIcon(item.icon);
                holder.itemView.setTag(item);
                holder.imageView.load(Uri.parse(url), glideOptions, LoadConfig.METRO);
                holder.textView.setText(item.name);
                // item.background is a hex colour without the leading #; Color.parseColor throws
                // IllegalArgumentException on text it cannot read.
                background.getPaint().setColor(Color.parseColor("#" + item.background));

                // Every style item gets a left margin, and only the last adds a right margin. With
                // 3 items, positions 1 and 2 get 0 and position 3 gets edgeMargin.
                if (position == getItemCount() - 1) {
                    marginLayoutParams.leftMargin = itemMargin;
                    marginLayoutParams.rightMargin = edgeMargin;
                } else {
                    marginLayoutParams.leftMargin = itemMargin;
                    marginLayoutParams.rightMargin = 0;
                }
            }
            // Set on each bind with the listener given at construction; the tag set above tells it
            // which entry was hit.
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setLayoutParams(marginLayoutParams);
        }

        @Override
        public int getItemCount() {
            return metroItems.size() + 1;
        }


    }

    public static class MetroItemHolder extends RecyclerView.ViewHolder {
        public GlideView imageView;
        public TextView textView;

        public MetroItemHolder(View itemView) {
            super(itemView);
            imageView = (GlideView) itemView.findViewById(R.id.image);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * Pages are the prebuilt grids. instantiateItem adds the grid itself to the pager and returns
     * it as the page key, which is why isViewFromObject compares by identity.
     */
    public static class WaterMarkAdapter extends PagerAdapter {
        private List<GridView> gridViews;

        public WaterMarkAdapter(List<GridView> gridViewList) {
            this.gridViews = gridViewList;
        }
        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            return gridViews != null && gridViews.size() > 0 ? gridViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the grid from the pager but keeps it in the list, so the same grid is added
            // again when that page comes back.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(gridViews.get(position));
            return gridViews.get(position);
        }



        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
            // pages are created again.
            return POSITION_NONE;
        }
    }

    /**
     * Serves one grid page. iconUrls and svgUrls must both be set before the grid asks for views,
     * and must have the same length.
     */
    public static class WaterMarkItemAdapter extends BaseAdapter {
        private Context context;
        private List<String> iconUrls;
        private List<String> svgUrls;
        private ImageSize glideOptions;
        private AbsListView.LayoutParams itemLayoutParams;
        public WaterMarkItemAdapter(Context context) {
            this.context = context;
            // The dimension is rounded to whole pixels and used for both the load size and the
            // cell size.
            int itemSize = Math.round(context.getResources().getDimension(R.dimen.watermark_item_size));
            glideOptions = new ImageSize(itemSize, itemSize);
            itemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
        }

        public void setIconUrls(List<String> iconUrls) {
            this.iconUrls = iconUrls;
        }

        public void setSvgUrls(List<String> svgUrls) {
            this.svgUrls = svgUrls;
        }

        @Override
        public int getCount() {
            // Count follows the icon list, so each icon index must have a matching svg entry.
            return iconUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled GlideView when the grid offers one, and otherwise creates one.
            GlideView glideView = (GlideView) convertView;
            if (convertView == null) {
                glideView = new GlideView(context);
            }

            glideView.load(iconUrls.get(position), glideOptions);
            // All cells share one params object built in the constructor, so they are all the same
            // square size.
            glideView.setLayoutParams(itemLayoutParams);
            // The tag carries the svg path of the watermark
            glideView.setTag(svgUrls.get(position));
            return glideView;
        }
    }

}
