/*
 * Turns the items of a jigsaw into draggable divider lines and moves the items' edges when a line
 * is dragged. layoutLines makes a strip for every inner item edge and, through addLeftLine and
 * addTopLine, groups strips at the same position into one LayoutBounds that records the items on
 * each side. A touch goes to selectByTouch, which collects the lines under the finger. scrollBy
 * then settles on one line through chooseByDirection, asks that line's clampX and clampY to accept
 * each step, and shifts the neighbouring items' edges. releaseSelection ends the drag on those
 * items and rebuilds the lines from their new bounds. layoutLines must run before selectByTouch,
 * and selectByTouch must find a line before scrollBy is called.
 */
package us.renbenix.april.module.layout.impl;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.module.jigsaw.scroller.ScrollableLayout;
import us.renbenix.april.module.jigsaw.view.JigsawScrollableView;
import us.renbenix.april.module.layout.data.LayoutBounds;
import us.renbenix.april.module.util.BitmapComposer;
import us.renbenix.april.module.view.ScrollerLineTestView;
import us.renbenix.common.log.Logger;

public class LayoutPhotoScrollerLine implements ScrollableLayout<LayoutBounds> {
    private Context context;
    protected List<JigsawScrollableView> jigsawItems;
    protected List<LayoutBounds> scrollerLines;
    /**
     * Line being dragged. It is null until a touch hits exactly one line or chooseByDirection
     * picks one.
     */
    private LayoutBounds selectedLine;
    /**
     * Lines hit by the last touch; every selectByTouch call replaces this list.
     */
    private List<LayoutBounds> canSelected;
    /**
     * Total shift already applied to the selected line in this drag. It resets to 0 when a touch
     * hits a line, and the clamp methods add it to the line's stored position.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Taken from BitmapComposer.getCellSize (index 0 for width, 1 for height) and passed to clampX
     * and clampY.
     */
    private float cellWidth;
    private float cellHeight;
    protected int tableHeight;
    protected int tableWidth;
    private ScrollerLineTestView scrollerLineView;
    /**线段的宽度**/
    protected float lineWidth;

    public LayoutPhotoScrollerLine(Context context, List<JigsawScrollableView> jigsawItems, int tableWidth, int tableHeight) {
        this.context = context;
        this.jigsawItems = jigsawItems;
        this.tableHeight = tableHeight;
        this.tableWidth = tableWidth;
        float[] cellSizeArray = BitmapComposer.getCellSize(tableWidth, tableHeight);
        this.cellWidth = cellSizeArray[0];
        this.cellHeight = cellSizeArray[1];
        Logger.debug("LayoutPhotoScrollerLine,tableWidth=%d,tableHeight=%d", tableWidth, tableHeight);
    }

    /**
     * Adds to canSelected every line with a strip under the touch point and returns whether any
     * was found; the strip loop breaks on the first hit, so a line is added at most once. When a
     * view was pressed, only lines that list it on one of their four sides qualify. A single
     * candidate becomes selectedLine at once; with two or more the choice waits for the first
     * scrollBy.
     */
    @Override
    public boolean selectByTouch(MotionEvent event, JigsawScrollableView selectedJigsawView) {
        Logger.debug("containsScrollerLine,x=%f,y=%f", event.getX(), event.getY());
        canSelected = new ArrayList<LayoutBounds>();
        selectedLine = null;
        for (LayoutBounds layoutScrollerLineData : scrollerLines) {
            Logger.debug("layoutScrollerLineData:%s", layoutScrollerLineData.getRects().toString());
            for (RectF rectF : layoutScrollerLineData.getRects()) {
                if (rectF.contains(event.getX(), event.getY())) {
                    /**如果按下的是某一个item，只有这个item所拥有的线段才可以滑动**/
                    if (selectedJigsawView != null) {

                        // The line qualifies as soon as any one of its left, top, right or bottom
                        // view lists holds the pressed view.
                        if (!(layoutScrollerLineData.getLeftViews() != null && layoutScrollerLineData.getLeftViews().contains(selectedJigsawView))) {
                            if (!(layoutScrollerLineData.getTopViews() != null && layoutScrollerLineData.getTopViews().contains(selectedJigsawView))) {
                                if (!(layoutScrollerLineData.getRightViews() != null && layoutScrollerLineData.getRightViews().contains(selectedJigsawView))) {
                                    if (layoutScrollerLineData.getBottomViews() != null && layoutScrollerLineData.getBottomViews().contains(selectedJigsawView)) {
                                        canSelected.add(layoutScrollerLineData);
                                    }
                                } else {
                                    canSelected.add(layoutScrollerLineData);
                                }
                            } else {
                                canSelected.add(layoutScrollerLineData);
                            }
                        } else {
                            canSelected.add(layoutScrollerLineData);
                        }
                    } else {
                        canSelected.add(layoutScrollerLineData);
                    }
                    // Offsets restart on every hit, even when the pressed-view filter left this
                    // line out.
                    offsetX = 0;
                    offsetY = 0;
                    Logger.debug("containsScrollerLine selected:%s", rectF.toString());
                    break;
                }
            }
        }

        if (canSelected.size() == 1) {
            selectedLine = canSelected.get(0);
        }
        return canSelected.size() != 0;
    }

