/*
 * Wraps a JigsawFreeTableView made at construction and passes data, listeners and the keyboard
 * controller through to it, so callers deal only with this frame. Rotate, mirror and turn act on
 * whichever cell the touch table reports as being edited. The filter menu is a plain callback held
 * here and run on request.
 */
package us.renbenix.april.module.jigsaw.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.keyboard.JigsawKeyboardController;
import us.renbenix.april.module.jigsaw.operation.FrameOperable;

/**
 * The editor's table area, holding the touch table: the cell being edited turns, mirrors and
 * flips here, and the text marks are edited with the keyboards.
 */
public class JigsawEditTableView extends FrameLayout {
    private JigsawTouchTableView touchTableView;
    private Runnable filterMenuListener;

    public JigsawEditTableView(Context context) {
        super(context);
        init(context);
    }

    public JigsawEditTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchTableView = new JigsawFreeTableView(context);
        // The table uses wrap content because it measures itself to its canvas size once data is
        // shown.
        addView(touchTableView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public JigsawTouchTableView getJigsawTouchTableView() {
        return touchTableView;
    }

    public void refreshJigsaw(JigsawData data, JigsawItemViewMaker maker) {
        // refreshJigsaw and initItemViews both rebuild every item view, which also ends any edit
        // in progress.
        touchTableView.updateJigsawData(data, maker);
    }

    public void setJigsawData(JigsawData data) {
        // This swaps the data reference only: views, background and marks stay as they were until
        // the next rebuild.
        touchTableView.jigsawData = data;
    }

    public void initItemViews(JigsawData data, JigsawItemViewMaker maker) {
        touchTableView.updateJigsawData(data, maker);
    }

    public void setOnScrollerListener(JigsawTouchTableView.OnDragListener listener) {
        touchTableView.setOnDragListener(listener);
    }

    public void addTableListener(JigsawTouchTableView.OnEditModeListener listener) {
        touchTableView.addTableListener(listener);
    }

    public void setKeyboardView(JigsawKeyboardController keyboardController) {
        touchTableView.setKeyboardController(keyboardController);
    }

    public boolean isEditing() {
        return touchTableView.isEditing();
    }

    /**
     * The filter menu that showFilterMenu brings back.
     */
    public void setOnFilterMenuListener(Runnable listener) {
        filterMenuListener = listener;
    }

    public void showFilterMenu() {
        // With no listener set, the call does nothing.
        if (filterMenuListener != null) {
            filterMenuListener.run();
        }
    }

    public void rotate() {
        View cell = touchTableView.getEditingView();
        // Nothing happens when no cell is being edited, since null is not FrameOperable, or when
        // the edited cell has no frame operations.
        if (cell instanceof FrameOperable) {
            ((FrameOperable) cell).rotate();
        }
    }

    public void mirror() {
        View cell = touchTableView.getEditingView();
        if (cell instanceof FrameOperable) {
            ((FrameOperable) cell).mirror();
        }
    }

    public void turn() {
        View cell = touchTableView.getEditingView();
        if (cell instanceof FrameOperable) {
            ((FrameOperable) cell).turn();
        }
    }
}
