/*
 * Shows the preview cursor's photos in a ViewPager taken from an inflated layout, and passes page
 * taps and page selections to one listener. The cursor is only stored by setPreviewSource and
 * reaches the adapter on refresh, so a caller sets the source, then refreshes, then moves to a
 * position; updatePage does the last two in that order. The listener field is read when each event
 * fires, so it may be set or replaced at any time after construction.
 */
package us.renbenix.april.module.preview.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import us.renbenix.april.module.R;
import us.renbenix.april.module.preview.adapter.PosterPagerAdapter;
import us.renbenix.april.module.preview.model.PreviewCursor;

/**
 * The picked photos one per page under a toolbar. A tap on a page and a swipe to another page are
 * reported to the listener.
 */
public class PosterPagerView extends LinearLayout {

    public interface OnPageChangeListener {
        void onPageClicked(int position);

        void onPageSelected(int position);
    }

    private final ViewPager pager;
    private final PosterPagerAdapter adapter;
    private OnPageChangeListener listener;
    private PreviewCursor cursor;

    public PosterPagerView(Context context) {
        this(context, null);
    }

    public PosterPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.poster_pager_view, this);
        pager = (ViewPager) findViewById(R.id.poster_pager_pages);
        // The adapter is subclassed so that every page it creates gets a click listener holding
        // the position that page was made for.
        adapter = new PosterPagerAdapter(context) {
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = (View) super.instantiateItem(container, position);
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPageClicked(position);
                        }
                    }
                });
                return page;
            }
        };
        pager.setAdapter(adapter);
        // Only selection is passed on; scroll and scroll-state callbacks keep the default empty
        // bodies.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }
        });
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setPreviewSource(PreviewCursor cursor) {
        this.cursor = cursor;
    }

    public void refresh() {
        adapter.setCursor(cursor);
        // The adapter is told the whole data set changed, because the new cursor may differ from
        // the old one in any page.
        adapter.notifyDataSetChanged();
    }

    public void setCurrentPosition(int position) {
        // Passing false jumps to the page without the slide animation.
        pager.setCurrentItem(position, false);
    }

    public void updatePage(int position) {
        // The refresh has to come first: ViewPager clamps the item to the adapter's current count,
        // so jumping before new pages exist could land on the wrong page.
        refresh();
        setCurrentPosition(position);
    }
}
