/*
 * Holds the rectangles being moved and the neighbouring views on each side, and clamps a proposed
 * move so the first rectangle's centre stays inside those neighbours or the container edges.
 * Callers add rects and views and set the axis with setHorizontal, then call clampX or clampY;
 * each clamp acts only on its own axis and otherwise returns the delta unchanged. The side lists
 * start null and are created on the first add, and the clamps read null as "no neighbour on that
 * side, use the container edge".
 */
package us.renbenix.april.module.layout.data;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.april.module.jigsaw.view.JigsawScrollableView;

public class LayoutBounds
{
    /**
     * Only index 0 is read by the clamps, so the first rect added decides where the centre is
     * measured.
     */
    protected List<RectF> rects = new ArrayList<>();
    /**
     * A null side falls back to the container edge, while a non-null side is limited only by the
     * views it holds.
     */
    protected List<JigsawScrollableView> topViews;
    protected List<JigsawScrollableView> bottomViews;
    protected List<JigsawScrollableView> leftViews;
    protected List<JigsawScrollableView> rightViews;
    /**
     * Chooses the active clamp: true lets clampX limit dx, false lets clampY limit dy.
     */
    protected boolean horizontal;

    public List<RectF> getRects() {
        return rects;
    }

    public Collection<JigsawScrollableView> getTopViews() {
        return topViews;
    }

    public Collection<JigsawScrollableView> getBottomViews() {
        return bottomViews;
    }

    public Collection<JigsawScrollableView> getRightViews() {
        return rightViews;
    }

    public Collection<JigsawScrollableView> getLeftViews() {
        return leftViews;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void addRect(RectF rect)
    {
        rects.add(rect);
    }

    public void setHorizontal(boolean horizontal)
    {
        this.horizontal = horizontal;
    }

    public void addTopView(JigsawScrollableView view)
    {
        // Created on first use so a side with no views stays null, which the clamps treat as the
        // container edge.
        if(topViews == null) {
            topViews = new LinkedList<>();
        }

        topViews.add(view);
    }

    public void addBottomView(JigsawScrollableView view)
    {
        if(bottomViews == null) {
            bottomViews = new LinkedList<>();
        }

        bottomViews.add(view);
    }

    public void addLeftView(JigsawScrollableView view)
    {
        if(leftViews == null) {
            leftViews = new LinkedList<>();
        }

        leftViews.add(view);
    }

    public void addRightView(JigsawScrollableView view)
    {
        if(rightViews == null) {
            rightViews = new LinkedList<>();
        }

        rightViews.add(view);
    }

    // 限制水平移动，使第一个矩形的中心不越过左右两侧的视图或边界
    public int clampX(int offset, int dx, float cellWidth, int rightMost, int bottomMost)
    {
        // dx is returned unchanged unless horizontal; otherwise rects must be non-empty. The left
        // side is tested first, and if it clamps, the right is not checked. The result puts the
        // centre exactly cellWidth inside the limit. For example, with centreX 100, offset 0,
        // cellWidth 20 and a left view at 50, dx -40 gives 60 < 70, so the result is
        // round(70 - 100 - 0) = -30.
        int r = dx;
        if(horizontal) {
            float sx = dx + (offset + rects.get(0).centerX());
            boolean needReturn = false;
            if(leftViews != null) {
                for(JigsawScrollableView view : leftViews) {
                    // The first view in list order whose limit the moved centre passes decides the
                    // result; later views are not checked.
                    if(sx < (view.getView().getLeft() + cellWidth)) {
                        r = Math.round(view.getView().getLeft() + cellWidth - rects.get(0).centerX() - offset);
                        needReturn = true;
                        break;
                    }
                }
            } else if(sx < cellWidth) {
                needReturn = true;
                r = Math.round(cellWidth - rects.get(0).centerX() - offset);
            }

            if(!needReturn) {
                if(rightViews != null) {
                    for(JigsawScrollableView view : rightViews) {
                        if(sx > (view.getView().getRight() - cellWidth)) {
                            needReturn = true;
                            r = Math.round(view.getView().getRight() - cellWidth - rects.get(0).centerX() - offset);
                            break;
                        }
                    }
                } else if(sx > (rightMost - cellWidth)) {
                    r = Math.round(rightMost - cellWidth - rects.get(0).centerX() - offset);
                }
            }
        }

        return r;
    }

    // 限制垂直移动，使第一个矩形的中心不越过上下两侧的视图或边界
    public int clampY(int offset, int dy, float cellHeight, int rightMost, int bottomMost)
    {
        // The same rules apply on the vertical axis when not horizontal. The offset is added to
        // centerY here, and rects must be non-empty.
        int r = dy;
        if(!horizontal) {
            float sy = dy + (offset + rects.get(0).centerY());

            boolean needReturn = false;
            // Top views are checked like left views, with cellHeight, the top edge at 0 plus one
            // cellHeight, as the fallback limit.
            if(topViews != null) {
                for(JigsawScrollableView view : topViews) {
                    if(sy < (view.getView().getTop() + cellHeight)) {
                        needReturn = true;
                        r = Math.round(view.getView().getTop() + cellHeight - rects.get(0).centerY() - offset);
                        break;
                    }
                }
            } else if(sy < cellHeight) {
                needReturn = true;
                r = Math.round(cellHeight - rects.get(0).centerY() - offset);
            }

            if(!needReturn) {
                if(bottomViews != null) {
                    for(JigsawScrollableView view : bottomViews) {
                        if (sy > view.getView().getBottom() - cellHeight) {
                            r = Math.round(view.getView().getBottom() - cellHeight - rects.get(0).centerY() - offset);
                            break;
                        }
                    }
                } else if(sy > bottomMost - cellHeight) {
                    r = Math.round(bottomMost - cellHeight - rects.get(0).centerY() - offset);
                }
            }
        }

        return r;
    }
}