    /**
     * 未选中线段时，按滑动方向从候选线段中选择
     */
    public void chooseByDirection(float dx, float dy) {
        // Acts only while no line is selected. A drag with |dx| > |dy|, such as dx 6 and dy -2,
        // prefers lines marked horizontal; the last matching candidate wins, and the first
        // candidate is used if none matches. canSelected must not be empty here.
        if (selectedLine == null) {
            boolean movesAlongX = Math.abs(dx) > Math.abs(dy);
            Logger.debug("movesAlongX:" + movesAlongX);
            for (LayoutBounds layoutScrollerLineData : canSelected) {
                if (layoutScrollerLineData.isHorizontal() == movesAlongX) {
                    selectedLine = layoutScrollerLineData;
                }
            }
            if (selectedLine == null) {
                selectedLine = canSelected.get(0);
            }
        }
    }

    /**
     * releaseSelection clears neither field, so this stays true until a selectByTouch call finds
     * no line.
     */
    @Override
    public boolean hasSelection() {
        return selectedLine != null || (canSelected!=null&&canSelected.size() != 0);
    }

    /**
     * Ends the drag on every view attached to the selected line, then rebuilds all lines with the
     * same lineWidth so the strips follow the moved edges. Nothing happens without a selected
     * line.
     */
    @Override
    public void releaseSelection() {
        if (selectedLine != null) {
            if (selectedLine.getTopViews() != null) {
                for (JigsawScrollableView topView : selectedLine.getTopViews()) {
                    topView.onDragEnd();
                }
            }

            if (selectedLine.getBottomViews() != null) {
                for (JigsawScrollableView bottomView : selectedLine.getBottomViews()) {
                    bottomView.onDragEnd();
                }
            }

            if (selectedLine.getLeftViews() != null) {
                for (JigsawScrollableView leftView : selectedLine.getLeftViews()) {
                    leftView.onDragEnd();
                }
            }

            if (selectedLine.getRightViews() != null) {
                for (JigsawScrollableView rightView : selectedLine.getRightViews()) {
                    rightView.onDragEnd();
                }
            }

            layoutLines(lineWidth);
        }
    }

    @Override
    public void scrollBy(float dx, float dy) {
        // Picks a line on the first step when the touch left several candidates. selectedLine must
        // be non-null after this call, so a prior hit is required.
        chooseByDirection(dx,dy);
        // Steps are rounded to whole pixels: 3.6 becomes 4, and -2.5 becomes -2.
        int orignDX = Math.round(dx);
        int orignDY = Math.round(dy);
        // The line accepts or refuses the step given the shift already applied; only an accepted
        // step is added to offsetX and applied to the views.
        int clampDiffX = selectedLine.clampX(offsetX, orignDX, this.cellWidth, tableWidth, tableHeight);
        if (clampDiffX != 0) {
            offsetX += clampDiffX;
            if (selectedLine.getLeftViews() != null) {
                // Views left of the line move their right edge, and views right of it move their
                // left edge, by the same amount.
                for (JigsawScrollableView leftView : selectedLine.getLeftViews()) {
                    leftView.moveRightEdge(clampDiffX);
                }
            }

            if (selectedLine.getRightViews() != null) {
                for (JigsawScrollableView rightView : selectedLine.getRightViews()) {
                    rightView.moveLeftEdge(clampDiffX);
                }
            }
        }

        // The vertical step is handled the same way: views above move their bottom edge and views
        // below move their top edge.
        int clampDiffY = selectedLine.clampY(offsetY, orignDY, this.cellHeight, tableWidth, tableHeight);
        if (clampDiffY != 0) {
            offsetY += clampDiffY;
            if (selectedLine.getTopViews() != null) {
                for (JigsawScrollableView topView : selectedLine.getTopViews()) {
                    topView.moveBottomEdge(clampDiffY);
                }
            }

            if (selectedLine.getBottomViews() != null) {
                for (JigsawScrollableView bottomView : selectedLine.getBottomViews()) {
                    bottomView.moveTopEdge(clampDiffY);
                }
            }
        }
    }

