/*
 * Decides when a dragged rect snaps to guide positions. setRects builds three x and three y
 * candidates (two edges and a centre) for each other rect, plus the table's centre on each axis.
 * onDrag recomputes each candidate's nearest distance to the dragged rect shifted by the current
 * step, then sorts. It reports a snap through onSuck when the nearest is within suckDistance, and
 * otherwise passes the step on through onMove. Once an axis is snapped, further drag on it is
 * summed, and only a total beyond suckThreshold releases it with a fixed suckStep move. The
 * listener reports the new bounds through updateXBounds/updateYBounds; the x and y axes run
 * independently.
 */
package us.renbenix.april.module.edit.tools.align;

import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renbenix.april.module.R;
import us.renbenix.april.module.jigsaw.data.align.AlignRectSet;
import us.renbenix.april.module.jigsaw.data.align.AlignSuckListener;

public class AlignSnapCalculator {

    /**
     * 1 checks edges and centre, 0 checks centre only; any other value leaves candidate distances
     * as they were.
     */
    private int alignMode = 1;

    private AlignSuckListener alignListener;

    /**
     * Bounds of the dragged rect in table-view coordinates, refreshed after every move so the next
     * step measures from the new spot.
     */
    private Rect currentRect;
    private float left;
    private float right;
    private float top;
    private float bottom;
    private float centerX;
    private float centerY;
    private float tableWidth;
    private float tableHeight;
    private int offsetX;
    private int offsetY;

    /**
     * These defaults are overwritten by the constructor.
     */
    private int suckDistance = 8;
    private int suckStep = 16;
    private int suckThreshold = 24;

    /**
     * Per-axis flag: while it is set, drag on that axis is summed instead of searched.
     */
    private boolean isSnappingX = false;
    private boolean isSnappingY = false;

    private float pendingDragX = 0.0f;
    private float pendingDragY = 0.0f;

    /**
     * Sorted in place on each search step, so index 0 is always the nearest candidate.
     */
    List<XAlignCandidate> xCandidates = new ArrayList<XAlignCandidate>();
    List<YAlignCandidate> yCandidates = new ArrayList<YAlignCandidate>();

