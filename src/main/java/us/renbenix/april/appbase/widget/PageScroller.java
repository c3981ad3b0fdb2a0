/*
 * Eases page scrolls with a decelerating curve and stretches short settle animations up to a floor
 * duration; longer ones keep their own length.
 */
package us.renbenix.april.appbase.widget;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * ViewPager's page scroller with a decelerating ease and a settle time of at least
 * {@link #MIN_DURATION} ms.
 */
public class PageScroller extends Scroller {
    private static final int MIN_DURATION = 400;

    public PageScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // A request for 250 ms runs for 400; a request for 600 keeps 600.
        super.startScroll(startX, startY, dx, dy, Math.max(duration, MIN_DURATION));
    }
}
