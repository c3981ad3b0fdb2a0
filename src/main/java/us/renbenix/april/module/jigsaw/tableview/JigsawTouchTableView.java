/*
 * Turns the collage view into an editor by routing touches three ways. Border drags are caught in
 * onInterceptTouchEvent and fed as step-by-step moves to the scroller layout. Taps on a cell go
 * through cellClickListener, which sets currentView and the selection frame. Swaps and alignment
 * belong to a SwapController and an AlignController, which report back through swapListener and
 * alignListener. updateJigsawData must run before touches matter, since it builds the swap
 * controller and the scroller layout and marks the border lines for rebuilding. Text and shape
 * marks share one WaterMarkView made at construction.
 */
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
import java.util.Collections;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.edit.b.ShapeWatermark;
import us.renbenix.april.module.edit.b.TextWatermark;
import us.renbenix.april.module.edit.b.Watermark;
import us.renbenix.april.module.edit.tools.align.AlignController;
import us.renbenix.april.module.edit.tools.align.AlignDragTarget;
import us.renbenix.april.module.edit.view.widget.WaterMarkView;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.drag.EditableItem;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.ShapeItemData;
import us.renbenix.april.module.jigsaw.data.item.WatermarkTextItemData;
import us.renbenix.april.module.jigsaw.keyboard.JigsawKeyboardController;
import us.renbenix.april.module.jigsaw.scroller.ScrollableLayout;
import us.renbenix.april.module.jigsaw.swap.SwapController;
import us.renbenix.april.module.jigsaw.swap.SwapItem;
import us.renbenix.april.module.jigsaw.swap.SwapListener;
import us.renbenix.april.module.jigsaw.view.ImageItemView;
import us.renbenix.april.module.jigsaw.view.JigsawPosterFrameImageView;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;
import us.renbenix.april.module.jigsaw.view.JigsawScrollableView;
import us.renbenix.april.module.layout.impl.FreeLayoutPhotoScrollerLine;
import us.renbenix.april.module.layout.impl.LayoutPhotoScrollerLine;
import us.renbenix.april.module.view.keyboard.FontKeyboardView;

/**
 * A table the user edits: a tap selects a cell (whose photo then moves under the finger), a drag
 * on a border resizes the cells beside it, and a long press on a cell swaps it with the one it is
 * dropped on. A cell being edited puts the table in edit mode. Dragged frames, stickers and text
 * marks snap to each other's edges and centres.
 */
public class JigsawTouchTableView extends JigsawPhotoTableView {

    public interface OnEditModeListener {
        void onEditModeChanged(boolean edit);
    }

    public interface OnDragListener {
        void onDrag(float dragX, float dragY);

        void onDragComplete();
    }

    /**
     * The width given to border lines, in dp; it is converted to pixels each time the lines are
     * rebuilt.
     */
    private static final float LINE_WIDTH_DP = 20;
    private final SelectedViewManager selectedViewManager = new SelectedViewManager();
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SwapController swapController;
    private ScrollableLayout<?> scrollerLayout;
    /**
     * The cell being edited; it is non-null exactly while the table is in edit mode, which is what
     * isEditing reports.
     */
    private View currentView;
    /**
     * updateJigsawData sets this flag, and the border lines are then rebuilt once, on the next
     * down, before the first hit test.
     */
    private boolean linesDirty;
    /**
     * True from a down that hit a border until the up or cancel; while it is true, this view takes
     * the whole gesture.
     */
    private boolean borderDragging;
    /**
     * The previous event's position, so each move sends only the distance covered since the last
     * event.
     */
    private float lastX;
    private float lastY;
    private final List<OnEditModeListener> editModeListeners = new ArrayList<OnEditModeListener>();
    private OnDragListener dragListener;
    private AlignController alignController;
    private JigsawKeyboardController keyboardController;