    /**
     * Builds a strip lineWidth thick, centred on each item edge, skipping edges that round to
     * within one pixel of the table border. With tableWidth 1000, a left of 0.001 gives 1 and is
     * skipped, and a right of 1.0 gives 1000, not below 999, so it is skipped too. The border test
     * always reads the normalized rectangle, even when the strip itself comes from the view.
     */
    @Override
    public List<LayoutBounds> layoutLines(float lineWidth) {
        this.lineWidth = lineWidth;
        ArrayList<LayoutBounds> lines = new ArrayList<LayoutBounds>();
        ArrayList<LayoutBounds> topLines = new ArrayList<LayoutBounds>();
        for (JigsawScrollableView item : jigsawItems) {
            RectF itemRectF = item.getJigsawItemData().getRectF();
            // A view with zero width and height is taken as not laid out yet, so positions come
            // from the normalized rectangle scaled to the table; otherwise the view's pixel bounds
            // are used.
            if (item.getView().getWidth() == 0 && item.getView().getHeight() == 0) {
                if (Math.round(itemRectF.left * tableWidth) > 1) {
                    // Left-edge strip; direction 4 makes the item a right view of the line it
                    // joins.
                    RectF rectFLeftLine = new RectF();
                    rectFLeftLine.left = itemRectF.left * tableWidth - lineWidth / 2f;
                    rectFLeftLine.right = itemRectF.left * tableWidth + lineWidth / 2f;
                    rectFLeftLine.top = itemRectF.top * tableHeight;
                    rectFLeftLine.bottom = itemRectF.bottom * tableHeight;
                    addLeftLine(lines, rectFLeftLine, item, 4);
                }

                if (Math.round(itemRectF.top * tableHeight) > 1) {
                    // Top-edge strip; direction 2 makes the item a bottom view.
                    RectF rectFTopLine = new RectF();
                    rectFTopLine.left = itemRectF.left * tableWidth;
                    rectFTopLine.right = itemRectF.right * tableWidth;
                    rectFTopLine.top = itemRectF.top * tableHeight - lineWidth / 2f;
                    rectFTopLine.bottom = itemRectF.top * tableHeight + lineWidth / 2f;
                    addTopLine(topLines, rectFTopLine, item, 2);
                }

                if (Math.round(itemRectF.right * tableWidth) < tableWidth - 1) {
                    // Right-edge strip; direction 3 makes the item a left view.
                    RectF rectFRightLine = new RectF();
                    rectFRightLine.left = itemRectF.right * tableWidth - lineWidth / 2f;
                    rectFRightLine.right = itemRectF.right * tableWidth + lineWidth / 2f;
                    rectFRightLine.top = itemRectF.top * tableHeight;
                    rectFRightLine.bottom = itemRectF.bottom * tableHeight;
                    addLeftLine(lines, rectFRightLine, item, 3);
                }

                if (Math.round(itemRectF.bottom * tableHeight) < tableHeight - 1) {
                    // Bottom-edge strip; direction 1 makes the item a top view.
                    RectF rectFBottomLine = new RectF();
                    rectFBottomLine.left = itemRectF.left * tableWidth;
                    rectFBottomLine.right = itemRectF.right * tableWidth;
                    rectFBottomLine.top = itemRectF.bottom * tableHeight - lineWidth / 2f;
                    rectFBottomLine.bottom = itemRectF.bottom * tableHeight + lineWidth / 2f;
                    addTopLine(topLines, rectFBottomLine, item, 1);
                }
            } else {
                if (Math.round(itemRectF.left * tableWidth) > 1) {
                    RectF rectFLeftLine = new RectF();
                    rectFLeftLine.left = item.getView().getLeft() - lineWidth / 2f;
                    rectFLeftLine.right = rectFLeftLine.left + lineWidth;
                    rectFLeftLine.top = item.getView().getTop();
                    rectFLeftLine.bottom = item.getView().getBottom();
                    addLeftLine(lines, rectFLeftLine, item, 4);
                }

                if (Math.round(itemRectF.top * tableHeight) > 1) {
                    RectF rectFTopLine = new RectF();
                    rectFTopLine.left = item.getView().getLeft();
                    rectFTopLine.right = item.getView().getRight();
                    rectFTopLine.top = item.getView().getTop() - lineWidth / 2f;
                    rectFTopLine.bottom = rectFTopLine.top  + lineWidth;
                    addTopLine(topLines, rectFTopLine, item, 2);
                }

                if (Math.round(itemRectF.right * tableWidth) < tableWidth - 1) {
                    RectF rectFRightLine = new RectF();
                    rectFRightLine.left = item.getView().getRight() - lineWidth / 2f;
                    rectFRightLine.right = rectFRightLine.left + lineWidth;
                    rectFRightLine.top = item.getView().getTop();
                    rectFRightLine.bottom = item.getView().getBottom();
                    addLeftLine(lines, rectFRightLine, item, 3);
                }

                if (Math.round(itemRectF.bottom * tableHeight) < tableHeight - 1) {
                    RectF rectFBottomLine = new RectF();
                    rectFBottomLine.left = item.getView().getLeft();
                    rectFBottomLine.right = item.getView().getRight();
                    rectFBottomLine.top = item.getView().getBottom() - lineWidth / 2f;
                    rectFBottomLine.bottom = rectFBottomLine.top + lineWidth;
                    addTopLine(topLines, rectFBottomLine, item, 1);
                }
            }
        }

        // Lines that move along Y are appended after those that move along X, and the combined
        // list replaces scrollerLines for selectByTouch.
        lines.addAll(topLines);
        scrollerLines = lines;
        // A line view, when present, is handed the new list.
        if (scrollerLineView != null) {
            scrollerLineView.setScrollerLineList(scrollerLines);
        }
        return lines;
    }

