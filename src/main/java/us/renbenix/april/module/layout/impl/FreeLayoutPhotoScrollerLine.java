/*
 * Builds the draggable divider strips of a free-form jigsaw and limits how far each strip may be
 * dragged. layoutLines makes four FreeRectF strips for every item, from either its normalized
 * rectangle or its laid-out view bounds. It hands each strip to addLeftLine or addTopLine, which
 * wrap it in a fresh FreeScrollerLine from createLine and never merge strips that share a
 * position. The layout type from setLayoutType is copied into each line as it is created, so lines
 * built before it is set keep a null type and skip the aspect checks. The inherited scrollBy then
 * asks each line's clampX and clampY to accept or refuse a whole step, using the centre and outer
 * edges stored in its FreeRectF.
 */
package us.renbenix.april.module.layout.impl;

import android.content.Context;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.view.JigsawScrollableView;
import us.renbenix.april.module.layout.data.LayoutBounds;
import us.renbenix.common.log.Logger;

public class FreeLayoutPhotoScrollerLine extends LayoutPhotoScrollerLine {

    /**
     * Passed to every FreeScrollerLine made by createLine. Lines already built keep the value they
     * were given, so a change takes effect only at the next layoutLines call.
     */
    private JigsawData.JigsawLayoutType layoutType;

    public FreeLayoutPhotoScrollerLine(Context context, List<JigsawScrollableView> jigsawItems, int tableWidth, int tableHeight) {
        super(context, jigsawItems, tableWidth, tableHeight);
    }

