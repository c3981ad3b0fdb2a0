package us.renbenix.april.module.preview.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;

public class PreviewState {

    public static enum BordState {
        BORD_IN, BORD_ALL
    }

    public static class PreviewItem {
        public boolean selected;
        public int position;
        public JigsawData jigsawData;
    }

    private BordState bordState = BordState.BORD_IN;
    private List<JigsawData> inItems;
    private List<JigsawData> allItems;
    private List<JigsawData> displayList;

    public void toggleBordState() {
        if (bordState == BordState.BORD_ALL) {
            bordState = BordState.BORD_IN;
        }
        else {
            bordState = BordState.BORD_ALL;
        }
    }

    public void setDisplayList(List<JigsawData> items) {
        // In BORD_IN the caller's list is kept as is, not copied. In BORD_ALL a copy with defaults
        // filled in is kept.
        displayList = (bordState == BordState.BORD_ALL)
                ? applyBordState(items, BordState.BORD_ALL)
                : items;
    }

    /**
     * Only the upper bound is checked. allItems is assumed to be as long as inItems, which
     * setItems gives for non-empty input.
     */
    public void replaceItem(int index, JigsawData data) {
        if (index < CollectionTools.sizeOf(inItems)) {
            inItems.set(index, data);
            JigsawData cloneData = applyBordState(Collections.singletonList(data), bordState).get(0);
            // The replacement gets the current state's rates, and the BORD_IN default of 0.1 where
            // no inside rate is set yet. The rates are set on a clone, so the data placed in
            // inItems is left as passed.
            applyDefaultInSideRate(cloneData);
            allItems.set(index, cloneData);
        }
    }

    public static void applyDefaultInSideRate(JigsawData data) {
        if (!data.hasInSideRate()) {
            data.setInSideRate(toHeightRatio(0.1F, data));
        }
    }

    public void setItems(List<JigsawData> items) {
        // In BORD_IN, inItems is the caller's own list. allItems is always a fresh copy with the
        // current state applied.
        inItems = (bordState == BordState.BORD_ALL)
                ? applyBordState(items, BordState.BORD_ALL)
                : items;

        allItems = applyBordState(items, bordState);
    }

    public List<JigsawData> getInItems() {
        return inItems;
    }

    public List<JigsawData> getAllItems() {
        return allItems;
    }

    /**
     * Apply bord state to a copy of a list of jigsaw data blocks.
     * Inside and edge rates that are not set yet are filled in
     * according to the state.
     *
     * @param items contains jigsaw data blocks
     * @param bordState state to apply
     * @return copied items after bord state being applied, or an empty list
     */
    public List<JigsawData> applyBordState(List<JigsawData> items, BordState bordState) {
        int itemCount = CollectionTools.sizeOf(items);
        // Null or empty input gives a new empty list, never null.
        if (itemCount <= 0) {
            return new ArrayList<JigsawData>();
        }

        List<JigsawData> result = CollectionTools.cloneAll(items);

        for (int i = 0; i < itemCount; ++i) {
            JigsawData data = result.get(i);
            // Rates are only filled when unset, so values from an earlier state survive a toggle.
            // Single-item blocks get no inside rate. BORD_IN never sets an edge rate.
            if (bordState == BordState.BORD_IN && getItemCount(data) > 1) {
                if (!data.hasInSideRate()) {
                    data.setInSideRate(toHeightRatio(0.1F, data));
                }
            }
            else if (bordState == BordState.BORD_ALL) {
                if (!data.hasInSideRate() && getItemCount(data) > 1) {
                    data.setInSideRate(toHeightRatio(0.25F, data));
                }
                if (!data.hasEdgeRate()) {
                    data.setEdgeRate(toWidthRatio(0.5F, data));
                }
            }
        }

        return result;
    }

    /**
     * Divides by edge size / 50. If getEdgeSize returns 100, the unit is 2.0, and 0.5 becomes
     * 0.25.
     */
    public static float toWidthRatio(float unitWidth, JigsawData jigsaw) {
        return unitWidth/getUnitWidth(jigsaw);
    }

    public static float toHeightRatio(float unitHeight, JigsawData jigsaw) {
        return unitHeight/getUnitHeight(jigsaw);
    }

    private static float getUnitWidth(JigsawData jigsaw) {
        // Dimensions are passed as thousandths, truncated: 0.5625 becomes 562.
        int widthInTh = (int) (jigsaw.getWidth()*1000);
        int heightInTh = (int)  (jigsaw.getHeight()*1000);
        return JigsawItemViewMaker.computeEdgeSize(widthInTh, heightInTh)/50.0f;
    }

    private static float getUnitHeight(JigsawData jigsaw) {
        int widthInTh = (int) (jigsaw.getWidth()*1000);
        int heightInTh = (int)  (jigsaw.getHeight()*1000);
        return JigsawItemViewMaker.computeInsideSize(widthInTh, heightInTh)/50.0f;
    }

    private static int getItemCount(JigsawData data) {
        return data == null
                ? 0 : CollectionTools.sizeOf(data.getJigsawItemDataList());
    }

}
