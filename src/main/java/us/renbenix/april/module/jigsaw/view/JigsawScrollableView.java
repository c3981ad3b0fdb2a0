package us.renbenix.april.module.jigsaw.view;

import android.view.MotionEvent;

import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * 所有拼图子项实现可交互的接口
 */
public interface JigsawScrollableView<T extends JigsawData.JigsawItemData> extends JigsawItemView<T> {

    /**
     * 设置拼图的可滑动方向
     * @param direction 方向
     */
    void setScrollDirection(int direction);

    /**
     * 设置边界
     */
    void setBounds(int left, int right, int top, int bottom);

    /**
     * @param event 触摸事件
     */
    void handleTouch(MotionEvent event);

    void setAlignment(int alignment);

    /**
     * 移动事件
     * @param event 触摸事件
     */
    void onTouchMove(MotionEvent event);

    /**
     * 设置旋转角度
     * @param rotation 旋转角度
     */
    void setRotation(int rotation);

    void onTouchUp(MotionEvent event);

    /**
     * Scale and rotation take ints here, unlike the float angle and zoom used by
     * JigsawZoomTextView.
     */
    void setScale(int scale);

    void onDragEnd();

    /**
     * 刷新Matrix
     */
    void refresh();

    /**
     * 设置是否允许滑动
     */
    void setDragEnable(boolean enable);

    void setOnScrollerListener(ScrollerListener listener);

    /**
     * The callback carries no arguments, so a listener must query the view for its state.
     */
    public interface ScrollerListener {
        public void onScroll();
    }
}