    public void setLayoutType(JigsawData.JigsawLayoutType layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public List<LayoutBounds> layoutLines(float lineWidth) {
        // Stored so the rebuild that releaseSelection triggers reuses the same strip width.
        this.lineWidth = lineWidth;
        ArrayList<LayoutBounds> lines = new ArrayList<LayoutBounds>();
        // Strips that move along Y are gathered here and appended at the end, so every X-moving
        // line comes before every Y-moving one.
        ArrayList<LayoutBounds> topLines = new ArrayList<LayoutBounds>();
        for (JigsawScrollableView item : jigsawItems) {
            RectF itemRectF = item.getJigsawItemData().getRectF();
            Logger.debug("asyncTranlsationMargin:" + item.getView().getLeft() + ":" + item.getView().getTop() +
                    ":" + item.getView().getRight() + ":" + item.getView().getBottom());
            // A view with zero width and height is taken as not laid out yet, so its strips come
            // from the normalized rectangle scaled by the table size; otherwise the view's pixel
            // bounds are used. Unlike the base class, edges on the table border are not skipped.
            if (item.getView().getWidth() == 0 && item.getView().getHeight() == 0) {
                // Left-edge strip, lineWidth wide and centred on the item's left edge. For
                // example, left 0.25 in an 800-wide table with lineWidth 8 gives left 196, right
                // 204 and centre X 200. Direction 4 makes the item a right view of the line.
                FreeRectF leftRect = new FreeRectF();
                leftRect.left = itemRectF.left * tableWidth - lineWidth / 2f;
                leftRect.right = itemRectF.left * tableWidth + lineWidth / 2f;
                leftRect.top = itemRectF.top * tableHeight;
                leftRect.bottom = itemRectF.bottom * tableHeight;
                leftRect.setCenterY((leftRect.top + leftRect.bottom) * 0.5f);
                leftRect.setCenterX((leftRect.left + leftRect.right) * 0.5f);
                leftRect.setBottomEdge(leftRect.bottom);
                leftRect.setRightEdge(leftRect.right);
                addLeftLine(lines, leftRect, item, 4);

                // Top-edge strip; direction 2 makes the item a bottom view of the line.
                FreeRectF rectFTopLine = new FreeRectF();
                rectFTopLine.left = itemRectF.left * tableWidth;
                rectFTopLine.right = itemRectF.right * tableWidth;
                rectFTopLine.top = itemRectF.top * tableHeight - lineWidth / 2f;
                rectFTopLine.bottom = itemRectF.top * tableHeight + lineWidth / 2f;
                rectFTopLine.setCenterY((rectFTopLine.top + rectFTopLine.bottom) * 0.5f);
                rectFTopLine.setCenterX((rectFTopLine.left + rectFTopLine.right) * 0.5f);
                rectFTopLine.setBottomEdge(rectFTopLine.bottom);
                rectFTopLine.setRightEdge(rectFTopLine.right);
                addTopLine(topLines, rectFTopLine, item, 2);

                // Right-edge strip; direction 3 makes the item a left view of the line.
                FreeRectF rectFRightLine = new FreeRectF();
                rectFRightLine.left = itemRectF.right * tableWidth - lineWidth / 2f;
                rectFRightLine.right = itemRectF.right * tableWidth + lineWidth / 2f;
                rectFRightLine.top = itemRectF.top * tableHeight;
                rectFRightLine.bottom = itemRectF.bottom * tableHeight;
                rectFRightLine.setCenterY((rectFRightLine.top + rectFRightLine.bottom) * 0.5f);
                rectFRightLine.setCenterX((rectFRightLine.left + rectFRightLine.right) * 0.5f);
                rectFRightLine.setBottomEdge(rectFRightLine.bottom);
                rectFRightLine.setRightEdge(rectFRightLine.right);
                addLeftLine(lines, rectFRightLine, item, 3);

                // Bottom-edge strip; direction 1 makes the item a top view of the line.
                FreeRectF rectFBottomLine = new FreeRectF();
                rectFBottomLine.left = itemRectF.left * tableWidth;
                rectFBottomLine.right = itemRectF.right * tableWidth;
                rectFBottomLine.top = itemRectF.bottom * tableHeight - lineWidth / 2f;
                rectFBottomLine.bottom = itemRectF.bottom * tableHeight + lineWidth / 2f;
                rectFBottomLine.setCenterY((rectFBottomLine.top + rectFBottomLine.bottom) * 0.5f);
                rectFBottomLine.setCenterX((rectFBottomLine.left + rectFBottomLine.right) * 0.5f);
                rectFBottomLine.setBottomEdge(rectFBottomLine.bottom);
                rectFBottomLine.setRightEdge(rectFBottomLine.right);
                addTopLine(topLines, rectFBottomLine, item, 1);
            } else {
                FreeRectF leftRect = new FreeRectF();
                leftRect.left = item.getView().getLeft() - lineWidth / 2f;
                // The centre is taken before clamping, so it stays on the view's edge even when
                // the strip is pushed inside the table. A view at left 0 with lineWidth 10 gets
                // left -5 and centre 0, then left 0 and right 10.
                leftRect.setCenterX((leftRect.left + leftRect.left + lineWidth) * 0.5f);
                if (leftRect.left < 0) {
                    leftRect.left = 0;
                }
                leftRect.right = leftRect.left + lineWidth;
                leftRect.top = item.getView().getTop();
                leftRect.bottom = item.getView().getBottom();
                leftRect.setCenterY((leftRect.top + leftRect.bottom) * 0.5f);
                leftRect.setBottomEdge(leftRect.bottom);
                leftRect.setRightEdge(leftRect.right);
                addLeftLine(lines, leftRect, item, 4);

                FreeRectF rectFTop = new FreeRectF();
                rectFTop.left = item.getView().getLeft();
                rectFTop.right = item.getView().getRight();
                rectFTop.setCenterX((rectFTop.left + rectFTop.right) * 0.5f);
                rectFTop.top = item.getView().getTop() - lineWidth / 2f;
                // Centre Y equals the view's top edge and is fixed before top is raised to 0.
                rectFTop.setCenterY((rectFTop.top + rectFTop.top + lineWidth) * 0.5f);
                if (rectFTop.top < 0) {
                    rectFTop.top = 0;
                }
                rectFTop.bottom = rectFTop.top + lineWidth;
                rectFTop.setBottomEdge(rectFTop.bottom);
                rectFTop.setRightEdge(rectFTop.right);
                addTopLine(topLines, rectFTop, item, 2);

                FreeRectF rightRect = new FreeRectF();
                rightRect.left = item.getView().getRight() - lineWidth / 2f;
                rightRect.right = rightRect.left + lineWidth;
                rightRect.setCenterX((rightRect.left + rightRect.right) * 0.5f);
                // A strip past the table's right side is shifted left to end at tableWidth. The
                // right edge stored for the aspect checks keeps the unshifted value, view right
                // plus half the line width.
                if (rightRect.right > tableWidth) {
                    rightRect.right = tableWidth;
                    rightRect.left = rightRect.right - lineWidth;
                }
                rightRect.top = item.getView().getTop();
                rightRect.bottom = item.getView().getBottom();
                rightRect.setCenterY((rightRect.top + rightRect.bottom) * 0.5f);
                rightRect.setBottomEdge(rightRect.bottom);
                rightRect.setRightEdge(item.getView().getRight() + lineWidth / 2f);
                addLeftLine(lines, rightRect, item, 3);

                FreeRectF rectFBottom = new FreeRectF();
                rectFBottom.left = item.getView().getLeft();
                rectFBottom.right = item.getView().getRight();
                rectFBottom.setCenterX((rectFBottom.left + rectFBottom.right) * 0.5f);
                rectFBottom.setRightEdge(rectFBottom.right);
                rectFBottom.top = item.getView().getBottom() - lineWidth / 2f;
                rectFBottom.bottom = rectFBottom.top + lineWidth;
                rectFBottom.setCenterY((rectFBottom.top + rectFBottom.bottom) * 0.5f);
                // A strip past the table's bottom is shifted up to end at tableHeight. The stored
                // bottom edge keeps view bottom plus half the line width.
                if (rectFBottom.bottom > tableHeight) {
                    rectFBottom.bottom = tableHeight;
                    rectFBottom.top = rectFBottom.bottom - lineWidth;
                }
                rectFBottom.setBottomEdge(item.getView().getBottom() + lineWidth / 2f);
                addTopLine(topLines, rectFBottom, item, 1);
            }
        }

        // Published as scrollerLines, the list the inherited selectByTouch searches.
        lines.addAll(topLines);
        scrollerLines = lines;
        return lines;
    }

    /**
     * Always makes a new line holding just this strip. With the directions layoutLines passes,
     * each line gets one item, so two neighbours sharing an edge get two overlapping lines.
     */
    @Override
    protected void addTopLine(List<LayoutBounds> lines, RectF rect, JigsawScrollableView item, int direction) {
        LayoutBounds scrollerLine = createLine();
        scrollerLine.setHorizontal(false);
        scrollerLine.addRect(rect);
        lines.add(scrollerLine);

        // Direction 1 (the item's bottom edge) puts the item above the line, and 2 (its top edge)
        // puts it below. Other values attach no view.
        if (direction == 1) {
            scrollerLine.addTopView(item);
        } else if (direction == 2) {
            scrollerLine.addBottomView(item);
        }
    }

    /**
     * Vertical-strip counterpart: the line is marked horizontal, meaning it moves along X and is
     * checked by clampX.
     */
    @Override
    protected void addLeftLine(List<LayoutBounds> lines, RectF rect, JigsawScrollableView item, int direction) {
        LayoutBounds scrollerLine = createLine();
        scrollerLine.setHorizontal(true);
        scrollerLine.addRect(rect);
        lines.add(scrollerLine);

        // Direction 3 (the item's right edge) puts the item left of the line, and 4 (its left
        // edge) puts it right of the line.
        if (direction == 3) {
            scrollerLine.addLeftView(item);
        } else if (direction == 4) {
            scrollerLine.addRightView(item);
        }
    }

    /**
     * Supplies the line type for both add methods and carries over the current layout type.
     */
    @Override
    protected LayoutBounds createLine() {
        FreeScrollerLine freeScrollerLine = new FreeScrollerLine();
        freeScrollerLine.setLayoutType(layoutType);
        return freeScrollerLine;
    }

    /**
     * Line whose drag limits read the unclamped centre and outer edges kept in its first strip. It
     * casts rects.get(0) to FreeRectF, which holds for every line this class's layoutLines builds.
     */
    public static class FreeScrollerLine extends LayoutBounds {

        private JigsawData.JigsawLayoutType layoutType;

        public void setLayoutType(JigsawData.JigsawLayoutType layoutType) {
            this.layoutType = layoutType;
        }

        /**
         * Returns dx unchanged or 0, never a partial step, and lines that move along Y always get
         * dx back. The candidate centre is the stored centre plus the offset already applied in
         * this drag plus dx. For example, centre 300, offset 20 and dx -25 give 295, which is
         * refused when a left view starts at 100 and cellWidth is 200, since 295 < 300.
         */
        @Override
        public int clampX(int offset, int dx, float cellWidth, int tableWidth, int tableHeight) {
            if (horizontal) {
                FreeRectF freeRectF = ((FreeRectF) rects.get(0));
                float centerX = freeRectF.getCenterX() + offset + dx;
                if (leftViews != null) {
                    for (JigsawScrollableView leftView : leftViews) {
                        // Keeps each view left of the line at least cellWidth wide.
                        if (centerX < leftView.getView().getLeft() + cellWidth) {
                            return 0;
                        }
                    }
                    // In apectresizable layouts the step is also refused once the stored bottom
                    // edge plus the total shift would pass tableHeight.
                    if (layoutType == JigsawData.JigsawLayoutType.apectresizable) {
                        if (freeRectF.getBottomEdge() + offset + dx > tableHeight) {
                            return 0;
                        }
                    }
                } else {
                    /**最左侧纵向scrooller line 的centerX在左侧无法移动**/
                    if (centerX < 0) {
                        return 0;
                    }
                }

                if (rightViews != null) {
                    for (JigsawScrollableView rightView : rightViews) {
                        // Keeps each view right of the line at least cellWidth wide.
                        if (centerX > rightView.getView().getRight() - cellWidth) {
                            return 0;
                        }
                    }
                    if (layoutType == JigsawData.JigsawLayoutType.apectresizable) {
                        // For a total shift of zero or less, the size of the shift added to the
                        // bottom edge must stay within tableHeight. Bottom edge 900, total shift
                        // -150 and tableHeight 1000 give 1050, so the step is refused.
                        if ((dx + offset <= 0 && freeRectF.getBottomEdge() + Math.abs(dx + offset) > tableHeight)) {
                            return 0;
                        }
                    }
                } else {
                    /**最右侧纵向Scrooller line的centerX在容器右侧无法移动**/
                    if (centerX > tableWidth) {
                        return 0;
                    }
                }
            }

            return dx;
        }

        /**
         * Y counterpart of clampX: it returns dy or 0, and lines that move along X always get dy
         * back.
         */
        @Override
        public int clampY(int offset, int dy, float cellHeight, int tableWidth, int tableHeight) {
            if (!horizontal) {
                FreeRectF freeRectF = ((FreeRectF) rects.get(0));
                float centerY = freeRectF.getCenterY() + offset + dy;
                if (topViews != null) {
                    for (JigsawScrollableView topView : topViews) {
                        // Keeps each view above the line at least cellHeight tall.
                        if (centerY < topView.getView().getTop() + cellHeight) {
                            return 0;
                        }
                    }
                    if (layoutType == JigsawData.JigsawLayoutType.apectresizable) {
                        // The stored right edge is compared with >=, so reaching tableWidth
                        // exactly already refuses the step.
                        if (freeRectF.getRightEdge() + offset + dy >= tableWidth) {
                            return 0;
                        }
                    }
                    // The centre may not pass below the table's bottom.
                    if (centerY > tableHeight) {
                        return 0;
                    }
                }
                if (bottomViews != null) {
                    for (JigsawScrollableView bottomView : bottomViews) {
                        // Keeps each view below the line at least cellHeight tall; the centre may
                        // not rise above 0 either.
                        if (centerY > bottomView.getView().getBottom() - cellHeight) {
                            return 0;
                        }
                    }
                    if (centerY < 0) {
                        return 0;
                    }
                    if (layoutType == JigsawData.JigsawLayoutType.apectresizable) {
                        for (JigsawScrollableView bottomView : bottomViews) {
                            // Tests each bottom view's current right minus this step only. A view
                            // with right 980 in a 1000-wide table refuses dy -30, since 1010 >
                            // 1000.
                            if (bottomView.getView().getRight() - dy > tableWidth) {
                                return 0;
                            }
                        }
                    }
                }
            }
            return dy;
        }
    }

    /**
     * RectF that also carries a centre and outer edges fixed at layout time, which clampX and
     * clampY read instead of the possibly clamped bounds.
     */
    public static class FreeRectF extends RectF {


        /**
         * Outer edges used by the apectresizable checks. For strips shifted inside the table they
         * may lie beyond the rect's own bottom or right.
         */
        private float bottomEdge;
        private float rightEdge;


        public void setCenterX(float centerX) {
            this.centerX = centerX;
        }

        public void setCenterY(float centerY) {
            this.centerY = centerY;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getCenterX() {
            return centerX;
        }

        /**
         * Centre of the strip before any border clamping; in the view branch this is the item edge
         * the strip sits on.
         */
        private float centerX;
        private float centerY;

        public void setBottomEdge(float bottomEdge) {
            this.bottomEdge = bottomEdge;
        }

        public float getBottomEdge() {
            return bottomEdge;
        }

        public float getRightEdge() {
            return rightEdge;
        }

        public void setRightEdge(float rightEdge) {
            this.rightEdge = rightEdge;
        }



        /**
         * Unparcelling builds a plain RectF from the four bounds that RectF writes, so the centre
         * and edge values are not restored and the result is not a FreeRectF.
         */
        public static final Parcelable.Creator<RectF> CREATOR = new Parcelable.Creator() {
            public RectF createFromParcel(Parcel in) {
                return this.readRectF(in);
            }

            public RectF[] newArray(int size) {
                return this.newRectFArray(size);
            }

            public RectF readRectF(Parcel in) {
                RectF r = new RectF();
                r.readFromParcel(in);
                return r;
            }

            public RectF[] newRectFArray(int size) {
                return new RectF[size];
            }
        };
    }
}
