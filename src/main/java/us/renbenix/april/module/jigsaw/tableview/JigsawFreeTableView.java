/*
 * Adds a gesture layer on top of the touch table. Each touch event goes first to the touch table
 * and then, while the controller is enabled, to a GestureDetector whose single tap clears the
 * selection frame. onTableReset turns these gestures back on whenever new data is shown.
 */
package us.renbenix.april.module.jigsaw.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A touch table whose own gestures can be switched off: a tap on the table, outside the cells,
 * clears the selection.
 */
public class JigsawFreeTableView extends JigsawTouchTableView {
    protected final TableController tableController = new TableController();
    private GestureDetector gestureDetector;

    public JigsawFreeTableView(Context context) {
        super(context);
        init(context);
    }

    public JigsawFreeTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JigsawFreeTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is what lets the detector follow the gesture and report the
                // tap on the up.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // This removes only the drawn frame; getEditingView keeps the same cell.
                getSelectedViewManager().clearSelected();
                return true;
            }
        });
    }

    @Override
    protected void onTableReset() {
        super.onTableReset();
        // New data always starts with the table's gestures enabled.
        tableController.setEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The results are or-ed, so the event counts as handled if either the touch table or the
        // detector took it. The detector is fed even during a border drag.
        boolean handled = super.onTouchEvent(event);
        if (tableController.isEnabled()) {
            handled |= onGestureTouchEvent(event);
        }
        return handled;
    }

    public boolean onGestureTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Whether the table's own gestures run.
     */
    public static class TableController {
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
