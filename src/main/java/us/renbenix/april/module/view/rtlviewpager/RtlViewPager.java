package us.renbenix.april.module.view.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.appbase.geometry.RtlUtils;

/**
 * A pager whose pages run right to left in a right-to-left layout. It shows its adapter through
 * a reverse adapter; positions given to and read from the pager are the adapter's own.
 */
public class RtlViewPager extends ViewPager {
    private ReverseAdapter reverseAdapter;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        reverseAdapter = adapter == null ? null : new ReverseAdapter(adapter);
        super.setAdapter(reverseAdapter);
    }

    public PagerAdapter getReverseAdapter() {
        return reverseAdapter;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(reverse(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(reverse(item), smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        return reverse(super.getCurrentItem());
    }

    private int reverse(int position) {
        if (reverseAdapter == null || !RtlUtils.isRtlLayout()) {
            return position;
        }
        return reverseAdapter.getCount() - 1 - position;
    }

    private class ReverseAdapter extends PagerAdapter {
        private final PagerAdapter adapter;

        ReverseAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    ReverseAdapter.super.notifyDataSetChanged();
                }
            });
        }

        /**
         * Tells the wrapped adapter, which tells the pager in turn.
         */
        @Override
        public void notifyDataSetChanged() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, reverse(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, reverse(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, reverse(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = adapter.getItemPosition(object);
            return position < 0 ? position : reverse(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(reverse(position));
        }
    }
}
