/*
 * Checks that RtlViewPager's reverse adapter forwards a data change to the adapter it wraps. The
 * page count is held in an array the adapter reads, so it can be raised after setAdapter. The
 * change is then announced through the reverse adapter alone, and the pager must show the new
 * pages.
 */
package us.renbenix.april.module.view.rtlviewpager;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.april.appbase.common.CachePagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RtlViewPagerTest {

    @Test
    public void aChangeToldToTheReverseAdapterReachesTheWrappedOne() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous adapter read a count that the test changes later.
        final int[] count = {0};
        RtlViewPager pager = new RtlViewPager(activity);
        pager.setAdapter(new CachePagerAdapter() {
            @Override
            protected View createView(int position) {
                TextView page = new TextView(activity);
                page.setText("page " + position);
                return page;
            }

            @Override
            public int getCount() {
                return count[0];
            }
        });
        activity.setContentView(pager);

        // The count goes from 0 to 3 after the adapter is set, so the pager only learns of the
        // pages through the notification below.
        count[0] = 3;
        pager.getReverseAdapter().notifyDataSetChanged();
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, pager.getReverseAdapter().getCount());
        // Position 2 is counted in the pager's own order, so the reverse mapping is expected to
        // give back 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("page 2", ((TextView) pager.getChildAt(0)).getText().toString());
        // Only two pages are expected to be attached: the current page 2 and its one neighbour,
        // with page 2 as the first child.
        assertEquals(2, pager.getChildCount());
    }
}
