/*
 * Displays one icon bitmap inside a frame and, for sticker data, restores and reports its
 * placement. setJigsawItemData loads the icon and applies rotation and scale at once. Translation
 * waits until the view is attached, because it is stored as a fraction of the parent's size. The
 * getIcon getters convert back to the stored form, and touch moves go either to the inherited drag
 * listener or to the view itself.
 */
package us.renbenix.april.module.jigsaw.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.IconItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterIconItemData;

/**
 * An icon or sticker on the table. A sticker (PosterIconItemData) keeps its move, turn and scale
 * as the view's translation (a fraction of the table), rotation and scale; a drag moves it.
 */
public class JigsawPosterIconFrame extends FrameImageView implements JigsawItemView {
    private final ImageView iconView;
    private JigsawData.JigsawItemData itemData;
    private float lastRawX;
    private float lastRawY;
    private boolean dragging;

    public JigsawPosterIconFrame(Context context) {
        super(context);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setJigsawItemData(JigsawData.JigsawItemData itemData) {
        this.itemData = itemData;
        // Any item that is neither type passes null to loadBitmap.
        String icon = itemData instanceof PosterIconItemData ? ((PosterIconItemData) itemData).getIcon()
                : itemData instanceof IconItemData ? ((IconItemData) itemData).getIcon() : null;
        iconView.setImageBitmap(JigsawItemViewMaker.loadBitmap(getContext(), icon));
        if (itemData instanceof PosterIconItemData) {
            PosterIconItemData data = (PosterIconItemData) itemData;
            setRotation(data.getRotation());
            setScaleX(data.getScale());
            setScaleY(data.getScale());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (itemData instanceof PosterIconItemData) {
            // Posted so the parent's width and height are read after the current pass rather than
            // during attach, when they may still be zero. For example, 0.25 of an 800 px parent
            // becomes 200 px.
            post(new Runnable() {
                @Override
                public void run() {
                    View parent = (View) getParent();
                    if (parent != null) {
                        setTranslationX(((PosterIconItemData) itemData).getTranslateX() * parent.getWidth());
                        setTranslationY(((PosterIconItemData) itemData).getTranslateY() * parent.getHeight());
                    }
                }
            });
        }
    }

    @Override
    public JigsawData.JigsawItemData getJigsawItemData() {
        return itemData;
    }

    @Override
    public View getView() {
        return this;
    }

    public float getIconTranslationX() {
        View parent = (View) getParent();
        // Inverse of the attach step: 200 px over an 800 px parent gives 0.25. A missing or
        // zero-width parent gives 0 instead of dividing by zero.
        return parent == null || parent.getWidth() == 0 ? 0 : getTranslationX() / parent.getWidth();
    }

    public float getIconTranslationY() {
        View parent = (View) getParent();
        return parent == null || parent.getHeight() == 0 ? 0 : getTranslationY() / parent.getHeight();
    }

    public float getIconRotation() {
        return getRotation();
    }

    public float getIconScale() {
        // Only scaleX is read, since setJigsawItemData sets both axes to the same value.
        return getScaleX();
    }

    public void playShowAnimation() {
        // The target scale is read before zeroing, so call this after the data's scale is applied.
        // Otherwise the icon grows back to whatever scale it had before.
        float scale = getScaleX();
        setScaleX(0);
        setScaleY(0);
        animate().scaleX(scale).scaleY(scale).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * A sticker keeps its drag as translation, which is what its data stores.
     */
    @Override
    public void syncTranslationMargin() {
    }

    @Override
    public boolean canDrag() {
        return false;
    }

    @Override
    public void getVisibleRect(Rect rect) {
        // The hit rect is in the parent's coordinates and follows the view's rotation and scale.
        getHitRect(rect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Deltas come from raw screen coordinates, so moving the view under the finger does not
        // skew them. On ACTION_DOWN no case runs and only the start point is recorded, so the
        // first move is measured from there.
        float dx = event.getRawX() - lastRawX;
        float dy = event.getRawY() - lastRawY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dragListener != null) {
                    // Fires once per gesture, before the first move is forwarded.
                    dragListener.onDragStart(this);
                }
                dragging = true;
                if (dragListener != null) {
                    dragListener.onDragMove(dx, dy);
                } else {
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && dragListener != null) {
                    dragListener.onDragEnd();
                }
                dragging = false;
                break;
        }
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        // Always true, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
