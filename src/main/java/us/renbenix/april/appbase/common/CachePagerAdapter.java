/*
 * A PagerAdapter whose pages come from createView and are also kept in an array indexed by
 * position; the object handed to the pager for each page is the view itself. initPages sizes the
 * array and notifyDataSetChanged calls it, so one of the two must run before the pager first calls
 * instantiateItem.
 */
package us.renbenix.april.appbase.common;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.common.log.Logger;

public abstract class CachePagerAdapter extends PagerAdapter {

    private View[] pages;

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.debug("BasePagerAdapter :instantiateItem: position = " + position);
        View view = createView(position);
        pages[position] = view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            container.addView(view, lp);
        } else {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.debug("BasePagerAdapter :destroyItem: position = " + position);
        container.removeView((View) object);
        // notifyDataSetChanged may have rebuilt the array smaller since this page was created, so
        // out-of-range positions are only removed from the container.
        if (position < pages.length) {
            pages[position] = null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        initPages();
        super.notifyDataSetChanged();
    }

    protected void initPages() {
        pages = new View[getCount()];
    }

    protected abstract View createView(int position);

}
