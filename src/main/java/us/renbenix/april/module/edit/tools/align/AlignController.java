/*
 * Runs alignment snapping while frame images or a watermark are dragged inside a
 * JigsawPhotoTableView. Draggable frame views and the watermark get itemDragListener. At drag
 * start it gathers the other items' rects in table-view coordinates, gives them to
 * AlignSnapCalculator and adds a full-size guide-line overlay to the table view. The calculator
 * calls back through suckListener to snap, release or move the target by translation, and each
 * move reports the new bounds back to the calculator. Every drag event is then forwarded to an
 * optional external listener. setTableView must be called before any drag starts.
 */
package us.renbenix.april.module.edit.tools.align;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.edit.view.widget.WaterMarkView;
import us.renbenix.april.module.jigsaw.data.align.AlignRectSet;
import us.renbenix.april.module.jigsaw.data.align.AlignSuckListener;
import us.renbenix.april.module.jigsaw.data.drag.EditableItem;
import us.renbenix.april.module.jigsaw.tableview.JigsawPhotoTableView;
import us.renbenix.april.module.jigsaw.view.FrameImageView;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;
import us.renbenix.april.module.jigsaw.view.JigsawPosterIconFrame;
import us.renbenix.april.module.jigsaw.view.TableAlignLinesView;

public class AlignController {

    private AlignSuckListener suckListener;
    private AlignSnapCalculator suckCalculator;
    private TableAlignLinesView alignLinesView;

    private JigsawPhotoTableView tableView;

    /**
     * Receives each drag event after this class has handled it; it may be null.
     */
    private EditableItem externalListener;
    // listen and deal with item drag state
    private EditableItem itemDragListener;
    // item being dragged
    private AlignDragTarget dragTarget;
    /**
     * Scratch rect that getVisibleRect fills after each move, before the bounds are sent to the
     * calculator.
     */
    private Rect dragRect = new Rect();
    private Rect currentRect = new Rect();// item rect
    private Rect tableRect = new Rect();
    /**
     * Rects of every item except the dragged one; these are the snap targets.
     */
    private List<Rect> rectList = new ArrayList<Rect>();
    private Rect visibleRect = new Rect();

    private List<FrameImageView> frameImages;
    private WaterMarkView waterMark;

    /**
     * Negatives of the table view's global top-left corner; adding them turns screen coordinates
     * into table-view coordinates.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * True for a poster icon frame or the watermark; such targets move without clamping and align
     * by centre only.
     */
    private boolean isPoster = false;