    private final View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second tap on the cell being edited leaves edit mode. A tap on another cell
            // switches to it and reports edit mode again, with no exit in between.
            if (currentView == v) {
                exitEdit(true);
            } else if (v instanceof JigsawScrollableView) {
                currentView = v;
                selectedViewManager.setSelected((JigsawScrollableView) v, ((JigsawScrollableView) v).getJigsawItemData());
                notifyEditMode(true);
            }
        }
    };

    /**
     * Relays alignment drags to the drag listener, so outside code sees frame and mark moves the
     * same way as border moves.
     */
    private final EditableItem alignListener = new EditableItem() {
        @Override
        public void onDragStart(AlignDragTarget target) {
        }

        @Override
        public void onDragMove(float dx, float dy) {
            if (dragListener != null) {
                dragListener.onDrag(dx, dy);
            }
        }

        @Override
        public void onDragEnd() {
            if (dragListener != null) {
                dragListener.onDragComplete();
            }
        }
    };

    private final SwapListener swapListener = new SwapListener() {
        @Override
        public void onSwapStart() {
        }

        @Override
        public void onSwapEnd() {
            // The end of a swap completes a drag for the listener, just as the end of an align
            // drag does.
            if (dragListener != null) {
                dragListener.onDragComplete();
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
        // A 2 dp outline, drawn around the selected cell in dispatchDraw.
        selectionPaint.setStrokeWidth(AppEnvironment.dpToPx(getContext(), 2));
        alignController = new AlignController(getContext());
        alignController.setTableView(this);
        alignController.setExternalListener(alignListener);
        // The mark view is created here, before any data, so the parent's showMarks reuses it
        // instead of making a plain one; this keeps the focus listener and the align controller
        // attached to the marks.
        waterMarkView = new WaterMarkView(getContext());
        waterMarkView.setOnFocusListener(markFocusListener);
        waterMarkView.setWaterMarkFocusMode(0);
        waterMarkView.setInterceptTouchEvent(false);
        alignController.setWaterMark(waterMarkView);
    }

    @Override
    public void updateJigsawData(JigsawData data, JigsawItemViewMaker maker) {
        // The old edit state is dropped first, so listeners hear the exit before the cells it
        // referred to are removed.
        exitEdit(true);
        // This also clears a frame left by a swap target, which exitEdit skips when no cell is
        // edited.
        selectedViewManager.clearSelected();
        super.updateJigsawData(data, maker);
        List<SwapItem> swapItems = new ArrayList<SwapItem>();
        for (JigsawItemView itemView : getJigsawItemViewList()) {
            // A cell may be a swap item, a border-draggable cell, both or neither, and each role
            // is wired separately.
            if (itemView instanceof SwapItem) {
                swapItems.add((SwapItem) itemView);
            }
            if (itemView instanceof JigsawScrollableView) {
                itemView.getView().setOnClickListener(cellClickListener);
            }
        }
        // A new swap controller is made for each data set and holds only that data's swap items;
        // each item is given it so a long press can start a swap.
        swapController = new SwapController(swapItems, this, getContext());
        swapController.setListener(swapListener);
        for (SwapItem item : swapItems) {
            item.setSwapTableView(swapController);
        }
        JigsawData.JigsawLayoutType layoutType = data.getLayoutType();
        for (JigsawItemView itemView : getJigsawItemViewList()) {
            if (itemView instanceof JigsawPosterFrameImageView) {
                ((JigsawPosterFrameImageView) itemView).setIsViewFixed(layoutType != JigsawData.JigsawLayoutType.free);
            }
        }
        // Alignment snaps against the cells of the new data.
        alignController.setFrameItems(getJigsawItemViewList());
        // Resizable layouts get grid border lines, while free and aspect-resizable layouts get
        // free lines that are told the type. Any other type has no borders, so no new border drag
        // can start.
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
        // This hook runs only after the views, the swap controller and the border layout are all
        // in place.
        onTableReset();
    }

    public void setKeyboardController(JigsawKeyboardController keyboardController) {
        this.keyboardController = keyboardController;
    }

    public void addTableListener(OnEditModeListener listener) {
        editModeListeners.add(listener);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public boolean isEditing() {
        return currentView != null;
    }

    /**
     * The cell being edited, or null.
     */
    public View getEditingView() {
        return currentView;
    }

    /**
     * Leaves edit mode: no cell is edited any more; with notify the listeners hear of it.
     */
    public void exitEdit(boolean notify) {
        // The method does nothing when no cell is being edited, so listeners never hear two exits
        // in a row.
        if (currentView == null) {
            return;
        }
        currentView = null;
        selectedViewManager.clearSelected();
        if (notify) {
            notifyEditMode(false);
        }
    }

    private void notifyEditMode(boolean edit) {
        // It iterates over a copy, so a listener may add or remove listeners while being told.
        for (OnEditModeListener listener : new ArrayList<OnEditModeListener>(editModeListeners)) {
            listener.onEditModeChanged(edit);
        }
    }

    /**
     * Puts a text mark on the table, centred on the data's position (fractions of the table), and
     * focuses it.
     */
    public void addWatermarkText(WatermarkTextItemData data) {
        // The parent's createTextMark supplies the size and position, the same as for marks loaded
        // with data.
        addAndSelect(createTextMark(data));
    }

    /**
     * Puts the shape mark of this svg on the table's centre and focuses it.
     */
    public void addWatermarkShape(String path) {
        ShapeWatermark mark = new ShapeWatermark(path, new ShapeItemData());
        // The mark is sized from the table width and then moved by the gap between the table
        // centre and its current translation. For example, on a 1000 by 800 table, a mark at (100,
        // 100) moves by (400, 300).
        mark.fitTable(getTableViewWidth());
        mark.translate(getTableViewWidth() / 2f - mark.getTranslateX(), getTableViewHeight() / 2f - mark.getTranslateY());
        addAndSelect(mark);
    }

    private void addAndSelect(Watermark mark) {
        // The mark view is added to the table the first time a mark needs it, unless showMarks has
        // already added it.
        if (waterMarkView.getParent() == null) {
            addView(waterMarkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        waterMarkView.addMarks(Collections.<Watermark>singletonList(mark));
        waterMarkView.selectMark(mark);
    }

    /**
     * A tap on the focused text mark opens the keyboard on its text; each edit is shown at once.
     */
    private void editText(final TextWatermark mark) {
        // Without a keyboard controller, a tap on a text mark does nothing.
        if (keyboardController == null) {
            return;
        }
        // The keyboard opens with the mark's current text, colour and font.
        FontKeyboardView.Params params = new FontKeyboardView.Params();
        params.text = mark.getText();
        params.color = mark.getColor();
        params.fontGuid = mark.getFontName();
        keyboardController.showKeyboard(new JigsawKeyboardController.KeyboardCallback() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onTextChanged(String text) {
                // Each change updates the mark and redraws both the mark and the view holding it;
                // only text edits also flag the mark as changed.
                mark.setText(text);
                mark.setChanged(true);
                mark.invalidate();
                waterMarkView.invalidate();
            }

            @Override
            public void onFontChanged(String fontGuid) {
                mark.setFontName(fontGuid);
                mark.invalidate();
                waterMarkView.invalidate();
            }

            @Override
            public void onColorChanged(int color) {
                mark.setColor(color);
                mark.invalidate();
                waterMarkView.invalidate();
            }
        }, params);
    }

    private final WaterMarkView.FocusListener markFocusListener = new WaterMarkView.FocusListener() {
        @Override
        public void onTransform(float scaleX, float scaleY, Watermark focusedMark) {
        }

        @Override
        public void onRotate(float degree, Watermark focusedMark) {
        }

        @Override
        public void onGain(Watermark mark) {
        }

        @Override
        public void onSwitch(Watermark previousMark, Watermark currentMark) {
        }

        @Override
        public void onLose(Watermark previousMark) {
        }

        @Override
        public void onSingleTap(Watermark focusedMark) {
            // Of all the focus events, only a single tap on a text mark acts: it opens the
            // keyboard.
            if (focusedMark instanceof TextWatermark) {
                editText((TextWatermark) focusedMark);
            }
        }

        @Override
        public void onMove(Watermark w) {
        }

        @Override
        public void onRemove(Watermark w) {
        }
    };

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
        // The index starts at 0, so a table with no photo items gives 0. For example, items
        // [photo, text, photo, shape] give 2.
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
        // Borders are tested only on a down, only when the layout has borders, and only when no
        // swap is running. scrollerLayout is non-null only after updateJigsawData, which also made
        // swapController, so isIdle is never called on null.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && scrollerLayout != null && swapController.isIdle()) {
            if (linesDirty) {
                // Rebuilding here, rather than in updateJigsawData, uses the lines' pixel width at
                // the moment of the first touch.
                scrollerLayout.layoutLines(AppEnvironment.dpToPx(getContext(), LINE_WIDTH_DP));
                linesDirty = false;
            }
            lastX = event.getX();
            lastY = event.getY();
            // Passing null lets a border of any cell be picked.
            borderDragging = scrollerLayout.selectByTouch(event, null);
            if (borderDragging) {
                onDragStart();
            }
        }
        // Between downs, the result from the last down stands, so once a border is hit, every
        // later event of the gesture comes to this view's onTouchEvent.
        return borderDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!borderDragging) {
            // When the touch is not on a border, taps and swaps proceed as in a plain frame
            // layout.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Each move sends the distance since the previous event: a down at x 100 followed
                // by moves to 110 and 115 gives scrollBy 10 and then 5.
                scrollerLayout.scrollBy(event.getX() - lastX, event.getY() - lastY);
                if (dragListener != null) {
                    dragListener.onDrag(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The border is released on cancel as well as on up, so an interrupted gesture
                // does not leave a border held.
                scrollerLayout.releaseSelection();
                borderDragging = false;
                onDragEnd();
                break;
        }
        // Every event of a border drag is consumed, so the gesture stays with this view until it
        // ends.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The frame is drawn after the children so it lies over them, using the cell's layout
        // bounds in this view's coordinates.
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
        /**
         * This is an inner class, so setting or clearing the selection redraws the table that owns
         * it.
         */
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
            // Gives the cell's own view, whose bounds dispatchDraw uses for the frame.
            return selectedView == null ? null : selectedView.getView();
        }
    }
}
