/*
 * Each option carries its rate as its tag. A tap rebuilds the JigsawData from the table as it
 * stands, at the table's size and with the cache's primary map, then sets both rates and puts the
 * result back on the table with a new item view maker. Showing the menu highlights the rate the
 * table's data has.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;

/**
 * The frame widths: each option sets the outer border and the border between cells to one share
 * of their largest size.
 */
public class FrameMenu extends BaseMenu {
    /**
     * Paired by index with the edit_frame_names array, which must hold at least four names.
     */
    private static final float[] RATES = {0f, 0.25f, 0.5f, 1f};
    private final Context context;
    private final FrameLayout container;
    private final JigsawEditTableView tableView;
    private final OptionsMenuLayout menuLayout;

    public FrameMenu(Context context, FrameLayout container, JigsawEditTableView tableView) {
        this.context = context;
        this.container = container;
        this.tableView = tableView;
        menuLayout = new OptionsMenuLayout(context);
        String[] names = context.getResources().getStringArray(R.array.edit_frame_names);
        for (int i = 0; i < RATES.length; i++) {
            menuLayout.addOption(names[i], RATES[i], frameClickListener);
        }
    }

    private final View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set from the rate, so this cast unboxes the Float.
            float rate = (Float) v.getTag();
            JigsawTouchTableView touchTable = tableView.getJigsawTouchTableView();
            int width = touchTable.getTableViewWidth();
            int height = touchTable.getTableViewHeight();
            JigsawData data = JigsawDataTools.createJigsawData(touchTable, width, height,
                    ImageCache.getInstance().getPrimaryMap(), ImageCache.getInstance().getPrimaryMap());
            // The outer rate and the inside rate always get the same value here.
            data.setEdgeRate(rate);
            data.setInSideRate(rate);
            tableView.refreshJigsaw(data, JigsawItemViewMaker.create(context, width, height));
            menuLayout.select(rate);
        }
    };

    @Override
    public void show() {
        JigsawData data = tableView.getJigsawTouchTableView().getJigsawData();
        // Only the outer rate picks the highlight; the inside rate is not read. With no data
        // shown, nothing is highlighted.
        menuLayout.select(data != null ? data.getEdgeRate() : null);
        menuLayout.show(container);
    }

    @Override
    public void hide() {
        menuLayout.hide();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return !menuLayout.isShowing();
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_frame;
    }
}
