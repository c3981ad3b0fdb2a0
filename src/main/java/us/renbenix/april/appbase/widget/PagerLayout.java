/*
 * Turns the children declared inside this layout into pages of an internal ViewPager. On attach,
 * the children are moved into a list, removed from the layout and served to the pager by an
 * adapter, and the pager then fills the layout. In right-to-left layout every page index is
 * mirrored through mapIndex, so callers and the page-change listener keep using logical indices
 * while the pager's own positions run reversed. The pager's private mScroller field is also set by
 * reflection to a PageScroller.
 */
package us.renbenix.april.appbase.widget;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.bappbase.R;

public class PagerLayout extends FrameLayout {
    /**
     * Page views in logical order; each view is stored once and stays here after it moves into the
     * pager.
     */
    private List<View> pageViews = new ArrayList<View>();
    private ViewPager viewPager = new ViewPager(getContext());
    private int pageGap;
    /**
     * Read once at construction; decides whether indices are mirrored.
     */
    private boolean rtl;

    /**
     * Logical page shown after the next attach, so set it before the view is attached.
     */
    private int initItem = 0;

    public PagerLayout(Context context) {
        this(context, null);
    }

    public PagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.PagerLayout, defStyle, 0);

        pageGap = a.getDimensionPixelSize(R.styleable.PagerLayout_pageGap, 0);
        a.recycle();

        rtl = RtlUtils.isRtlLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initViewPager();
    }

    public void setInitItem(int initItem) {
        this.initItem = initItem;
    }

    /**
     * Example with three pages in right-to-left layout: logical page 0 is pager position 2.
     */
    public void setCurrentItem(int page) {
        page = mapIndex(page);
        viewPager.setCurrentItem(page);
    }

    public int getCurrentItem() {
        return mapIndex(viewPager.getCurrentItem());
    }

    /**
     * Passing null clears the pager's listener.
     */
    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        // The pager reports its own positions; the listener hears logical ones.
        viewPager.setOnPageChangeListener(listener == null ? null : new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: three pages in right-to-left layout, pager at position 0 with offset
                // 0.25. Logical page mapIndex(1) = 1 is reported with offset 0.75 and a pixel
                // offset of 0.75 × (width + page margin).
                if (rtl && positionOffset > 0) {
                    // Between pager positions p and p + 1, the logical first page is that of p + 1.
                    listener.onPageScrolled(mapIndex(position + 1), 1 - positionOffset,
                            (int) ((1 - positionOffset) * (viewPager.getWidth() + viewPager.getPageMargin())));
                } else {
                    listener.onPageScrolled(mapIndex(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(mapIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    private void initViewPager() {
        // On a later attach the children are the pager plus any views added since. The pager is
        // skipped, and the earlier pages remain in the list.
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // Duplicate views are skipped, and so is the pager of an earlier attach.
                if (child != viewPager) {
                    addPageView(child);
                }
            }

            // Also removes the pager, when present, before it is added back below.
            removeAllViews();
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, params);
        // The adapter is set after pageViews is filled and before setCurrentItem, since both the
        // page count and the index mapping read that list.
        viewPager.setAdapter(new PageAdapter());
        setCurrentItem(initItem);
        viewPager.setPageMargin(pageGap);


        // If the field lookup or assignment throws, the trace is printed and the pager keeps its
        // own scroller.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new PageScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean addPageView(View pageView) {
        boolean add = false;
        if (!pageViews.contains(pageView)) {
            add = pageViews.add(pageView);
        }
        return add;
    }

    /**
     * Mirroring is its own inverse, since size−1−(size−1−p) = p, so the same call maps logical
     * indices to pager positions and back.
     */
    private int mapIndex(int position) {
        return rtl ? (pageViews.size() - 1 - position) : position;
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the page view itself.
            return view == o;
        }

        /**
         * Pager position p shows the view at logical index mapIndex(p). The view's own layout
         * params are kept when it has any.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            position = mapIndex(position);
            View v = pageViews.get(position);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            if (layoutParams == null) {
                container.addView(v);
            } else {
                container.addView(v, layoutParams);
            }

            return v;
        }

        /**
         * The view leaves the pager but stays in pageViews, so it can be instantiated again later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
