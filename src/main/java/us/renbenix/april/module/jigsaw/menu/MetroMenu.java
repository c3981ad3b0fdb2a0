/*
 * Builds the metro menu over an edit table. Taps on tiles or on the remove entry rebuild the
 * table's jigsaw from the cached photo uris, and watermark taps hand a tag string to the touch
 * table. The menu is a TextMenuLayout that is added to and removed from the given container.
 * Whether it is hidden is read from whether that layout has a parent.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.april.module.view.menu.TextMenuLayout;
import us.renbenix.resource.metro.PGMetroAPI;
import us.renbenix.resource.metro.model.PGMetroResItem;

/**
 * The metro tiles: a picked tile takes the last cell of the first layout of the table's ratio
 * for one photo more; the remove entry goes back to the photos alone. A picked watermark goes on
 * the table as a shape mark.
 */
public class MetroMenu implements JigsawMenu {
    private final Context context;
    private final ViewGroup container;
    private final JigsawEditTableView tableView;
    private final TextMenuLayout layout;

    public MetroMenu(Context context, ViewGroup container, JigsawEditTableView tableView) {
        this.context = context;
        this.container = container;
        this.tableView = tableView;
        layout = new TextMenuLayout(context);
        layout.setOnMetroClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tile comes from the tapped view's tag; a null tag takes the photos-only
                // branch in showMetro.
                showMetro((PGMetroResItem) v.getTag());
            }
        });
        layout.setOnWaterMarkClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped view's tag string is passed as it is to the touch table as a
                // watermark shape.
                tableView.getJigsawTouchTableView().addWatermarkShape((String) view.getTag());
            }
        });
        // At build time the layout's metro view is passed once to the layout's own click handler,
        // as a tap on it would be.
        layout.onClick(layout.findViewById(R.id.metro));
    }

    private void showMetro(PGMetroResItem metro) {
        List<Uri> uris = ImageCache.getInstance().getUris();
        JigsawTouchTableView table = tableView.getJigsawTouchTableView();
        JigsawData shown = table.getJigsawData();
        // Nothing happens without cached photos or a jigsaw already on the table, because the
        // ratio below is read from the shown data.
        if (uris == null || uris.isEmpty() || shown == null) {
            return;
        }
        // A tile's items are fetched once by its guid and kept on the tile, so later picks of the
        // same tile skip the lookup.
        if (metro != null && metro.items == null) {
            metro.items = PGMetroAPI.getInstance().getItems(metro.guid);
        }
        int width = table.getTableViewWidth();
        int height = table.getTableViewHeight();
        // The ratio type comes from the shown jigsaw's width and height, so the new layout keeps
        // the table's shape.
        LayoutDataMaker.LayoutType ratio = LayoutDataMaker.layoutTypeForRatio(shown.getWidth(), shown.getHeight());
        // With a tile the template needs one cell more than there are photos: three photos and a
        // tile ask for four cells, while three photos without a tile ask for three.
        List<JigsawData> templates = metro == null
                ? LayoutDataMaker.getInstance().getPhotoTemplates(uris, ratio, uris.size())
                : LayoutDataMaker.getInstance().getTemplates(uris,
                JigsawFactory.createMetroItemData(metro, width, height, null), ratio, uris.size() + 1);
        if (templates == null || templates.isEmpty()) {
            return;
        }
        JigsawData data = templates.get(0);
        // The photo matrices are fitted to the table's current pixel size, and the views are then
        // made at that same size.
        JigsawDataTools.fitPhotoMatrices(data, width, height, false);
        tableView.refreshJigsaw(data, JigsawItemViewMaker.create(context, width, height));
    }

    @Override
    public void show() {
        // The layout is only added when it is detached, since a view that already has a parent
        // can't be added again.
        if (layout.getParent() == null) {
            container.addView(layout);
        }
    }

    @Override
    public void hide() {
        container.removeView(layout);
    }

    @Override
    public boolean isHidden() {
        return layout.getParent() == null;
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_metro;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