    /**
     * Adds a strip that moves along Y. It joins the first existing line whose first strip has a
     * rounded top within one pixel of its own; otherwise a new line is made. An upper item's
     * bottom strip at top 396.4 and a lower item's top strip at 396.0 both round to 396 and share
     * one line, so dragging it moves both items.
     */
    protected void addTopLine(List<LayoutBounds> lines, RectF rect, JigsawScrollableView item, int direction) {
        boolean alreadyHave = false;
        LayoutBounds scrollerLineData = null;
        for (LayoutBounds line : lines) {
            RectF rectF = line.getRects().get(0);
            if (Math.round(rectF.top) >= Math.round(rect.top) - 1 && Math.round(rectF.top) <= Math.round(rect.top) + 1) {
                line.addRect(rect);
                alreadyHave = true;
                scrollerLineData = line;
                break;
            }
        }

        if (!alreadyHave) {
            scrollerLineData = createLine();
            // Lines made here are marked not horizontal, the flag that chooseByDirection and
            // scrollBy use to route them to the Y axis.
            scrollerLineData.setHorizontal(false);
            scrollerLineData.addRect(rect);
            lines.add(scrollerLineData);
        }

        // Direction 1 is an item's bottom edge, so the item lies above the line; 2 is its top
        // edge, so the item lies below. Other values attach no view.
        if (direction == 1) {
            scrollerLineData.addTopView(item);
        } else if (direction == 2) {
            scrollerLineData.addBottomView(item);
        }
    }

    /**
     * Counterpart for strips that move along X: matched on the rounded left coordinate within one
     * pixel and marked horizontal.
     */
    protected void addLeftLine(List<LayoutBounds> lines, RectF rect, JigsawScrollableView item, int direction) {
        boolean alreadyHave = false;
        LayoutBounds scrollerLineData = null;
        for (LayoutBounds line : lines) {
            RectF rectF = line.getRects().get(0);
            if (Math.round(rectF.left) >= Math.round(rect.left) - 1 && Math.round(rectF.left) <= Math.round(rect.left) + 1) {
                line.addRect(rect);
                alreadyHave = true;
                scrollerLineData = line;
                break;
            }
        }

        if (!alreadyHave) {
            scrollerLineData = createLine();
            scrollerLineData.setHorizontal(true);
            scrollerLineData.addRect(rect);
            lines.add(scrollerLineData);
        }

        // Direction 3 is an item's right edge, putting the item left of the line; 4 is its left
        // edge, putting it right of the line.
        if (direction == 3) {
            scrollerLineData.addLeftView(item);
        } else if (direction == 4) {
            scrollerLineData.addRightView(item);
        }
    }

    /**
     * Factory for every new line made by both add methods; subclasses override it to supply their
     * own line type.
     */
    protected LayoutBounds createLine() {
        return new LayoutBounds();
    }

}
