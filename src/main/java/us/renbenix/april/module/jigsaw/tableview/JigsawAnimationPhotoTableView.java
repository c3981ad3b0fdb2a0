/*
 * Rebuilds the table with new data as its parent does, then fades in the views that are new:
 * insertItem picks one by its position in the view list, and addItems picks those whose item ids
 * are missing from the map. Each fade sets the view's alpha to 0 and animates it back to 1 over
 * FADE_TIME milliseconds.
 */
package us.renbenix.april.module.jigsaw.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;

import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;

/**
 * A table that switches templates with a fade: the map pairs the ids of the cells shown now with
 * the new items they become.
 */
public class JigsawAnimationPhotoTableView extends JigsawTouchTableView {
    private static final int FADE_TIME = 300;

    public JigsawAnimationPhotoTableView(Context context) {
        super(context);
    }

    public JigsawAnimationPhotoTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cell with destroyId goes; the others become their new items.
     */
    public void replaceItem(Map<Integer, JigsawData.JigsawItemData> items, int destroyId, JigsawItemViewMaker maker,
                            JigsawData newJigsaw) {
        // Shows the new data with no fade on any cell.
        updateJigsawData(newJigsaw, maker);
    }

    /**
     * The item at newIndex is new and fades in.
     */
    public void insertItem(Map<Integer, JigsawData.JigsawItemData> items, int newIndex, JigsawItemViewMaker maker,
                           JigsawData newJigsaw) {
        updateJigsawData(newJigsaw, maker);
        // A position outside the rebuilt view list fades nothing; positions count views, not data
        // items.
        if (newIndex >= 0 && newIndex < getJigsawItemViewList().size()) {
            fadeIn(getJigsawItemViewList().get(newIndex).getView());
        }
    }

    public void addItems(Map<Integer, JigsawData.JigsawItemData> items, JigsawItemViewMaker maker, JigsawData newJigsaw) {
        updateJigsawData(newJigsaw, maker);
        for (JigsawItemView itemView : getJigsawItemViewList()) {
            // Ids absent from the map belong to items that are new in this data. For example, map
            // keys {1, 2} with views whose ids are 1, 2 and 5 fade in only the view with id 5.
            if (!items.containsKey(itemView.getJigsawItemData().getId())) {
                fadeIn(itemView.getView());
            }
        }
    }

    private void fadeIn(View view) {
        // Alpha is set to 0 first so the view never shows at full opacity before the animation
        // starts.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(FADE_TIME).start();
    }
}