    /**
     * Orders candidates by ascending minDist.
     */
    private Comparator<XAlignCandidate> xComparator = new Comparator<XAlignCandidate>() {
        @Override
        public int compare(XAlignCandidate lhs, XAlignCandidate rhs) {
            if (lhs.getMinDist() > rhs.getMinDist()) {
                return 1;
            } else if (lhs.getMinDist() < rhs.getMinDist()) {
                return -1;
            } else {
                return 0;
            }
        }
    };
    private Comparator<YAlignCandidate> yComparator = new Comparator<YAlignCandidate>() {
        @Override
        public int compare(YAlignCandidate lhs, YAlignCandidate rhs) {
            if (lhs.getMinDist() > rhs.getMinDist()) {
                return 1;
            } else if (lhs.getMinDist() < rhs.getMinDist()) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public AlignSnapCalculator(Context context) {
        suckDistance = (int) context.getResources().getDimension(R.dimen.free_align_suck_distance);
        // For example, a distance of 8 px gives a step of 16 and a threshold of 24; the cast
        // truncates any fraction.
        suckStep = 2 * suckDistance;
        suckThreshold = 3 * suckDistance;
    }

    public void setAlignListener(AlignSuckListener listener) {
        alignListener = listener;
    }

    /**
     * Must be called at each drag start before onDrag, because it resets the snap state and sets
     * the bounds onDrag reads. Initial distances use the align mode set at that point.
     */
    public void setRects(AlignRectSet rectSet, int tableWidth, int tableHeight) {
        xCandidates.clear();
        yCandidates.clear();
        isSnappingX = false;
        isSnappingY = false;
        pendingDragX = 0.0f;
        pendingDragY = 0.0f;

        currentRect = rectSet.getCurrentRect();
        left = currentRect.left;
        right = currentRect.right;
        top = currentRect.top;
        bottom = currentRect.bottom;
        centerX = currentRect.centerX();
        centerY = currentRect.centerY();
        offsetX = rectSet.getOffsetX();
        offsetY = rectSet.getOffsetY();
        for (Rect rect : rectSet.getRects()) {
            xCandidates.add(new XAlignCandidate(rect.left, left, centerX, right));
            xCandidates.add(new XAlignCandidate(rect.centerX(), left, centerX, right));
            xCandidates.add(new XAlignCandidate(rect.right, left, centerX, right));

            yCandidates.add(new YAlignCandidate(rect.top, top, centerY, bottom));
            yCandidates.add(new YAlignCandidate(rect.centerY(), top, centerY, bottom));
            yCandidates.add(new YAlignCandidate(rect.bottom, top, centerY, bottom));
        }
        Rect rect = rectSet.getTableRect();
        // Only the table's centre is added, not its edges.
        xCandidates.add(new XAlignCandidate(rect.centerX(), left, centerX, right));
        yCandidates.add(new YAlignCandidate(rect.centerY(), top, centerY, bottom));

        this.tableWidth = tableWidth;
        this.tableHeight = tableHeight;
    }

    public void onDrag(float deltaX, float deltaY) {
        if (deltaX != 0.0f) {
            if (!isSnappingX) {
                for (XAlignCandidate candidate : xCandidates) {
                    // Distances use the bounds shifted by this step, so a snap fires when the step
                    // would bring the rect within reach. For example, candidate 200, left 190,
                    // step 5 gives |200-195| = 5, which is within 8, so it snaps Left. In that
                    // case onMove is not called, and the step itself is not applied.
                    candidate.computeDistances(left, centerX, right, deltaX);
                }
                Collections.sort(xCandidates, xComparator);
                snapX(deltaX);
            } else {
                // While snapped, drag is summed rather than applied. Drag the other way cancels
                // part of it, and the sum resets on release or at the next drag's start.
                pendingDragX += deltaX;
                // Checked after each addition, so release happens on the step that crosses the
                // threshold.
                releaseX();
            }
        }

        if (deltaY != 0.0f) {
            if (!isSnappingY) {
                for (YAlignCandidate candidate : yCandidates) {
                    candidate.computeDistances(top, centerY, bottom, deltaY);
                }
                Collections.sort(yCandidates, yComparator);
                snapY(deltaY);
            } else {
                pendingDragY += deltaY;
                releaseY();
            }
        }
    }

    public void clearCandidates() {
        xCandidates.clear();
        yCandidates.clear();
    }

    /**
     * When convert is set, the caller's rect is offset in place.
     */
    public void updateXBounds(Rect rect, boolean convert) {
        if (convert) {
            rect.offset(offsetX, offsetY);
        }
        left = rect.left;
        centerX = rect.centerX();
        right = rect.right;
    }

    public void updateYBounds(Rect rect, boolean convert) {
        if (convert) {
            rect.offset(offsetX, offsetY);
        }
        top = rect.top;
        centerY = rect.centerY();
        bottom = rect.bottom;
    }

    public void setAlignMode(int mode) {
        alignMode = mode;
    }

    /**
     * If the list is empty (only after clearCandidates, or before setRects), no callback fires and
     * the step is dropped.
     */
    private void snapX(float deltaX) {
        AlignSuckData alignData;
        if (xCandidates.size() > 0) {
            XAlignCandidate xAlignCandidate = xCandidates.get(0);
            if (xAlignCandidate.minDist <= suckDistance) {
                alignData = new AlignSuckData();
                int position = xAlignCandidate.position;
                // A vertical guide at x = position, drawn from 0 to tableHeight.
                alignData.setStartX(position);
                alignData.setStartY(0.0f);
                alignData.setEndX(position);
                alignData.setEndY(tableHeight);
                // Marks a snap along x; the controller moves the target horizontally.
                alignData.setHorizontal(true);
                alignData.setPosition(position);
                alignData.setHitType(xAlignCandidate.getHitType());
                alignListener.onSuck(alignData);
                isSnappingX = true;
            } else {
                alignListener.onMove(deltaX, true);
            }
        }
    }

    /**
     * Mirrors snapX with a horizontal guide at y = position across the table width.
     */
    private void snapY(float deltaY) {
        AlignSuckData alignData;
        if (yCandidates.size() > 0) {
            YAlignCandidate yAlignCandidate = yCandidates.get(0);
            if (yAlignCandidate.minDist <= suckDistance) {
                alignData = new AlignSuckData();
                int position = yAlignCandidate.position;
                alignData.setStartX(0.0f);
                alignData.setStartY(position);
                alignData.setEndX(tableWidth);
                alignData.setEndY(position);
                alignData.setHorizontal(false);
                alignData.setPosition(position);
                alignData.setHitType(yAlignCandidate.getHitType());
                alignListener.onSuck(alignData);
                isSnappingY = true;
            } else {
                alignListener.onMove(deltaY, false);
            }
        }
    }

    private void releaseX() {
        // Strictly greater than the threshold: with threshold 24, steps of +10, +10 and +5 sum to
        // 25 and release with +16. The sign of the sum picks the direction, and clearing the flag
        // lets the next step search again.
        if (Math.abs(pendingDragX) > suckThreshold) {
            int signedStep = pendingDragX > 0 ? suckStep : -suckStep;
            pendingDragX = 0.0f;
            alignListener.onRelease(true, signedStep);
            isSnappingX = false;
        }
    }

    /**
     * Same as releaseX on the y axis.
     */
    private void releaseY() {
        if (Math.abs(pendingDragY) > suckThreshold) {
            int signedStep = pendingDragY > 0 ? suckStep : -suckStep;
            pendingDragY = 0.0f;
            alignListener.onRelease(false, signedStep);
            isSnappingY = false;
        }
    }

    /**
     * One guide x position; hitType records which part of the dragged rect is closest to it.
     */
    private class XAlignCandidate{

        public int position;
        public float distLeft;
        public float distCenter;
        public float distRight;
        public float minDist;
        private AlignSuckData.HitType hitType;

        public XAlignCandidate(int position, float left, float centerX, float right) {
            this.position = position;
            computeDistances(left, centerX, right, 0.0f);
        }

        public void computeDistances(float left, float centerX, float right, float offset) {
            if (alignMode == 1) {
                distLeft = Math.abs(position - (left + offset));
                distCenter = Math.abs(position - (centerX + offset));
                distRight = Math.abs(position - (right + offset));
                // Ties favour left, then centre, then right. For example, position 100 with left
                // 90, centre 120, right 150 gives 10, 20, 50, so it picks Left with 10.
                if (distLeft <= distCenter && distLeft <= distRight) {
                    minDist = distLeft;
                    hitType = AlignSuckData.HitType.Left;
                } else if (distCenter <= distLeft && distCenter <= distRight) {
                    minDist = distCenter;
                    hitType = AlignSuckData.HitType.CenterX;
                } else {
                    minDist = distRight;
                    hitType = AlignSuckData.HitType.Right;
                }
            } else if (alignMode == 0) {
                minDist = Math.abs(position - (centerX + offset));
                hitType = AlignSuckData.HitType.CenterX;
            }
        }

        public float getMinDist() {
            return minDist;
        }

        public AlignSuckData.HitType getHitType() {
            return hitType;
        }
    }

    /**
     * Vertical twin of XAlignCandidate; ties favour top, then centre, then bottom.
     */
    private class YAlignCandidate {

        public int position;
        public float distTop;
        public float distCenter;
        public float distBottom;
        public float minDist;
        private AlignSuckData.HitType hitType;

        public YAlignCandidate(int position, float top, float centerY, float bottom) {
            this.position = position;
            computeDistances(top, centerY, bottom, 0.0f);
        }

        public void computeDistances(float top, float centerY, float bottom, float offset) {
            if (alignMode == 1) {
                distTop = Math.abs(position - (top + offset));
                distCenter = Math.abs(position - (centerY + offset));
                distBottom = Math.abs(position - (bottom + offset));
                if (distTop <= distCenter && distTop <= distBottom) {
                    minDist = distTop;
                    hitType = AlignSuckData.HitType.Top;
                } else if (distCenter <= distTop && distCenter <= distBottom) {
                    minDist = distCenter;
                    hitType = AlignSuckData.HitType.CenterY;
                } else {
                    minDist = distBottom;
                    hitType = AlignSuckData.HitType.Bottom;
                }
            } else if (alignMode == 0) {
                // In centre-only mode the top and bottom distances keep their older values and are
                // not used.
                minDist = Math.abs(position - (centerY + offset));
                hitType = AlignSuckData.HitType.CenterY;
            }
        }

        public float getMinDist() {
            return minDist;
        }

        public AlignSuckData.HitType getHitType() {
            return hitType;
        }
    }
}