    public AlignController(Context context) {
        suckCalculator = new AlignSnapCalculator(context);
        frameImages = new ArrayList<FrameImageView>();

        itemDragListener = new EditableItem() {

            @Override
            public void onDragStart(AlignDragTarget dragTarget) {
                AlignController.this.dragTarget = dragTarget;
                isPoster = dragTarget instanceof JigsawPosterIconFrame || dragTarget instanceof WaterMarkView;
                // Mode 0 matches centres only; mode 1 matches edges and centres.
                suckCalculator.setAlignMode(isPoster ? 0 : 1);
                rectList.clear();
                tableView.getGlobalVisibleRect(visibleRect, null);
                // For example, a table view at global (40, 300) gives offsets (-40, -300).
                offsetX = -visibleRect.left;
                offsetY = -visibleRect.top;
                for (FrameImageView imageView : frameImages) {
                    Rect rect = new Rect();
                    imageView.getVisibleRect(rect);
                    // Only draggable frames' rects are shifted; rects of frames that cannot drag
                    // are used as returned.
                    if (imageView.canDrag()) {
                        rect.offset(offsetX, offsetY);
                    }
                    // The dragged frame becomes currentRect instead of a target, so it never snaps
                    // to itself.
                    if (imageView != dragTarget) {
                        rectList.add(rect);
                    } else {
                        currentRect = rect;
                    }
                }

                if (null != waterMark && !waterMark.isMarksEmpty()) {
                    rectList.addAll(waterMark.getAllItemRect());
                    if (dragTarget instanceof WaterMarkView) {
                        currentRect = ((WaterMarkView) dragTarget).getCurrentRect();
                        // When the watermark itself is dragged, the first rect equal in value to
                        // its current rect is removed from the targets.
                        rectList.remove(currentRect);
                    }
                }
                tableRect = new Rect(0, 0, tableView.getVisualWidth(), tableView.getVisualHeight());
                AppEnvironment.adjustRect(tableRect);
                // The table rect is adjusted first, then the target list is passed through
                // transformRects against it.
                rectList = AppEnvironment.transformRects(tableRect, rectList);
                AlignRectSet rectSet = new AlignRectSet(rectList, currentRect, tableRect, offsetX, offsetY);
                // Resets the calculator for this drag; the table view size sets the length of the
                // guide lines.
                suckCalculator.setRects(rectSet, tableView.getTableViewWidth(), tableView.getTableViewHeight());
                showAlignLines();

                if (null != externalListener) {
                    externalListener.onDragStart(dragTarget);
                }
            }

            @Override
            public void onDragMove(float dragOffsetX, float dragOffsetY) {
                suckCalculator.onDrag(dragOffsetX, dragOffsetY);
                if (null != externalListener) {
                    externalListener.onDragMove(dragOffsetX, dragOffsetY);
                }
            }

            @Override
            public void onDragEnd() {
                // Snap state and guide lines are cleared, so they do not carry over to the next
                // drag.
                suckCalculator.clearCandidates();
                alignLinesView.clearLines();
                hideAlignLines();
                if (null != dragTarget) {
                    // Called once per drag end, after the moves made by translation during the
                    // drag.
                    dragTarget.syncTranslationMargin();
                }
                if (null != externalListener) {
                    externalListener.onDragEnd();
                }
            }
        };

        suckListener = new AlignSuckListener() {

            @Override
            public void onSuck(AlignSuckData alignData) {
                // Draws the guide, then moves the target so that its matched edge or centre lands
                // on the guide.
                if (alignData != null) {
                    alignLinesView.showLine(alignData);
                    applyAlignSuck(alignData);
                }
            }

            @Override
            public void onRelease(boolean horizontal, float delta) {
                // The flag means movement along x, which is drawn as a vertical guide, so the x
                // line is cleared and the target moves by the release step.
                alignLinesView.clearLine(horizontal);
                if (horizontal) {
                    moveHorizontal(delta);
                } else {
                    moveVertical(delta);
                }
            }

            @Override
            public void onMove(float delta, boolean horizontal) {
                if (horizontal) {
                    moveHorizontal(delta);
                } else {
                    moveVertical(delta);
                }
            }
        };
        suckCalculator.setAlignListener(suckListener);
        alignLinesView = new TableAlignLinesView(context);
    }

    public void setExternalListener(EditableItem listener) {
        externalListener = listener;
    }

    public void setTableView(JigsawPhotoTableView tableView) {
        this.tableView = tableView;
    }

    /**
     * Every FrameImageView becomes a snap target, but only views that are not fixed get the drag
     * listener, so fixed ones cannot start a drag here.
     */
    public void setFrameItems(List<JigsawItemView> items) {
        frameImages.clear();
        for (JigsawItemView item : items) {
            View view = item.getView();
            if (view instanceof FrameImageView) {
                if (!((FrameImageView) view).getIsViewFixed()) {
                    ((FrameImageView) view).setItemDragListener(itemDragListener);
                }
                frameImages.add((FrameImageView) view);
            }
        }
    }

    public void setWaterMark(WaterMarkView waterMark) {
        // The argument must be non-null, because the listener is set on it right away.
        this.waterMark = waterMark;
        this.waterMark.setItemDragListener(itemDragListener);
    }

