package us.renbenix.april.module.jigsaw.view;

import android.view.MotionEvent;

/**
 * JigsawZoomTextView answers true when the point falls in its rotated box or corner buttons.
 */
public interface TouchInterceptor {
    /**
     * 是否拦截手势事件
     *
     * @param ev 触摸事件
     * @return true，拦截; False，不拦截
     */
    boolean intercept(MotionEvent ev);
}
