/*
 * A FrameLayout item that serves as an AlignDragTarget. Its resting position is held in its layout
 * margins and a live drag in its translation, so the current position is margin plus translation.
 * syncTranslationMargin ends a drag by folding the translation into the margins. Subclasses supply
 * the drag listener, the frame config and whether the view is fixed.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import us.renbenix.april.module.edit.tools.align.AlignDragTarget;
import us.renbenix.april.module.jigsaw.data.drag.EditableItem;
import us.renbenix.april.module.jigsaw.frame.JigsawFrameConfig;
import us.renbenix.common.log.Logger;

public abstract class FrameImageView extends FrameLayout implements AlignDragTarget {

    protected EditableItem dragListener;
    protected Context context;
    private FrameLayout.LayoutParams initLayoutParams;

    public FrameImageView(Context context) {
        super(context);
        setContext(context);
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public FrameImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    protected boolean viewFixed = false;
    protected JigsawFrameConfig frameConfig;

    @Override
    public void syncTranslationMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Margins are ints, so the compound add drops the fraction: margin 100 plus translation
        // 25.7 becomes 125.
        layoutParams.leftMargin += getDragItem_TransX();
        layoutParams.topMargin += getDragItem_TransY();
        // Translation is cleared after being added, so the view's place on screen stays the same.
        setDragItem_TransX(0);
        setDragItem_TransY(0);
        // Laying out now applies the new margins at once instead of waiting for the next layout
        // pass. This uses the layout-param width and height, so they need to be pixel sizes.
        layout(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + layoutParams.width,
                layoutParams.topMargin + layoutParams.height);
        setLayoutParams(layoutParams);
        Logger.debug("syncTranlsationMargin," + layoutParams.leftMargin + "," + layoutParams.topMargin + "," + layoutParams.width + "," + layoutParams.height);
    }
    @Override
    public float getDragItem_CurrentLeft() {
        return getDragItem_InitLeft() + getDragItem_TransX();
    }

    @Override
    public float getDragItem_CurrentTop() {
        return getDragItem_InitTop() + getDragItem_TransY();
    }

    @Override
    public float getDragItem_InitLeft() {
        // Reads the margins again on each call, so the initial position is whatever the layout
        // params hold at that moment.
        initLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        return initLayoutParams.leftMargin;
    }

    @Override
    public float getDragItem_InitTop() {
        initLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        return initLayoutParams.topMargin;
    }

    @Override
    public float getDragItem_TransX() {
        return getTranslationX();
    }

    @Override
    public void setDragItem_TransX(float translationX) {
        setTranslationX(translationX);
    }

    @Override
    public float getDragItem_TransY() {
        return getTranslationY();
    }

    @Override
    public void setDragItem_TransY(float translationY) {
        setTranslationY(translationY);
    }

    @Override
    public void getVisibleRect(Rect rect) {
        // Filled in the root view's coordinates, as getGlobalVisibleRect reports them.
        getGlobalVisibleRect(rect);
    }

    @Override
    public float getDragItem_Width() {
        return getWidth();
    }

    @Override
    public float getDragItem_Height() {
        return getHeight();
    }

    public boolean canDrag() {
        // Every item is draggable unless a subclass overrides this.
        return true;
    }

    public void setItemDragListener(EditableItem listener) {
        dragListener = listener;
    }

    public boolean getIsViewFixed() {
        return viewFixed;
    }
}
