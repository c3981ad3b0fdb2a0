/*
 * Collects a preview source's table data and screen geometry for a table-edit screen, and turns
 * edits made in a JigsawEditTableView back into JigsawData. The constructor takes a snapshot of
 * the source's data, rect, layout and item list, then derives the table size and a small content
 * rect. bindTableView fills an edit view with data scaled from the table size to the table rect.
 * updateData stores a baseline, and renderPreview rebuilds data from the view, draws a preview
 * bitmap and posts the result on AppBus. setContext must come before bindTableView or
 * renderPreview, since both hand the stored context on.
 */
package us.renbenix.april.module.edit.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import us.renbenix.april.appbase.event.AppBus;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.april.module.preview.PreviewDataSource;
import us.renbenix.april.module.preview.model.PreviewBitmapRenderer;
import us.renbenix.april.module.preview.model.PreviewState;
import us.renbenix.april.module.preview.sizing.PreviewSizes;
import us.renbenix.april.module.util.BitmapComposer;

public class TableEditHelper {

    private PreviewDataSource previewSource;
    private JigsawData sourceData;
    private LayoutDataMaker.LayoutType layoutType;
    private List<JigsawData> itemDataList;
    private View contentView;
    private Rect tableRect;
    private int tableWidth, tableHeight;
    private Rect contentRect;
    /**
     * Always 0 in this class; it is only added to the content rect's top.
     */
    private int offsetY;
    private int actionBarHeight;
    private int screenWidth;
    /**
     * The source's position, copied into every PreviewItem that renderPreview posts.
     */
    private int layerIndex;
    private Context context;
    /**
     * Baseline stored by updateData; renderPreview compares new data against it to set the
     * selected flag.
     */
    private JigsawData lastData;

    public TableEditHelper(PreviewDataSource source) {
        previewSource = source;
        layerIndex = source.getPosition();
        sourceData = previewSource.getJigsawData();
        layoutType = previewSource.getLayoutType();
        tableRect = previewSource.getTableRect();
        itemDataList = previewSource.getItemDataList();
        contentView = previewSource.getContentView();

        // Index 0 is the width and index 1 is the height of the table built from the source data.
        int[] tableSize = BitmapComposer.computeSize(sourceData);
        tableWidth = tableSize[0];
        tableHeight = tableSize[1];
        offsetY = 0;
        actionBarHeight = AppEnvironment.getInstance().getDimension(R.dimen.actionBarSize);
        screenWidth = AppEnvironment.getInstance().getScreenWidth();
        // Must run last, because computeContentRect reads tableWidth, tableHeight, offsetY,
        // actionBarHeight and screenWidth.
        contentRect = computeContentRect();
    }

    public int getTableWidth() {
        return tableWidth;
    }

    public int getTableHeight() {
        return tableHeight;
    }

    public Rect getTableRect() {
        return tableRect;
    }

    /**
     * Builds a new Rect on every call from the table size and the screen width.
     */
    public Rect getCenteredRect() {
        return computeCenteredRect();
    }

    public LayoutDataMaker.LayoutType getLayoutType() {
        return layoutType;
    }

    public List<JigsawData> getItemDataList() {
        return itemDataList;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void switchToView(View view) {
        contentView.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
    }

    public void updateData(JigsawEditTableView tableView) {
        // Reads the current view state at the table rect's size, passing the primary cache map
        // before the secondary one.
        lastData = JigsawDataTools.createJigsawData(tableView.getJigsawTouchTableView(), tableRect.width(), tableRect.height(),
                ImageCache.getInstance().getPrimaryMap(), ImageCache.getInstance().getSecondaryMap());
    }

    public void renderPreview(ImageView previewImageView, JigsawEditTableView tableView) {
        JigsawData data = JigsawDataTools.createJigsawData(tableView.getJigsawTouchTableView(), tableRect.width(), tableRect.height(),
                ImageCache.getInstance().getPrimaryMap(), ImageCache.getInstance().getSecondaryMap());
        // The inside-rate default below is set on the clone, so the data posted on the bus keeps
        // what the view produced.
        JigsawData cloneData = data.clone();
        int[] size = PreviewSizes.computePreviewSize(cloneData.getWidth(), cloneData.getHeight());
        if (!cloneData.hasInSideRate()) {
            // Used only when the data has no inside rate of its own; the fallback is 0.1 converted
            // by PreviewState.toHeightRatio.
            cloneData.setInSideRate(PreviewState.toHeightRatio(0.1f, cloneData));
        }
        PreviewBitmapRenderer renderer = new PreviewBitmapRenderer(context);
        Bitmap bitmap = renderer.renderBitmap(new ImageSize(size[0], size[1]), cloneData);
        previewImageView.setImageBitmap(bitmap);

        // True only when updateData has stored a baseline and the new data differs from it; with
        // no baseline, or with equal data, it is false.
        boolean selected = !(lastData == null || lastData.equals(data));
        PreviewState.PreviewItem item = new PreviewState.PreviewItem();
        item.selected = selected;
        item.position = layerIndex;
        item.jigsawData = data;
        // The bus is marked changed before observers are notified with the item.
        AppBus.getInstance().setChanged();
        AppBus.getInstance().notifyObservers(item);
    }

    public void bindTableView(JigsawEditTableView editTableView) {
        // Here the secondary map is passed before the primary one, the reverse of the order used
        // by createJigsawData above.
        JigsawData tableViewData = JigsawDataTools.cloneScaledData(sourceData, tableRect.width(),
                tableRect.height(), tableWidth, tableHeight,
                ImageCache.getInstance().getSecondaryMap(), ImageCache.getInstance().getPrimaryMap());
        editTableView.setJigsawData(tableViewData);
        editTableView.initItemViews(tableViewData, JigsawItemViewMaker.create(context, tableWidth, tableHeight));
    }

    public Bitmap getPreviewBitmap() {
        return previewSource.getPreviewBitmap();
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Keeps the table's aspect at a fixed height, centred horizontally on the screen and
     * vertically in the container below the action bar. For example, a 1000x1500 table with height
     * 150 gives width 100; with screen 1080, container 200 and action bar 112, left = 540-50 = 490
     * and top = 112+100-75 = 137. A tableHeight of 0 throws ArithmeticException.
     */
    private Rect computeContentRect() {
        int contentHeight = AppEnvironment.getInstance().getDimension(R.dimen.edit_table_small_content_height);
        int contentWidth = tableWidth * contentHeight / tableHeight;
        int containerHeight = AppEnvironment.getInstance().getDimension(R.dimen.edit_table_small_container_height);
        int contentLeft = screenWidth / 2;
        int contentTop = offsetY + actionBarHeight + containerHeight / 2;
        contentLeft = contentLeft - contentWidth / 2;
        contentTop = contentTop - contentHeight / 2;
        return new Rect(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);
    }

    private Rect computeCenteredRect() {
        int contentLeft = screenWidth / 2;
        // The tableHeight/2 added here is subtracted again below, so the top ends up equal to the
        // computed top margin.
        int contentTop = BitmapComposer.computeTopMargin(tableHeight) + tableHeight / 2;
        contentLeft = contentLeft - tableWidth / 2;
        contentTop = contentTop - tableHeight / 2;
        return new Rect(contentLeft, contentTop, contentLeft + tableWidth, contentTop + tableHeight);
    }
}
