/*
 * Shows a set of watermarks on one view and turns touches into selecting, dragging, pinching,
 * rotating and deleting them. MarkManager keeps all marks in z order and passes each event to the
 * focus controls, then to the selector of unfocused marks, then to the drag controller. Each
 * handler returns flags, where 0x1 means consumed and 0x10 asks for a redraw. Selection runs as
 * Action objects through a two-slot ActionQueue, where an InvalidateAction after a
 * SelectMarkAction undoes it and drops the focus. The focused mark is drawn last with a border and
 * buttons, and changes are reported through FocusListener, EditableItem and the AlignDragTarget
 * methods.
 */
package us.renbenix.april.module.edit.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.module.R;
import us.renbenix.april.module.edit.b.Watermark;
import us.renbenix.april.module.edit.b.WatermarkList;
import us.renbenix.april.module.edit.tools.align.AlignDragTarget;
import us.renbenix.april.module.jigsaw.data.drag.EditableItem;
import us.renbenix.common.log.Logger;
import us.renbenix.edit.sdk.core.model.watermark.MathExt;

/**
 * The AlignDragTarget methods at the end describe and move only the focused mark, using its
 * rectangle mapped through the mark's matrix; with no focus they return 0 or leave the passed
 * rectangle alone.
 */
public class WaterMarkView extends View implements AlignDragTarget {
    /**
     * Wrapper returned by getWaterMark; it is refilled from the manager's live list on each call
     * rather than kept in step.
     */
    private WatermarkList waterMarkList;

    private MarkManager markManager;
    /**
     * When false, MarkManager.onTouch skips the drag controller, so touches that neither hit the
     * focus controls nor land on an unfocused mark are not consumed.
     */
    private boolean interceptTouchEvent = true;
    private FocusListener focusListener;
    // 1: 拖动时移动水印
    private int focusMode = 1;
    /**
     * Told of drag start, move deltas and drag end by both the transform handler's one-finger drag
     * and DragTouchHandler, and given an extra onDragEnd by reset.
     */
    private EditableItem itemDragListener;

    public WaterMarkView(Context context) {
        this(context, null);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both objects are built here, so MarkManager and its controllers exist before any public
     * method runs; the controllers read dimensions and decode their icons while being constructed.
     */
    private void init() {
        waterMarkList = new WatermarkList();
        markManager = new MarkManager(getContext());
    }

    /**
     * Sets the layer type on the given view, which need not be this one; below Honeycomb the call
     * returns early because View.setLayerType only exists from that API level.
     */
    public void setHardwareAccelerated(View view, boolean hardware) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;

        if (hardware) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        markManager.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size of each spec whatever its mode, so the view fills the space offered;
        // under UNSPECIFIED the spec size can be 0.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * While set, onTouchEvent returns false without passing the event on, so no handler state
     * changes, and when set before a DOWN the rest of that gesture is not delivered to this view.
     */
    private boolean disableTouch;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return disableTouch ? false : markManager.onTouch(event);
    }

    public void setDisableTouch(boolean disable) {
        this.disableTouch = disable;
    }

    /**
     * Runs a SelectMarkAction through the queue; that action does not redraw by itself, hence the
     * invalidate. A null mark changes nothing but still becomes the queue's current action, so a
     * later refresh undoes whatever focus exists.
     */
    public void selectMark(Watermark mark) {
        markManager.selectMark(mark);
        invalidate();
    }

    /**
     * Same focus drop as releaseFocus, plus an onDragEnd to the drag listener whether or not a
     * drag is running.
     */
    public void reset() {
        markManager.refresh();
        markManager.performDragEnd(null);
    }

    /**
     * Drops the focus: the marks show without frame and buttons.
     */
    public void releaseFocus() {
        // The focus only drops when the queue's last action is a SelectMarkAction, because
        // ActionQueue undoes the previous action only when its class differs from the new
        // InvalidateAction.
        markManager.refresh();
    }

    public void removeFocusedMark() {
        // Removal with toTop false clears the focus without calling onLose or onRemove and without
        // resetting the button animations.
        if (markManager.focusController.focusedMark != null) {
            markManager.removeMark(markManager.focusController.focusedMark, false);
            invalidate();
        }
    }

    public void clearMarks() {
        // Iterates a copy because removeMark edits markManager.marks during the loop, which a live
        // iterator would reject with ConcurrentModificationException. No invalidate follows, so
        // the marks stay on screen until the next redraw.
        for (Watermark mark : new ArrayList<Watermark>(markManager.marks)) {
            markManager.removeMark(mark, false);
        }
    }

    /**
     * Each mark goes through addMark, which keeps the focused mark last in the list; the view is
     * not invalidated here.
     */
    public void addMarks(List<Watermark> marks) {
        int size = marks.size();
        for (int i = 0; i < size; i++) {
            markManager.addMark(marks.get(i));
        }
    }