    private void showAlignLines() {
        // Removing first keeps the overlay from being added twice; Android rejects adding a view
        // that already has a parent.
        tableView.removeView(alignLinesView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        tableView.addView(alignLinesView, params);
    }

    private void hideAlignLines() {
        tableView.removeView(alignLinesView);
    }

    private void moveHorizontal(float delta) {
        // Posters add the delta to their translation freely; other targets are clamped inside the
        // parent.
        float transX = isPoster ? (dragTarget.getDragItem_TransX() + delta) : clampHorizontal(delta);
        dragTarget.setDragItem_TransX((int) transX);
        dragTarget.getVisibleRect(dragRect);
        // Offsets are applied only for non-poster targets before the calculator's x bounds are
        // updated.
        suckCalculator.updateXBounds(dragRect, !isPoster);
    }

    private void moveVertical(float delta) {
        float transY = isPoster ? (dragTarget.getDragItem_TransY() + delta) : clampVertical(delta);
        dragTarget.setDragItem_TransY((int) transY);
        dragTarget.getVisibleRect(dragRect);
        suckCalculator.updateYBounds(dragRect, !isPoster);
    }

    /**
     * limit item horizontal drag
     */
    private float clampHorizontal(float delta) {
        float currentLeft = dragTarget.getDragItem_CurrentLeft() + delta;
        float currentRight = currentLeft + dragTarget.getDragItem_Width();
        float parentWidth = ((FrameLayout) (((View) dragTarget).getParent())).getWidth();
        if (currentLeft < 0) {
            return -dragTarget.getDragItem_InitLeft();
        } else if (currentRight > parentWidth) {
            return parentWidth - (dragTarget.getDragItem_InitLeft() + dragTarget.getDragItem_Width());
        } else {
            return dragTarget.getDragItem_TransX() + delta;
        }
    }

    /**
     * limit item vertical drag
     */
    private float clampVertical(float delta) {
        float currentTop = dragTarget.getDragItem_CurrentTop() + delta;
        float currentBottom = currentTop + dragTarget.getDragItem_Height();
        float parentHeight = ((FrameLayout) (((View) dragTarget).getParent())).getHeight();
        if (currentTop < 0) {
            return -dragTarget.getDragItem_InitTop();
        } else if (currentBottom > parentHeight) {
            return parentHeight - (dragTarget.getDragItem_InitTop() + dragTarget.getDragItem_Height());
        } else {
            return dragTarget.getDragItem_TransY() + delta;
        }
    }

    /**
     * Computes the delta that puts the matched part of the target on pos. For example, with left
     * 120, width 80, CenterX and pos 170, delta = 170-(120+40) = 10. A hit type that does not fit
     * the axis leaves the delta at 0.
     */
    private void applyAlignSuck(AlignSuckData alignData) {
        AlignSuckData.HitType hitType = alignData.getHitType();
        int pos = alignData.getPosition();
        float delta;
        if (alignData.isHorizontal()) {
            // 水平方向的吸附
            delta = 0.0f;
            float currentLeft = dragTarget.getDragItem_CurrentLeft();
            switch (hitType) {
                case Left:
                    delta = pos - currentLeft;
                    break;
                case CenterX:
                    delta = pos - (currentLeft + dragTarget.getDragItem_Width() * 0.5f);
                    break;
                case Right:
                    delta = pos - (currentLeft + dragTarget.getDragItem_Width());
                    break;
            }
            moveHorizontal(delta);
        } else {
            // 垂直方向的吸附
            delta = 0.0f;
            float currentTop = dragTarget.getDragItem_CurrentTop();
            switch (hitType) {
                case Top:
                    delta = pos - currentTop;
                    break;
                case CenterY:
                    delta = pos - (currentTop + dragTarget.getDragItem_Height() * 0.5f);
                    break;
                case Bottom:
                    delta = pos - (currentTop + dragTarget.getDragItem_Height());
                    break;
            }
            moveVertical(delta);
        }
    }
}
