/*
 * Small helpers for reading and changing view geometry, visibility and selection. Setters return
 * early when the value is already in place, and some of them log and skip a null view or null
 * layout params.
 */
package us.renbenix.april.appbase.geometry;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import us.renbenix.common.log.Logger;

public class ViewUtils {

    public static int getCenterX(View v) {
        // Center in parent coordinates, using integer division: left 10 and right 15 give 12.
        return (v.getLeft() + v.getRight()) / 2;
    }

    public static void setVisibility(View v, int visibility) {
        if (v == null) {
            Logger.debug("ViewCompatImpl :setVisibility: v is null");
        } else {
            if (v.getVisibility() == visibility) {
                // complete
                return;
            }
            v.setVisibility(visibility);
        }
    }

    public static void setSelected(View view, boolean selected) {
        if (view.isSelected() == selected) {
            return;
        }
        view.setSelected(selected);
    }

    public static Rect getGlobalRect(View v) {
        Rect rect = new Rect();
        // Fills the rect with the visible part of the view in global coordinates.
        v.getGlobalVisibleRect(rect);
        return rect;
    }

    public static void setLayoutParamsHeight(View v, int height) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams == null) {
            Logger.debug("ViewCompatImpl :setLayoutParamsHeight: layoutParams is null");
        } else {
            // Skipping equal heights avoids setLayoutParams, which requests a new layout.
            if (height == layoutParams.height) {
                Logger.debug("ViewCompatImpl :setLayoutParamsHeight: layoutParams complete");
                return;
            }
            layoutParams.height = height;
            v.setLayoutParams(layoutParams);
        }
    }

    /**
     * Walks up askedLevel parents and stops early at the top of the hierarchy: 0 returns v itself
     * and 2 returns the grandparent.
     */
    public static View getAncestor(View v, int askedLevel) {
        View result = v;
        for (int i = 0; i < askedLevel; i++) {
            ViewParent parent = result.getParent();
            if (parent != null) {
                result = (View) parent;
            } else {
                return result;
            }
        }
        return result;
    }

}
