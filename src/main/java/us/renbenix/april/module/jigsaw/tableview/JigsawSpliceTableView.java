/*
 * A table view that lives inside JigsawScrollTouchTableView. It switches off its table controller
 * on reset, locks the parent's scrolling while an item is dragged, and tells a listener when a
 * drag starts. Ratio lookups go to the parent's scroll range when that parent is present.
 * getNearCenterViewGroupIndex finds the item whose center is closest to the visible area's center.
 */
package us.renbenix.april.module.jigsaw.tableview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;
import us.renbenix.april.module.jigsaw.view.JigsawSpliceFrameImageView;

public class JigsawSpliceTableView extends JigsawFreeTableView {
    public interface OnItemGainFocusListener {
        void onItemGainFocus();
    }

    private OnItemGainFocusListener itemGainFocusListener;
    
    public JigsawSpliceTableView(Context context) {
        super(context);
    }

    public JigsawSpliceTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JigsawSpliceTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTableReset() {
        super.onTableReset();
        tableController.setEnabled(false);
    }

    /**
     * The parent is cast without a check, so drags need the parent to be a
     * JigsawScrollTouchTableView. The scroll lock set here is released in onDragEnd.
     */
    @Override
    protected void onDragStart() {
        ((JigsawScrollTouchTableView)getParent()).lockScroll(true);
        if (itemGainFocusListener != null) {
            itemGainFocusListener.onItemGainFocus();
        }
    }

    @Override
    protected void onDragEnd() {
        ((JigsawScrollTouchTableView)getParent()).lockScroll(false);
    }

    @Override
    public Point getPointAtRatio(float ratio) {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof JigsawScrollTouchTableView) {
            JigsawScrollTouchTableView scrollTouchTableView = (JigsawScrollTouchTableView) parent;
            return scrollTouchTableView.getScrollPointAt(ratio);
        }

        return super.getPointAtRatio(ratio);
    }

    @Override
    public boolean onGestureTouchEvent(MotionEvent motionEvent) {
        // Never consumes gesture events at this level.
        return false;
    }

    public void setOnItemGainFocusListener(OnItemGainFocusListener listener) {
        this.itemGainFocusListener = listener;
    }
    
    public void getItemRect(JigsawSpliceFrameImageView frameImageView, Rect outRect) {
        // Converts the item's stored rect into pixels of the current table size and copies it into
        // the caller's rect.
        outRect.set(JigsawDataTools.toRect(getTableViewWidth(), getTableViewHeight(), frameImageView.getJigsawItemData().getRectF()));
    }

    public int getNearCenterViewGroupIndex() {
        Rect container = AppEnvironment.adjustRect(new Rect(0, 0, getVisualWidth(), getVisualHeight()));
        
        int index = 0;
        // Starting at the table height means an item farther than that from the center is never
        // picked. With no nearer item, or no items at all, index 0 is returned.
        float minDistance = getTableViewHeight();
        for (int i = 0; i < getJigsawViewGroupList().size(); i++) {
            JigsawItemView itemView = getJigsawItemViewList().get(i);
            Rect rect = JigsawDataTools.toRect(getTableViewWidth(), getTableViewHeight(), itemView.getJigsawItemData().getRectF());
            double distance = Math.sqrt(Math.pow(container.centerX() - rect.centerX(), 2) + Math.pow(container.centerY() - rect.centerY(), 2));
            // Strict comparison keeps the earlier index on a tie. Example: container center
            // (500,400) and item center (500,700) give distance 300.
            if (distance < minDistance) {
                minDistance = (float) distance;
                index = i;
            }
        }
        return index;
    }
}
