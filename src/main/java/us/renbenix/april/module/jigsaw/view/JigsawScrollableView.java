package us.renbenix.april.module.jigsaw.view;

import android.view.MotionEvent;

import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * 所有拼图子项实现可交互的接口
 */
public interface JigsawScrollableView<T extends JigsawData.JigsawItemData> extends JigsawItemView<T> {

    /**
     * A border beside the view was dragged: its bottom edge moves by the step.
     */
    void moveBottomEdge(int step);

    /**
     * 设置边界
     */
    void setBounds(int startLeft, int startTop, int stopLeft, int stopTop);

    /**
     * @param event 触摸事件
     */
    void handleTouch(MotionEvent event);

    void moveTopEdge(int step);

    /**
     * 移动事件
     * @param event 触摸事件
     */
    void onTouchMove(MotionEvent event);

    void moveRightEdge(int step);

    void onTouchUp(MotionEvent event);

    void moveLeftEdge(int step);

    void onDragEnd();

    void onTap();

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
