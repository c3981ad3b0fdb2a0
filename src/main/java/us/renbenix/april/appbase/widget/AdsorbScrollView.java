/*
 * Vertical counterpart of the horizontal adsorb scroll view. A click on any direct child of the
 * first child scrolls that item so its vertical centre meets this view's centre. The
 * AdsorbClickListener then hears of the click through an idle task queued on MainQueue rather than
 * at once. Listeners are set on attach and cleared on detach, so the set of items is fixed at
 * attach time. Scrolls go through a ScrollerProxy with an accelerate-decelerate OverScroller when
 * replaceScroller returns true, else through ScrollView's own smoothScrollBy.
 */
package us.renbenix.april.appbase.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;
import android.widget.ScrollView;

import us.renbenix.april.appbase.geometry.MainQueue;
import us.renbenix.april.appbase.geometry.ViewUtils;
import us.renbenix.common.log.Logger;

public class AdsorbScrollView extends ScrollView {
    private AdsorbClickListener clickListener;
    /**
     * Non-null only if replaceScroller returned true.
     */
    private ScrollerProxy scrollerProxy;

    public AdsorbScrollView(Context context) {
        this(context, null);
    }

    public AdsorbScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 替换新的Scroller
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        ScrollerProxy scrollerProxy = new ScrollerProxy(this, new OverScroller(context, interpolator));
        if (scrollerProxy.replaceScroller("mScroller", ScrollView.class)) {
            this.scrollerProxy = scrollerProxy;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        enableAdsorb();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disableAdsorb();
    }

    public void setOnAdsorbClickListener(AdsorbClickListener adsorbClickListener) {
        this.clickListener = adsorbClickListener;
    }

    /**
     * The scroll starts before the idle task is queued. The task reads clickListener only when it
     * runs, so a listener set or cleared in between is the one that gets called. view is final so
     * the task can capture it.
     */
    private void onChildClicked(final View view) {
        scrollToCenter(view);
        MainQueue.addIdleTask(new MainQueue.IdleTask() {
            @Override
            protected boolean onIdle() {
                if (clickListener != null) {
                    clickListener.onAdsorbClick(view);
                }
                return false;
            }
        });
    }

    /**
     * Same centring rule on the y axis. Example: an item with top at 900 in the window and height
     * 200 has its centre at 1000; with this view's rect centred at 700 the distance is 300, so the
     * content scrolls up by 300 px. Items above the centre give a negative distance.
     */
    private void scrollToCenter(View view) {
        // The item's whole size counts, also where this view clips it.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect sRect = ViewUtils.getGlobalRect(this);
        int distance = (location[1] + view.getHeight() / 2) - sRect.centerY();
        if (scrollerProxy != null) {
            scrollerProxy.smoothScrollBy(0, distance);
        } else {
            smoothScrollBy(0, distance);
        }
    }

    private View getFirstChildView() {
        return getChildAt(0);
    }

    private void enableAdsorb() {
        registerAdsorbListener(new ClickListenerFactory() {
            @Override
            public OnClickListener createClickListener() {
                return new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChildClicked(v);
                    }
                };
            }
        });
    }

    private void disableAdsorb() {
        registerAdsorbListener(new ClickListenerFactory() {
            @Override
            public OnClickListener createClickListener() {
                return null;
            }
        });
    }

    /**
     * Walks only the direct children of the first child, and only when it is a ViewGroup; a null
     * first child or an empty group is logged and nothing changes.
     */
    private void registerAdsorbListener(ClickListenerFactory factory) {
        View firstView = getFirstChildView();
        if (firstView == null) {
            Logger.d("AdsorbHorizontalScrollView :registerAdsorbListener: firstView is null");
            return;
        }

        if (firstView instanceof ViewGroup) {
            ViewGroup firstGroup = (ViewGroup) firstView;
            int firstChildCount = firstGroup.getChildCount();

            if (firstChildCount > 0) {
                for (int i = 0; i < firstChildCount; i++) {
                    View child = firstGroup.getChildAt(i);
                    // One call to createClickListener per child, so each item gets its own
                    // listener, or null on detach.
                    child.setOnClickListener(factory.createClickListener());
                }
            } else {
                Logger.d("AdsorbHorizontalScrollView :registerAdsorbListener: firstChildCount == 0");
            }
        }
    }

    /**
     * Lets enable and disable reuse the same walk over the items.
     */
    public interface ClickListenerFactory {
        OnClickListener createClickListener();
    }

    public interface AdsorbClickListener {
        void onAdsorbClick(View view);
    }
}
