/*
 * Lists the splice waters in a SpliceTextMenuLayout. A tap rebuilds the table's jigsaw from its
 * current state, adds the water's items, and refreshes the table with views made for the new data.
 * The layout alone shows, hides and reports visibility.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.splicing.SpliceDataManager;
import us.renbenix.april.module.splicing.data.Water;
import us.renbenix.april.module.view.menu.SpliceTextMenuLayout;

/**
 * The splice captions: a picked caption's texts and icons are added to the table.
 */
public class SpliceTextMenu implements JigsawMenu {
    private final ViewGroup container;
    private final SpliceTextMenuLayout layout;

    public SpliceTextMenu(final Context context, ViewGroup container, final JigsawEditTableView tableView) {
        this.container = container;
        layout = new SpliceTextMenuLayout(context);
        layout.setSpliceWaterList(SpliceDataManager.getInstance().getWaters(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view without a Water under R.id.water does nothing.
                Water water = (Water) v.getTag(R.id.water);
                if (water == null) {
                    return;
                }
                JigsawTouchTableView table = tableView.getJigsawTouchTableView();
                int width = table.getTableViewWidth();
                int height = table.getTableViewHeight();
                // A new JigsawData is made from the touch table at its current size, with the
                // image cache's primary map given for both map arguments.
                JigsawData data = JigsawDataTools.createJigsawData(table, width, height,
                        ImageCache.getInstance().getPrimaryMap(), ImageCache.getInstance().getPrimaryMap());
                // The table's width and height are passed twice, once for each of the two size
                // pairs that addWaterItems takes.
                JigsawFactory.addWaterItems(data, water, width, height, width, height);
                // The views are made by forTable from the table and the new data.
                tableView.refreshJigsaw(data, JigsawItemViewMaker.forTable(context, table, data));
            }
        });
    }

    @Override
    public void show() {
        layout.show(container);
    }

    @Override
    public void hide() {
        layout.hide();
    }

    @Override
    public boolean isHidden() {
        return !layout.isShowing();
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_splice_text;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
