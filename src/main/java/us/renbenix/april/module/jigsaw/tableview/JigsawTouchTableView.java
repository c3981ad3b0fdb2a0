package us.renbenix.april.module.jigsaw.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.scroller.ScrollableLayout;
import us.renbenix.april.module.jigsaw.swap.SwapController;
import us.renbenix.april.module.jigsaw.swap.SwapItem;
import us.renbenix.april.module.jigsaw.view.ImageItemView;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;
import us.renbenix.april.module.jigsaw.view.JigsawScrollableView;
import us.renbenix.april.module.layout.impl.FreeLayoutPhotoScrollerLine;
import us.renbenix.april.module.layout.impl.LayoutPhotoScrollerLine;

/**
 * A table the user edits: a tap selects a cell (whose photo then moves under the finger), a drag
 * on a border resizes the cells beside it, and a long press on a cell swaps it with the one it is
 * dropped on.
 */
public class JigsawTouchTableView extends JigsawPhotoTableView {
    private static final float LINE_WIDTH_DP = 20;
    private final SelectedViewManager selectedViewManager = new SelectedViewManager();
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SwapController swapController;
    private ScrollableLayout<?> scrollerLayout;
    private View currentView;
    private boolean linesDirty;
    private boolean borderDragging;
    private float lastX;
    private float lastY;

    private final View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentView == v) {
                currentView = null;
                selectedViewManager.clearSelected();
            } else if (v instanceof JigsawScrollableView) {
                currentView = v;
                selectedViewManager.setSelected((JigsawScrollableView) v, ((JigsawScrollableView) v).getJigsawItemData());
            }
        }
    };

    public JigsawTouchTableView(Context context) {
        super(context);
        init();
    }

    public JigsawTouchTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JigsawTouchTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.rgb(0x30, 0xda, 0x9c));
        selectionPaint.setStrokeWidth(AppEnvironment.dpToPx(getContext(), 2));
    }

    @Override
    public void updateJigsawData(JigsawData data, JigsawItemViewMaker maker) {
        currentView = null;
        selectedViewManager.clearSelected();
        super.updateJigsawData(data, maker);
        List<SwapItem> swapItems = new ArrayList<SwapItem>();
        for (JigsawItemView itemView : getJigsawItemViewList()) {
            if (itemView instanceof SwapItem) {
                swapItems.add((SwapItem) itemView);
            }
            if (itemView instanceof JigsawScrollableView) {
                itemView.getView().setOnClickListener(cellClickListener);
            }
        }
        swapController = new SwapController(swapItems, this, getContext());
        for (SwapItem item : swapItems) {
            item.setSwapTableView(swapController);
        }
        JigsawData.JigsawLayoutType layoutType = data.getLayoutType();
        if (layoutType == JigsawData.JigsawLayoutType.resizable) {
            scrollerLayout = new LayoutPhotoScrollerLine(getContext(), getJigsawViewGroupList(),
                    getTableViewWidth(), getTableViewHeight());
        } else if (layoutType == JigsawData.JigsawLayoutType.free || layoutType == JigsawData.JigsawLayoutType.apectresizable) {
            FreeLayoutPhotoScrollerLine freeLines = new FreeLayoutPhotoScrollerLine(getContext(), getJigsawViewGroupList(),
                    getTableViewWidth(), getTableViewHeight());
            freeLines.setLayoutType(layoutType);
            scrollerLayout = freeLines;
        } else {
            scrollerLayout = null;
        }
        linesDirty = true;
        onTableReset();
    }

    public SelectedViewManager getSelectedViewManager() {
        return selectedViewManager;
    }

    /**
     * Whether the cell hands its touches to its photo: only the cell being edited does.
     */
    public boolean canIntercept(View cell) {
        return currentView == cell;
    }

    public void onSwapCanceled() {
        invalidate();
    }

    /**
     * The photo of the cell being edited (the one last tapped), or null.
     */
    public Uri getCurrentUri() {
        return currentView instanceof ImageItemView ? ((ImageItemView) currentView).getUri() : null;
    }

    /**
     * The index of the last photo item, where the photo being edited goes to stay above the others.
     */
    public int getLastImageIndex() {
        int index = 0;
        List<JigsawData.JigsawItemData> items = getJigsawData().getJigsawItemDataList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof PhotoItemData) {
                index = i;
            }
        }
        return index;
    }

    /**
     * The offset of the point at this ratio of the table from the visible part's centre; a table
     * that does not scroll gives (0, 0).
     */
    public Point getPointAtRatio(float ratio) {
        return new Point(0, 0);
    }

    /**
     * Called after new data is shown.
     */
    protected void onTableReset() {
    }

    /**
     * Called when a border drag starts.
     */
    protected void onDragStart() {
    }

    protected void onDragEnd() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && scrollerLayout != null && swapController.isIdle()) {
            if (linesDirty) {
                scrollerLayout.layoutLines(AppEnvironment.dpToPx(getContext(), LINE_WIDTH_DP));
                linesDirty = false;
            }
            lastX = event.getX();
            lastY = event.getY();
            borderDragging = scrollerLayout.selectByTouch(event, null);
            if (borderDragging) {
                onDragStart();
            }
        }
        return borderDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!borderDragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollerLayout.scrollBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollerLayout.releaseSelection();
                borderDragging = false;
                onDragEnd();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selected = selectedViewManager.getSelectedView();
        if (selected != null) {
            canvas.drawRect(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom(), selectionPaint);
        }
    }

    /**
     * The cell shown as selected: the one being edited, or the drop target of a swap.
     */
    public class SelectedViewManager {
        private JigsawScrollableView selectedView;

        public void setSelected(JigsawScrollableView view, JigsawData.JigsawItemData data) {
            selectedView = view;
            invalidate();
        }

        public void clearSelected() {
            clearSelected(true);
        }

        /**
         * With redraw false the frame stays on screen until the next draw.
         */
        public void clearSelected(boolean redraw) {
            selectedView = null;
            if (redraw) {
                invalidate();
            }
        }

        public View getSelectedView() {
            return selectedView == null ? null : selectedView.getView();
        }
    }
}
