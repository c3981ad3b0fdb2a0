/*
 * Turns each direct child of the scroll view's first child into a tappable item. A click smoothly
 * scrolls that item so its horizontal centre meets the centre of this view, then reports it to an
 * optional AdsorbClickListener. Click listeners are set on the items when the view is attached to
 * a window and cleared when it is detached, so items added in between get none until the next
 * attach. Scrolling goes through a ScrollerProxy holding an OverScroller with an
 * accelerate-decelerate interpolator when its replaceScroller call returns true, and through the
 * view's own smoothScrollBy otherwise.
 */
package us.renbenix.april.appbase.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import us.renbenix.april.appbase.geometry.ViewUtils;
import us.renbenix.common.log.Logger;

/**
 * 水平滚动的吸附特效,点击item后使得item的中点和HorizontalScrollView的中点对齐;
 *
 */
public class AdsorbHorizontalScrollView extends HorizontalScrollView {
    private AdsorbClickListener clickListener;
    /**
     * Set only when replaceScroller returned true; null means every scroll uses the inherited
     * smoothScrollBy.
     */
    private ScrollerProxy scrollerProxy;

    public AdsorbHorizontalScrollView(Context context) {
        this(context, null);
    }

    public AdsorbHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 替换新的Scroller
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        ScrollerProxy scrollerProxy = new ScrollerProxy(this, new OverScroller(context, interpolator));
        if (scrollerProxy.replaceScroller("mScroller", HorizontalScrollView.class)) {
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

    /**
     * Scrolls by the gap along x between the item's centre and this view's centre. Example: an
     * item with left edge at 500 and width 100 has its centre at 550; with this view's rect
     * centred at 360 the distance is 190, so the content moves 190 px left and the item lands in
     * the middle. An item left of centre gives a negative distance and scrolls the other way.
     */
    public void scrollToCenter(final View view) {
        // The item's whole size counts, also where this view clips it.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect sRect = ViewUtils.getGlobalRect(this);
        int distance = (location[0] + view.getWidth() / 2) - sRect.centerX();
        if (scrollerProxy != null) {
            scrollerProxy.smoothScrollBy(distance, 0);
        } else {
            smoothScrollBy(distance, 0);
        }
    }

    public void setOnAdsorbClickListener(AdsorbClickListener adsorbClickListener) {
        this.clickListener = adsorbClickListener;
    }

    /**
     * The scroll is started first and the client listener is called right after, while the scroll
     * animation is still running.
     */
    private void onChildClicked(View view) {
        scrollToCenter(view);
        if (clickListener != null) {
            clickListener.onAdsorbClick(view);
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
     * Only the first child is examined, and only if it is a ViewGroup; each of its direct children
     * gets a listener from the factory. A plain View as first child, or an empty group, leaves
     * everything unchanged.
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
                    // createClickListener runs once per child, so each item gets its own listener
                    // instance; with the detach factory this passes null, removing the click
                    // handler.
                    child.setOnClickListener(factory.createClickListener());
                }
            } else {
                Logger.d("AdsorbHorizontalScrollView :registerAdsorbListener: firstChildCount == 0");
            }
        }
    }

    /**
     * Lets attach and detach share one walk over the items: one factory builds a real listener,
     * the other yields null.
     */
    public interface ClickListenerFactory {
        OnClickListener createClickListener();
    }

    public interface AdsorbClickListener {
        void onAdsorbClick(View view);
    }
}
