package us.renbenix.april.module.preview.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.common.log.Logger;

public class PreviewProducer {

    /**
     * Static, so the layout type is shared by every producer instance.
     */
    private static LayoutDataMaker.LayoutType layoutType = LayoutDataMaker.LayoutType.defaultTemplate();

    public static void setLayoutType(LayoutDataMaker.LayoutType style) {
        PreviewProducer.layoutType = style;
    }

    public static LayoutDataMaker.LayoutType getLayoutType() {
        return layoutType;
    }

    private PreviewState previewState;

    public List<JigsawData> getPreviewJigsawList() {
        // Returns a copy, so callers cannot change the stored items. Returns null before any state
        // exists.
        return previewState != null
                ? CollectionTools.cloneAll(previewState.getInItems()) : null;
    }

    public ProducedPreview buildResult() {
        return previewState != null
                ? new ProducedPreview(layoutType, previewState.getAllItems())
                : null;
    }

    /**
     * Produce a preview from the current photos.
     * If a preview state exists, its bord state is toggled first.
     * @return produced preview result
     */
    public ProducedPreview produceHistory() {
        // Both branches rebuild from photos. When a state exists, it is toggled first so setItems
        // applies the new state.
        if (previewState == null) {
            Logger.log("FreeProducer :produceHistory: previewState is null");
            return produceFromPhotos();
        }
        else {
            previewState.toggleBordState();
            return produceFromPhotos();
        }
    }

    public ProducedPreview produceFromPhotos() {
        List<Uri> uris = ImageCache.getInstance().getUris();
        if (CollectionTools.isEmpty(uris)) {
            // refreshPreview creates the state, so getAllItems is an empty list here, not null.
            refreshPreview(new ArrayList<JigsawData>());
            return new ProducedPreview(layoutType, previewState.getAllItems());
        }
        // Matrices are fitted before the mirror turn, and both happen before the state copies the
        // list.
        List<JigsawData> itemList = LayoutDataMaker.getInstance().getPhotoTemplates(uris, layoutType, uris.size());
        JigsawDataTools.fitAllMatrices(itemList);
        if (layoutType == LayoutDataMaker.LayoutType.TEMPLATE_RECOMMENDED) {
            JigsawDataTools.applySingleMirrorTurn(itemList);
        }
        refreshPreview(itemList);
        return new ProducedPreview(layoutType, previewState.getAllItems());
    }

    public ProducedPreview produceWithUris(List<Uri> uriList) {
        if (previewState == null) {
            Logger.log("FreeProducer :produceHistory: previewState is null");
            return produceFromPhotos();
        }
        // Without earlier items there is nothing to reassign, so this does a full rebuild instead.
        if (previewState.getInItems() == null) {
            Logger.log("FreeProducer :produceHistory: previewState list is null");
            return produceFromPhotos();
        }

        List<JigsawData> listInItems = previewState.getInItems();
        // Modifies the stored inItems in place. In BORD_IN that is also the list earlier handed to
        // setItems.
        JigsawFactory.assignUrisToAll(listInItems, uriList, true, false);

        // refit matrices after assigning uris
        JigsawDataTools.fitAllMatrices(listInItems);

        // The display list is left alone. allItems is re-derived from the reassigned items.
        updatePreviewState(listInItems);

        return new ProducedPreview(layoutType, previewState.getAllItems());
    }

    /**
     * Refresh the display list and the preview list; the bord state is kept.
     * @param items list of jigsaw data blocks
     */
    private void refreshPreview(List<JigsawData> items) {
        // Either call creates the state if missing, so this order does not depend on an existing
        // state.
        applyDisplayList(items);
        setPreviewList(items);
    }

    /**
     * Update the preview list only, keeping the display list.
     * @param items list of jigsaw data blocks
     */
    private void updatePreviewState(List<JigsawData> items) {
        setPreviewList(items);
    }

    /**
     * Set a preview list, and the bord state will be applied to it.
     * @param items list of jigsaw data blocks
     */
    public void setPreviewList(List<JigsawData> items) {
        if (previewState == null) {
            previewState = new PreviewState();
        }
        previewState.setItems(items);
    }

    public void applyDisplayList(List<JigsawData> items) {
        if (previewState == null) {
            previewState = new PreviewState();
        }
        // The display list gets its own copies, separate from the preview items.
        List<JigsawData> itemList = CollectionTools.cloneAll(items);
        previewState.setDisplayList(itemList);
    }

    public void replaceItem(int itemIndex, JigsawData data) {
        // Ignored until a state has been created.
        if (previewState != null) {
            previewState.replaceItem(itemIndex, data);
        }
    }

}