    public boolean isFocusedLocked() {
        // False when nothing is focused.
        return markManager.focusController.focusedMark != null ? markManager.focusController.focusedMark.isLocked() : false;
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    public int getOperateLength() {
        // Half the delete icon's raw pixel width, which is how far a button centred on a corner of
        // the mark reaches past the border at rest scale.
        return markManager.focusController.getControlWidth() / 2;
    }

    public WatermarkList getWaterMark() {
        // Hands the manager's live list to the wrapper, in z order with the focused mark normally
        // last.
        LinkedList<Watermark> marks = markManager.marks;
        waterMarkList.setMarks(marks);
        return waterMarkList;
    }

    public void setOnFocusListener(FocusListener listener) {
        this.focusListener = listener;
    }

    public void setItemDragListener(EditableItem listener) {
        this.itemDragListener = listener;
    }

    public void setWaterMarkFocusMode(int waterMarkFocusMode) {
        this.focusMode = waterMarkFocusMode;
    }


    /**
     * onRotate receives the gesture's reference angle, taken from finger to mark centre or from
     * finger to finger, rather than the mark's own rotation. onTransform gets the mark's single
     * scale value for both axes.
     */
    public interface FocusListener {
        void onTransform(float scaleX, float scaleY, Watermark focusedMark);

        void onRotate(float degree, Watermark focusedMark);

        void onGain(Watermark mark);

        void onSwitch(Watermark previousMark, Watermark currentMark);

        void onLose(Watermark previousMark);

        void onSingleTap(Watermark focusedMark);

        void onMove(Watermark w);

        void onRemove(Watermark w);
    }


    /**
     * A step run by ActionQueue; undo is only called when a step of another class replaces it.
     */
    public interface Action {
        void perform();

        void undo();
    }

    /**
     * Keeps just the latest two actions, with no history beyond them. It starts with an
     * InvalidateAction as current, so the first push makes that no-op-undo action the previous
     * one.
     */
    public class ActionQueue {
        private Action current;
        private Action previous;

        public ActionQueue(Action firstInvalidate) {
            this.current = firstInvalidate;
        }

        /**
         * Only shifts the slots; nothing runs until execute.
         */
        public void push(Action action) {
            previous = current;
            current = action;
        }

        /**
         * Two actions of the same class never undo each other. A Select after a Select only runs
         * the new perform, which handles the switch itself, while an Invalidate after a Select
         * first calls the selection's undo and so drops the focus. Example: select A, select B,
         * then refresh gives onGain(A), onSwitch(A,B), then onLose(B).
         */
        public void execute() {
            if (previous != null && previous.getClass() != current.getClass()) {
                previous.undo();
            }
            current.perform();
        }

    }

    /**
     * Moves a mark to the top of the z order and makes it the focused one. It keeps the focused
     * mark last in marks and outside the selector, while the previous focus goes back on top of
     * the selector.
     */
    public class SelectMarkAction implements Action {
        private MarkManager markManager;
        private Watermark mark;

        public SelectMarkAction(Watermark mark, MarkManager markManager) {
            this.mark = mark;
            this.markManager = markManager;
        }

        @Override
        public void perform() {
            // A null mark is skipped entirely, so no listener is called.
            if (mark != null) {
                Watermark previous = markManager.focusController.focusedMark;
                if (previous != null) {
                    // The previous focus may already be gone from marks, for example after the
                    // delete button removed it, in which case it is not put back into the
                    // selector.
                    boolean containsPreviousMark = markManager.marks.contains(previous);
                    if (containsPreviousMark) {
                        if (markManager.marks.contains(mark)) {
                            if (!previous.equals(mark)) {
                                // Remove then addLast moves the mark to the end instead of leaving
                                // a second entry, since LinkedList allows duplicates.
                                markManager.marks.remove(mark);
                                markManager.marks.addLast(mark);
                                markManager.focusController.setFocusedMark(mark);
                                // The newly focused mark leaves the selector because
                                // FocusController draws it. The old one returns to the selector's
                                // top, so it is drawn just under the focused mark and is the first
                                // one found by hit tests.
                                markManager.markSelector.remove(mark);
                                markManager.markSelector.bringToFront(previous);
                            } else {
                                //如果之前的mark和这次需要focus的是同一个mark,则什么都不做。
                                Logger.d("WaterMarkView :handle: none");
                            }
                        } else {
                            // A mark not yet in marks is appended and focused; it is not removed
                            // from the selector here.
                            markManager.marks.addLast(mark);
                            markManager.focusController.setFocusedMark(mark);
                            markManager.markSelector.bringToFront(previous);
                        }
                    } else {
                        // The previous focus is no longer in marks, so it is only replaced and
                        // never re-added to the selector.
                        if (markManager.marks.contains(mark)) {
                            markManager.marks.remove(mark);
                            markManager.marks.addLast(mark);
                            markManager.focusController.setFocusedMark(mark);
                            markManager.markSelector.remove(mark);
                        } else {
                            markManager.marks.addLast(mark);
                            markManager.focusController.setFocusedMark(mark);
                        }
                    }

                    // Compared with equals, so a different instance equal to the focused mark
                    // counts as the same one and no onSwitch fires.
                    if (!previous.equals(mark)) {
                        markManager.performSwitch(previous, mark);
                    }
                } else {
                    // With no earlier focus the list handling is the same, and onGain fires
                    // instead of onSwitch.
                    if (markManager.marks.contains(mark)) {
                        markManager.marks.remove(mark);
                        markManager.marks.addLast(mark);
                        markManager.focusController.setFocusedMark(mark);
                        markManager.markSelector.remove(mark);
                    } else {
                        markManager.marks.addLast(mark);
                        markManager.focusController.setFocusedMark(mark);
                    }

                    markManager.performGain(mark);
                }
            }
        }

        @Override
        public void undo() {
            // Acts on the current focus rather than on this action's mark. If the focus was
            // already cleared, for example by removeMark with toTop false, no onLose fires but the
            // controls are still reset.
            Watermark focusedMark = markManager.focusController.focusedMark;
            if (focusedMark != null) {
                markManager.performLose(focusedMark);

                // A mark deleted while focused is not put back into the selector, so it stops
                // being drawn and hit tested.
                if (markManager.marks.contains(focusedMark)) {
                    markManager.markSelector.bringToFront(focusedMark);
                }
            }
            // Clears the focus and resets both buttons' animations and the transform handler's
            // gesture state.
            markManager.focusController.reset();
        }
    }

    /**
     * Only redraws, and its undo is empty, so replacing it with a selection has no side effect.
     * Its class differs from SelectMarkAction, which is what makes it undo a preceding selection.
     */
    public class InvalidateAction implements Action {
        private MarkManager markManager;

        public InvalidateAction(MarkManager markManager) {
            this.markManager = markManager;
        }

        @Override
        public void perform() {
            invalidate();
        }

        @Override
        public void undo() {
        }
    }


    /**
     * Owns marks, the full z-ordered list with the focused mark kept last, while the selector
     * holds the unfocused ones; the two lists are kept in step by addMark, removeMark and
     * SelectMarkAction's perform and undo.
     */
    public class MarkManager {
        private LinkedList<Watermark> marks;
        private ActionQueue actionQueue;
        private MarkSelector markSelector;
        private MarkTouchController touchController;
        private FocusController focusController;

        public MarkManager(Context context) {
            marks = new LinkedList<Watermark>();
            // The queue starts from a redraw with a no-op undo, so the first real action has a
            // predecessor that does nothing when undone.
            actionQueue = new ActionQueue(new InvalidateAction(this));
            focusController = new FocusController(context);
            markSelector = new MarkSelector(context);
            touchController = new MarkTouchController(context);
        }

        public void selectMark(Watermark mark) {
            Action action = new SelectMarkAction(mark, this);
            actionQueue.push(action);
            actionQueue.execute();
        }

        /**
         * New marks enter unfocused: they join the selector's top, and the focused mark is moved
         * back to the end of marks so it stays last. Adding a mark that is already present leaves
         * a second entry in marks but only one in the selector.
         */
        public void addMark(Watermark mark) {
            marks.addLast(mark);
            markSelector.bringToFront(mark);

            Watermark focusedMark = focusController.focusedMark;
            if (focusedMark != null) {
                marks.remove(focusedMark);
                marks.addLast(focusedMark);
            }
        }

        /**
         * Whether this drops the focus depends on the queue's previous action; see releaseFocus.
         */
        public void refresh() {
            Action action = new InvalidateAction(this);
            actionQueue.push(action);
            actionQueue.execute();
        }

        /**
         * mark must not be null, since equals is called on it. With toTop, the top of the
         * selector, which is the highest unfocused mark, gets the focus, or the view is only
         * redrawn when no mark is left.
         */
        public void removeMark(Watermark mark, boolean toTop) {
            if (marks.contains(mark)) {
                marks.remove(mark);
            }

            // markManager is the view's field, which refers to this same manager once init has
            // run.
            if (markManager.markSelector.contains(mark)) {
                markManager.markSelector.remove(mark);
            }

            if (mark.equals(focusController.focusedMark)) {

                if (!toTop) {
                    // The focus is cleared directly, so no onLose fires and the queue's current
                    // action is left untouched.
                    focusController.setFocusedMark(null);
                } else {
                    Watermark top = markSelector.getTopMark();
                    // A SelectMarkAction here still sees the removed mark as focused, takes its
                    // path for a previous mark that is no longer in marks, and fires onSwitch from
                    // the deleted mark to the new one. With no mark left, the InvalidateAction
                    // undoes a preceding selection, firing onLose for the deleted mark and
                    // resetting the controls.
                    Action action = top == null ? new InvalidateAction(this) : new SelectMarkAction(top, this);
                    actionQueue.push(action);
                    actionQueue.execute();
                }
            }
        }

        /**
         * The call order sets the stacking: unfocused marks in selector order, then the focused
         * mark with its border and buttons on top; the drag controller draws nothing.
         */
        public void draw(Canvas canvas) {
            markSelector.draw(canvas);
            focusController.draw(canvas);
            touchController.draw(canvas);
        }

        /**
         * A set 0x1 in the low nibble means a handler consumed the event, and the later handlers
         * are skipped. Example: a DOWN on the delete button returns 0x11, so neither the selector
         * nor the drag controller sees it, and the view invalidates.
         */
        public boolean onTouch(MotionEvent event) {
            int status = 0x00000000;

            status |= focusController.onTouch(event);
            if ((status & 0xF) != 0x00000001) {
                // On a DOWN that hits an unfocused mark, the selector itself forwards the DOWN to
                // the drag controller and consumes it, so the drag controller below is skipped for
                // that event but receives the moves that follow.
                status |= markSelector.onTouch(event);
            }

            // touchController always reports consumed, so once it is reached the view returns
            // true.
            if (interceptTouchEvent && ((status & 0xF) != 0x00000001)) {
                status |= touchController.onTouch(event);
            }

            // Requires the upper nibble to be exactly 0x10; only the bits 0x1 and 0x10 are ever
            // set, so this matches any redraw request.
            if ((status & 0xF0) == 0x00000010) {
                invalidate();
            }

            return (status & 0x0000000F) == 0x00000001;
        }

        /**
         * This helper and the ones below only log and forward to a listener after a null check,
         * except performRemove, which also removes the mark.
         */
        private void performSwitch(Watermark previous, Watermark current) {
            Logger.d("WaterMarkView :preformSwitch: previousMark = " + previous + " currentMark = " + current);
            if (focusListener != null) {
                focusListener.onSwitch(previous, current);
            }
        }

        private void performLose(Watermark previousMark) {
            Logger.d("WaterMarkView :performLose: " + previousMark);
            if (focusListener != null) {
                focusListener.onLose(previousMark);
            }
        }

        private void performGain(Watermark mark) {
            Logger.d("WaterMarkView :performGain:" + mark);
            if (focusListener != null) {
                focusListener.onGain(mark);
            }
        }

        private void performSingleTap(Watermark focusedMark) {
            Logger.d("WaterMarkView :performSingleTap:" + focusedMark);
            if (focusListener != null) {
                focusListener.onSingleTap(focusedMark);
            }
        }

        /**
         * Removes first, so by the time onRemove runs the next mark already has the focus and
         * onSwitch has fired.
         */
        private void performRemove(Watermark w) {
            removeMark(w, true);
            if (focusListener != null) {
                focusListener.onRemove(w);
            }
        }

        private void performRotate(float degree, Watermark w) {
            if (focusListener != null) {
                focusListener.onRotate(degree, w);
            }
        }

        /**
         * Passes the view itself as the drag item, which then answers the AlignDragTarget queries
         * for the focused mark.
         */
        private void performDragStart(Watermark w) {
            if (itemDragListener != null) {
                itemDragListener.onDragStart(WaterMarkView.this);
            }
        }

        /**
         * Called for every move of a drag, even when focusMode leaves the mark in place; deltaX
         * and deltaY are the finger's movement since the previous event.
         */
        private void performMove(Watermark w, float deltaX, float deltaY) {
            if (focusListener != null) {
                focusListener.onMove(w);
            }
            if (itemDragListener != null) {
                itemDragListener.onDragMove(deltaX, deltaY);
            }
        }

        private void performDragEnd(Watermark w) {
            if (itemDragListener != null) {
                itemDragListener.onDragEnd();
            }
        }

        private void performTransform(float scaleX, float scaleY, Watermark w) {
            if (focusListener != null) {
                focusListener.onTransform(scaleX, scaleY, w);
            }
        }
    }

    /**
     * Control action for single selected mark.
     */
    private class FocusController {
        /**
         * Border paint, with its width and colour taken from resources.
         */
        private Paint focusPaint;
        /**
         * The one mark that the buttons and the transform handler act on; while it is null nothing
         * is drawn here and onTouch returns 0.
         */
        private Watermark focusedMark;
        private DeleteButton deleteButton;
        private RotateButton rotateButton;
        private TransformHandler transformHandler;

        public FocusController(Context context) {
            deleteButton = new DeleteButton(context);
            rotateButton = new RotateButton(context);
            transformHandler = new TransformHandler();
            focusPaint = new Paint();
            focusPaint.setAntiAlias(true);
            focusPaint.setStrokeWidth(AppEnvironment.getInstance().getDimension(R.dimen.edit_watermark_focus_border));
            focusPaint.setColor(AppEnvironment.getInstance().getColor(R.color.edit_watermark_focus_border));
            focusPaint.setStyle(Paint.Style.STROKE);
        }

        /**
         * Plain setter: no listener call, no redraw and no reset of the button animations.
         */
        public void setFocusedMark(Watermark watermark) {
            this.focusedMark = watermark;
        }

        public void draw(Canvas canvas) {
            if (focusedMark != null) {
                drawMark(canvas);
                drawBorder(canvas);
                drawButtons(canvas);
            }
        }

        private void drawButtons(Canvas canvas) {
            deleteButton.draw(canvas);
            rotateButton.draw(canvas);
        }

        private void drawMark(Canvas canvas) {
            focusedMark.draw(canvas);
        }

        /**
         * Maps the mark's four local corners through its matrix so the border follows rotation and
         * scale; if the matrix only rotated a 100x50 mark by 90 degrees, the outline would stand
         * 50 wide and 100 tall.
         */
        private void drawBorder(Canvas canvas) {
            float w = focusedMark.getWidth();
            float h = focusedMark.getHeight();
            float[] lt = new float[]{0, 0};
            float[] lb = new float[]{0, h};
            float[] rt = new float[]{w, 0};
            float[] rb = new float[]{w, h};

            mapPoints(focusedMark, lt);
            mapPoints(focusedMark, lb);
            mapPoints(focusedMark, rt);
            mapPoints(focusedMark, rb);

            canvas.drawLine(lt[0], lt[1], rt[0], rt[1], focusPaint);
            canvas.drawLine(rt[0], rt[1], rb[0], rb[1], focusPaint);
            canvas.drawLine(rb[0], rb[1], lb[0], lb[1], focusPaint);
            canvas.drawLine(lb[0], lb[1], lt[0], lt[1], focusPaint);
        }

        /**
         * Maps in place, overwriting the local coordinates with view coordinates.
         */
        public void mapPoints(Watermark w, float[] points) {
            w.getMatrix().mapPoints(points);
        }

        /**
         * Delete wins over rotate, and rotate wins over the transform handler; the first one to
         * set the consumed bit stops the rest for this event.
         */
        public int onTouch(MotionEvent event) {
            int state = 0x0;
            if (focusedMark != null) {
                state |= deleteButton.onTouch(event);
                if ((state & 0xF) != 0x00000001) {
                    state |= rotateButton.onTouch(event);
                    if ((state & 0xF) != 0x00000001) {
                        state |= transformHandler.onTouch(event);
                    }
                }
            }
            return state;
        }

        /**
         * Also aborts the button animations and restores full alpha and scale.
         */
        public void reset() {
            focusedMark = null;
            deleteButton.reset();
            rotateButton.reset();
            transformHandler.reset();
        }

        /**
         * Uses the raw bitmap width, not the animated pressed scale.
         */
        public int getControlWidth() {
            return deleteButton.icon.getWidth();
        }

        /**
         * A corner icon that rotates with the mark, fades to alpha 179 and grows to 1.2x while
         * pressed, then eases back on release. The Scroller carries alpha in its x value, and the
         * OverScroller carries the scale times 100 in x and y because scrollers work in ints.
         */
        private abstract class ControlButton {
            /**
             * Extra touch slop that hitTest adds around the icon on every side.
             */
            private final int touchPadding = AppEnvironment.getInstance().dpToPx(7.0F);

            Bitmap icon;
            /**
             * Set by a DOWN that hits the icon and cleared on UP; while it is true the button
             * consumes every event.
             */
            boolean pressed;
            int alpha = 255;
            float scaleX = 1;
            float scaleY = 1;
            Paint paint;
            Matrix matrix;
            Scroller scroller;
            OverScroller overScroller;

            public ControlButton(Context context) {
                paint = new Paint();
                paint.setAntiAlias(true);
                matrix = new Matrix();
                scroller = new Scroller(context, new LinearInterpolator());
                overScroller = new OverScroller(context, new OvershootInterpolator());
            }

            /**
             * The anchor is in the mark's local coordinates and is mapped to view coordinates. The
             * icon is rotated and scaled about its own centre, then moved so that centre sits on
             * the anchor.
             */
            public final void draw(Canvas canvas) {
                float degree = focusedMark.getRotation();
                float[] anchor = getAnchor();
                mapPoints(focusedMark, anchor);
                matrix.reset();
                matrix.setRotate(degree, icon.getWidth() / 2, icon.getHeight() / 2);

                // While the scale animation runs the view keeps invalidating, so each frame
                // advances it; example: a press from scale 1 runs the x value from 100 to 120,
                // which is read back as 1.0 to 1.2.
                if(overScroller.computeScrollOffset()) {
                    scaleX = fromScaledInt(overScroller.getCurrX());
                    scaleY = fromScaledInt(overScroller.getCurrY());
                    invalidate();
                }
                matrix.postScale(scaleX, scaleY, icon.getWidth() / 2, icon.getHeight() / 2);

                matrix.postTranslate(anchor[0] - icon.getWidth() / 2, anchor[1] - icon.getHeight() / 2);

                // Alpha is read from the x value of the linear Scroller, which is started together
                // with the scale animation.
                if (scroller.computeScrollOffset()) {
                    alpha = scroller.getCurrX();
                }
                paint.setAlpha(alpha);
                canvas.drawBitmap(icon, matrix, paint);
            }

            abstract float[] getAnchor();

            /**
             * Snaps back to the resting look at once; the pressed flag is left as it is.
             */
            public void reset() {
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                if (!overScroller.isFinished()) {
                    overScroller.abortAnimation();
                }
                alpha = 255;
                scaleX = 1;
                scaleY = 1;
            }

            /**
             * The box is axis-aligned and uses the unscaled icon size plus padding on each side,
             * so it ignores the icon's rotation. Example: a 48px icon with 21px of padding gives a
             * 90px square centred on the mapped corner.
             */
            protected boolean hitTest(float x, float y) {
                float[] anchor = getAnchor();

                mapPoints(focusedMark, anchor);

                RectF rect = new RectF();
                rect.left = anchor[0] - icon.getWidth() / 2 - touchPadding;
                rect.top = anchor[1] - icon.getHeight() / 2 - touchPadding;
                rect.right = anchor[0] + icon.getWidth() / 2 + touchPadding;
                rect.bottom = anchor[1] + icon.getHeight() / 2 + touchPadding;
                return rect.contains(x, y);
            }


            /**
             * Truncates toward zero, so 1.2f - 1.0f, a little over 0.2 in float, gives 20.
             */
            protected int toScaledInt(float f)  {
                return (int) (f * 100);
            }

            protected float fromScaledInt(int i) {
                return i / 100.f;
            }
        }

        /**
         * Sits on the mark's local top-left corner; a press that starts on it deletes the focused
         * mark on release.
         */
        private class DeleteButton extends ControlButton {
            public DeleteButton(Context context) {
                super(context);
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.edit_mark_delete);
            }

            @Override
            float[] getAnchor() {
                return new float[]{0, 0};
            }

            /**
             * Returning 0x1 while pressed keeps the whole gesture with this button. The UP does
             * not test the position again, so lifting the finger anywhere after pressing the icon
             * still deletes.
             */
            public int onTouch(MotionEvent event) {
                int state = 0x00000000;
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    // A DOWN during a running animation stops it where it is and asks for a
                    // redraw; any new animation below then starts from that partial alpha and
                    // scale.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                        //cancel事件
                        state |= 0x00000010;
                    }
                    if (!overScroller.isFinished()) {
                        //cancel事件
                        overScroller.abortAnimation();
                        state |= 0x00000010;
                    }
                    pressed = hitTest(event.getX(), event.getY());
                    if (pressed) {
                        state |= 0x00000010;
                        // Alpha eases from its current value toward 179 and scale toward 1.2.
                        scroller.startScroll(alpha, 0, 179 - alpha, 0);
                        overScroller.startScroll(toScaledInt(scaleX), toScaledInt(scaleX), toScaledInt(1.2f - scaleX), toScaledInt(1.2f - scaleY));
                    }
                }

                if (action == MotionEvent.ACTION_UP) {
                    if (pressed) {
                        state |= 0x00000010;
                        pressed = false;
                        scroller.startScroll(alpha, 0, 255 - alpha, 0);
                        overScroller.startScroll(toScaledInt(scaleX), toScaledInt(scaleY), toScaledInt(1 - scaleX), toScaledInt(1 - scaleY));
                        // performRemove ends in removeMark with toTop, so focusedMark changes
                        // during this call. The release animation started above then plays on the
                        // next focused mark's button, or is aborted by the reset if no mark is
                        // left.
                        markManager.performRemove(focusedMark);
                    }
                }

                // pressed was cleared on UP, so this event is not consumed here and MarkManager
                // passes it on to the selector and, if allowed, the drag controller.
                if (pressed) {
                    state |= 0x00000001;
                }

                return state;
            }
        }

        /**
         * Sits on the local bottom-right corner. Dragging it scales the mark by the change in
         * finger distance from the mark centre and rotates it by the change in angle around that
         * centre.
         */
        private class RotateButton extends ControlButton {
            /**
             * Moves closer than this to the centre are ignored, which keeps the ratio and angle
             * away from the unstable values that a near-zero radius would give.
             */
            private final int minDistance = AppEnvironment.getInstance().dpToPx(20.0F);

            /**
             * Finger angle around the mark centre at the last rotation that took effect.
             */
            private float startAngle;
            private float startDistance;  //触点与中心点距离

            public RotateButton(Context context) {
                super(context);
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.edit_mark_rotate);
            }

            @Override
            float[] getAnchor() {
                return new float[]{focusedMark.getWidth(), focusedMark.getHeight()};
            }

            public int onTouch(MotionEvent event) {
                int state = 0x00000000;
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (!scroller.isFinished()) {
                        state |= 0x00000010;
                        scroller.abortAnimation();
                    }
                    if (!overScroller.isFinished()) {
                        state |= 0x00000010;
                        overScroller.abortAnimation();
                    }

                    pressed = hitTest(event.getX(), event.getY());
                    if (pressed) {
                        state |= 0x00000010;

                        // The centre of the mark in local coordinates, mapped into the view, is
                        // the pivot for both distance and angle.
                        float[] anchorPoint = new float[]{focusedMark.getWidth() / 2, focusedMark.getHeight() / 2};
                        focusedMark.getMatrix().mapPoints(anchorPoint);
                        startAngle = MathExt.calculate_degree(anchorPoint[0], anchorPoint[1], event.getX(), event.getY());
                        startDistance = MathExt.calculate_distance(anchorPoint[0], anchorPoint[1], event.getX(), event.getY());

                        scroller.startScroll(alpha, 0, 179 - alpha, 0);
                        overScroller.startScroll(toScaledInt(scaleX), toScaledInt(scaleX), toScaledInt(1.2f - scaleX), toScaledInt(1.2f - scaleY));
                    }

                }

                if (action == MotionEvent.ACTION_MOVE) {
                    //1  计算触点与中心点距离
                    //2  计算方向
                    if (pressed) {
                        float[] anchorPoint = new float[]{focusedMark.getWidth() / 2, focusedMark.getHeight() / 2};
                        mapPoints(focusedMark, anchorPoint);

                        float distance = MathExt.calculate_distance(anchorPoint[0], anchorPoint[1], event.getX(), event.getY());

                        if (distance < minDistance) {
                            //距离过近，不做变换
                            state |= 0x00000010;
                        } else {
                            state |= 0x00000010;

                            // The ratio is taken against the previous accepted distance rather
                            // than the DOWN distance, so scaling compounds step by step; example:
                            // 100px to 120px scales by 1.2, then 120px to 132px scales by 1.1,
                            // which is 1.32 overall.
                            float ratio = distance / startDistance;
                            float scale = focusedMark.getScale() * ratio;

                            //当手指滑动时，需要做检查。
                            float longSide = focusedMark.getWidth() > focusedMark.getHeight() ? focusedMark.getWidth() : focusedMark.getHeight();
                            float shortSide = focusedMark.getWidth() < focusedMark.getHeight() ? focusedMark.getWidth() : focusedMark.getHeight();

                            // Both products are non-negative whenever scale is, so with
                            // non-negative sizes only a negative scale is turned away.
                            if (longSide * scale >= 0 && shortSide * scale >= 0) {
                                focusedMark.scale(ratio);
                            }

                            // Reported even when the scale step was refused, with the mark's
                            // resulting scale given for both axes.
                            markManager.performTransform(focusedMark.getScale(), focusedMark.getScale(), focusedMark);

                            //记录当前距离。
                            startDistance = distance;

                            float degree = MathExt.calculate_degree(anchorPoint[0], anchorPoint[1], event.getX(), event.getY());
                            float deltaAngle = degree - startAngle;

                            // rotate may leave the rotation unchanged; startAngle then stays put,
                            // so the finger's angle keeps adding up from the last applied point
                            // until a change is taken.
                            float oldRotation = focusedMark.getRotation();
                            focusedMark.rotate(deltaAngle);
                            if (oldRotation != focusedMark.getRotation()) {
                                startAngle = degree;
                            }

                            // Passes the reference finger angle, not the mark's rotation.
                            markManager.performRotate(startAngle, focusedMark);

                        }
                    }
                }

                if (action == MotionEvent.ACTION_UP) {
                    if (pressed) {
                        state |= 0x00000010;
                        pressed = false;
                        scroller.startScroll(alpha, 0, 255 - alpha, 0);
                        overScroller.startScroll(toScaledInt(scaleX), toScaledInt(scaleY), toScaledInt(1 - scaleX), toScaledInt(1 - scaleY));
                    }
                }

                // While pressed every event is consumed, the moves included, so the transform
                // handler never sees them.
                if (pressed) {
                    state |= 0x00000001;
                }
                return state;
            }

            @Override
            public void reset() {
                super.reset();
                startAngle = 0;
                startDistance = 0;
            }
        }

        /**
         * Handles gestures that start inside the focused mark: one finger drags it, and two
         * fingers scale and rotate it by the change in distance and angle between pointers 0 and
         * 1.
         */
        private class TransformHandler {
            private final int minDistance = AppEnvironment.getInstance().dpToPx(20.0F);

            /**
             * Counted only from the down and up actions that reach this handler.
             */
            private int pointerCount;  //指针数量
            private float startAngle;
            private float startDistance;  //双指间距
            private float lastX;
            private float lastY;
            private boolean dragging;


            public int onTouch(MotionEvent event) {
                int status = 0x00000000;

                if (focusedMark != null) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        pointerCount = 1;
                        // Only the first finger has to land on the mark; later fingers may be
                        // anywhere.
                        dragging = focusedMark.contains(event.getX(), event.getY());

                        if (dragging) {
                            status |= 0x00000010;
                            lastX = event.getX();
                            lastY = event.getY();

                            markManager.performDragStart(focusedMark);
                        }
                    }

                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        pointerCount++;

                        // The reference angle and distance are recorded only when a second finger
                        // joins a drag that began on the mark. A third finger moves the count past
                        // 2 and stops both move branches until a finger lifts.
                        if (pointerCount == 2 && dragging) {
                            startAngle = MathExt.calculate_degree(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            startDistance = MathExt.calculate_distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        }
                    }

                    if (action == MotionEvent.ACTION_MOVE) {
                        if (pointerCount == 1 && dragging) {
                            status |= 0x00000010;
                            float x = event.getX();
                            float y = event.getY();
                            float dx = x - lastX;
                            float dy = y - lastY;

                            lastX = x;
                            lastY = y;
                            // lastX and lastY advance even when focusMode leaves the mark still,
                            // so listeners get per-event deltas either way.
                            if (focusMode == 1) {
                                focusedMark.translate(dx, dy);
                            }
                            markManager.performMove(focusedMark, dx, dy);
                        }

                        if (pointerCount == 2 && dragging) {
                            float distance = MathExt.calculate_distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));

                            // No transform and no redraw request at this spacing; startDistance
                            // keeps its last value, so the next wider step is compared against it.
                            if (distance < minDistance) {
                                //距离过近 直接消费事件
                                status |= 0x00000001;
                            } else {
                                status |= 0x00000010;

                                // The same compounding distance ratio as in RotateButton, here
                                // measured between the two pointers.
                                float ratio = distance / startDistance;
                                float scale = focusedMark.getScale() * ratio;

                                //当手指滑动时，需要做检查。
                                float longSide = focusedMark.getWidth() > focusedMark.getHeight() ? focusedMark.getWidth() : focusedMark.getHeight();
                                float shortSide = focusedMark.getWidth() < focusedMark.getHeight() ? focusedMark.getWidth() : focusedMark.getHeight();

                                if (longSide * scale >= 0 && shortSide * scale >= 0) {
                                    focusedMark.scale(ratio);
                                }

                                markManager.performTransform(focusedMark.getScale(), focusedMark.getScale(), focusedMark);

                                //记录当前距离。
                                startDistance = distance;

                                // Rotation comes from the change in the angle of the line from
                                // pointer 0 to pointer 1.
                                float degree = MathExt.calculate_degree(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                                float deltaAngle = degree - startAngle;

                                float oldRotation = focusedMark.getRotation();
                                focusedMark.rotate(deltaAngle);
                                if (oldRotation != focusedMark.getRotation()) {
                                    startAngle = degree;
                                }

                                markManager.performRotate(startAngle, focusedMark);
                            }
                        }
                    }

                    if (action == MotionEvent.ACTION_POINTER_UP) {
                        pointerCount--;

                        //以仍按下的手指坐标作为新的拖拽起点
                        if (dragging) {
                            // Index of the lifting pointer, decoded from the packed action with
                            // the platform's mask and shift.
                            int idx = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                            // The other of indices 0 and 1 becomes the drag origin, so the
                            // one-finger drag resumes without a jump; with three or more fingers
                            // down it is still just 0 or 1.
                            int nextIndex = idx == 0 ? 1 : 0;
                            lastX = event.getX(nextIndex);
                            lastY = event.getY(nextIndex);
                        }
                    }

                    // UP ends the drag, and a gesture shorter than the tap timeout also counts as
                    // a single tap on the focused mark. The consumed bit keeps the release from
                    // reaching the selector and the drag controller.
                    if (action == MotionEvent.ACTION_UP) {
                        if (dragging) {
                            pointerCount = 0;
                            dragging = false;
                            markManager.performDragEnd(focusedMark);
                            if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getTapTimeout()) {
                                markManager.performSingleTap(markManager.focusController.focusedMark);
                                status |= 0x00000001;
                            }
                            status |= 0x00000001;
                        }
                    }

                    // Every event during a drag is consumed.
                    if (dragging) {
                        status |= 0x00000001;
                    }
                }
                return status;
            }

            /**
             * Called from FocusController.reset when the focus drops, so a drag in progress just
             * stops without performDragEnd.
             */
            protected void reset() {
                pointerCount = 0;
                startAngle = 0;
                startDistance = 0;
                lastX = 0;
                lastY = 0;
                dragging = false;
            }
        }

    }

    /**
     * Holds the unfocused marks in draw order, last on top, and turns a short tap on one of them
     * into a selection.
     */
    private class MarkSelector {
        private LinkedList<Watermark> marks;
        /**
         * Copy of the last DOWN it received, used on release so that a tap picks the mark under
         * the point where the finger went down.
         */
        private MotionEvent downEvent;

        public MarkSelector(Context context) {
            marks = new LinkedList<Watermark>();
        }

        /**
         * The last entry, which is the highest unfocused mark; null when the list is empty.
         */
        public Watermark getTopMark() {
            if (marks.isEmpty()) {
                return null;
            }
            int size = marks.size();
            return marks.get(size - 1);
        }

        /**
         * Searches from top to bottom, so overlapping marks resolve to the one drawn last.
         */
        public Watermark findMarkAt(float x, float y) {
            if (!marks.isEmpty()) {
                for (int i = marks.size() - 1; i >= 0; i--) {
                    Watermark mark = marks.get(i);
                    if (mark.contains(x, y)) {
                        return mark;
                    }
                }
                return null;
            }
            return null;
        }

        public boolean contains(Watermark mark) {
            return marks.contains(mark);
        }

        /**
         * Remove then append moves an existing entry to the top without duplicating it.
         */
        public void bringToFront(Watermark mark) {
            if (marks.contains(mark)) {
                marks.remove(mark);
            }
            marks.addLast(mark);
        }

        public boolean remove(Watermark mark) {
            if (marks.contains(mark)) {
                return marks.remove(mark);
            }
            return false;
        }

        public void draw(Canvas canvas) {
            if (!marks.isEmpty()) {
                for (Watermark mark : marks) {
                    mark.draw(canvas);
                }
            }
        }

        public int onTouch(MotionEvent event) {
            int state = 0x00000000;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // MotionEvent.obtain makes a copy because the platform reuses the original event
                // object after dispatch.
                downEvent = MotionEvent.obtain(event);
                // A DOWN on an unfocused mark goes straight to the drag controller, which starts
                // dragging the currently focused mark if there is one, and the DOWN is consumed.
                if (findMarkAt(event.getX(), event.getY()) != null) {
                    markManager.touchController.onTouch(event);
                    state |= 0x00000001;
                }
            }

            // Only a release within the tap timeout selects. A longer press or drag leaves the
            // selection alone and also leaves downEvent in place until the next DOWN replaces it.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getTapTimeout()) {
                    Watermark hitMark = null;
                    if (downEvent != null) {
                        // The DOWN position is preferred, so a finger that slid off the mark
                        // before lifting still selects it.
                        hitMark = findMarkAt(downEvent.getX(), downEvent.getY());
                    } else {
                        hitMark = findMarkAt(event.getX(), event.getY());
                    }

                    if (hitMark != null) {
                        state |= 0x00000010;
                        state |= 0x00000001;

                        // Ends the drag controller's drag with onTouchRelease, which skips the
                        // InvalidateAction that onTouch would push. After a selection, that push
                        // would undo it, dropping the focus and turning the coming onSwitch into
                        // onLose plus onGain.
                        markManager.touchController.onTouchRelease(event);
                        markManager.actionQueue.push(new SelectMarkAction(hitMark, markManager));
                        markManager.actionQueue.execute();
                    }
                    downEvent = null;
                }
            }
            return state;
        }
    }


    /**
     * Last in the chain; it always reports consumed and only hands the focused mark to
     * DragTouchHandler.
     */
    private class MarkTouchController {
        private DragTouchHandler dragHandler;


        public MarkTouchController(Context context) {
            dragHandler = new DragTouchHandler();
        }

        public void draw(Canvas canvas) {
        }

        /**
         * 向Drag Handle分发touch事件
         */
        public int onTouch(MotionEvent event) {
            int status = 0x00000000;

            int action = event.getActionMasked();
            // With a focus, the drag handler works on the focused mark wherever the finger is, so
            // a drag that starts on empty space moves it.
            if (markManager.focusController.focusedMark != null) {
                dragHandler.setTarget(markManager.focusController.focusedMark);
                status |= dragHandler.handleTouch(event);
                status |= 0x00000001;
                // A short tap on empty space pushes an InvalidateAction, which undoes a preceding
                // SelectMarkAction and so releases the focus.
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    dragHandler.setTarget(null);
                    if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getTapTimeout()) {
                        status |= 0x00000010;

                        // 重新绘制当前点击Mark
                        markManager.actionQueue.push(new InvalidateAction(markManager));
                        markManager.actionQueue.execute();
                    }
                }
            } else {
                // Without a focus it still consumes, so while interceptTouchEvent is set the view
                // takes every gesture.
                status |= 0x00000001;
            }
            return status;
        }

        //release 事件单独处理
        public int onTouchRelease(MotionEvent event) {
            // Sets no target, so it acts only on the target left from the earlier DOWN and then
            // clears it.
            int status = 0x00000000;
            status |= dragHandler.handleTouch(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                dragHandler.setTarget(null);
            }
            return status;
        }

    }

    /**
     * DragHandler
     */
    public class DragTouchHandler {
        /**
         * Set for each event by MarkTouchController; handleTouch does nothing while it is null.
         */
        private Watermark target; //点击选择
        private boolean dragging;
        private float lastX;
        private float lastY;

        public void setTarget(Watermark target) {
            this.target = target;
        }

        /**
         * Returns 0x10 on DOWN and on moves, and 0x1 while dragging; the caller adds 0x1
         * regardless.
         */
        public int handleTouch(MotionEvent event) {
            int state = 0x00000000;
            if (target != null) {
                int action = event.getActionMasked();

                if (action == MotionEvent.ACTION_DOWN) {
                    state |= 0x00000010;
                    // Any DOWN with a target starts a drag, with no hit test of its own.
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();

                    markManager.performDragStart(target);
                }

                if (action == MotionEvent.ACTION_MOVE) {
                    if (dragging) {
                        state |= 0x00000010;
                        float x = event.getX();
                        float y = event.getY();
                        float dx = x - lastX;
                        float dy = y - lastY;

                        lastX = x;
                        lastY = y;

                        if (focusMode == 1) {
                            target.translate(dx, dy);
                        }
                        markManager.performMove(target, dx, dy);
                    }
                }

                // Only UP ends a drag with onDragEnd; on CANCEL the controller just clears the
                // target.
                if (action == MotionEvent.ACTION_UP) {
                    if (dragging) {
                        markManager.performDragEnd(target);
                        dragging = false;
                    }
                }

                if (dragging) {
                    state |= 0x00000001;
                }
            }
            return state;
        }
    }

    /**
     * Returns null rather than an empty list when there are no marks. Each rectangle is the
     * axis-aligned bounds of the mark's local rect after its matrix, truncated to ints, so a
     * rotated mark gets a larger box than its own size.
     */
    public List<Rect> getAllItemRect() {
        List<Rect> list = null;
        if (!CollectionTools.isEmpty(markManager.marks)) {
            list = new ArrayList<>();
            for (Watermark watermark : markManager.marks) {
                RectF rectF = toRectF(watermark.getRect());
                watermark.getMatrix().mapRect(rectF);
                list.add(toRect(rectF));
            }
        }
        return list;
    }

    /**
     * Null without a focus, which the AlignDragTarget getters below turn into 0.
     */
    public Rect getCurrentRect() {
        Rect rect = null;
        if (markManager.focusController.focusedMark != null) {
            RectF rectF = toRectF(markManager.focusController.focusedMark.getRect());
            markManager.focusController.focusedMark.getMatrix().mapRect(rectF);
            rect = toRect(rectF);
        }
        return rect;
    }


    @Override
    public void syncTranslationMargin() {

    }

    public boolean isMarksEmpty() {
        return CollectionTools.isEmpty(markManager.marks);
    }

    @Override
    public void getVisibleRect(Rect viewRect) {
        Rect rect = getCurrentRect();
        if (rect != null) {
            viewRect.set(rect);
        }
    }

    @Override
    public float getDragItem_InitLeft() {
        // Always 0; position is expressed through TransX and TransY as the offset of the mapped
        // centre from the unmapped one.
        return 0;
    }

    @Override
    public float getDragItem_InitTop() {
        return 0;
    }

    /**
     * Width of the mapped bounds, so it grows with rotation as well as with scale.
     */
    @Override
    public float getDragItem_Width() {
        float result = 0.0f;
        Rect rect = getCurrentRect();
        if (rect != null) {
            result = rect.width();
        }
        return result;
    }

    @Override
    public float getDragItem_Height() {
        float result = 0.0f;
        Rect rect = getCurrentRect();
        if (rect != null) {
            result = rect.height();
        }
        return result;
    }

    /**
     * Offset of the mapped centre from the unmapped rect's centre. Example: a 100x50 rect at the
     * origin translated by (30,10) maps to centre (80,35) against (50,25), which gives 30.
     */
    @Override
    public float getDragItem_TransX() {
        float result = 0.0f;
        Rect rect = getCurrentRect();
        if (rect != null) {
            Rect oldRect = markManager.focusController.focusedMark.getRect();
            result = rect.centerX() - oldRect.centerX();
        }
        return result;
    }

    @Override
    public void setDragItem_TransX(float transX) {
        // Translates by the difference from the current offset so the read-back offset becomes
        // transX; example: current 30 and target 50 move the mark 20px. The int rects can leave
        // the result a pixel off.
        if (markManager.focusController.focusedMark != null) {
            float deltaX = transX - getDragItem_TransX();
            markManager.focusController.focusedMark.translate(deltaX, 0);
            invalidate();
        }
    }

    @Override
    public float getDragItem_TransY() {
        float result = 0.0f;
        Rect rect = getCurrentRect();
        if (rect != null) {
            Rect oldRect = markManager.focusController.focusedMark.getRect();
            result = rect.centerY() - oldRect.centerY();
        }
        return result;
    }

    @Override
    public void setDragItem_TransY(float transY) {
        // Same as setDragItem_TransX, on the vertical axis.
        if (markManager.focusController.focusedMark != null) {
            float deltaY = transY - getDragItem_TransY();
            markManager.focusController.focusedMark.translate(0, deltaY);
            invalidate();
        }
    }

    @Override
    public float getDragItem_CurrentLeft() {
        float result = 0.0f;
        Rect rect = getCurrentRect();
        if (rect != null) {
            result = rect.left;
        }
        return result;
    }

    @Override
    public float getDragItem_CurrentTop() {
        float result = 0.0f;
        Rect rect = getCurrentRect();
        if (rect != null) {
            result = rect.top;
        }
        return result;
    }

    private Rect toRect(RectF rectF) {
        // The casts truncate toward zero, so fractional edges are cut: 10.7 becomes 10 and -0.5
        // becomes 0.
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    private RectF toRectF(Rect rect) {
        return new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }

}
