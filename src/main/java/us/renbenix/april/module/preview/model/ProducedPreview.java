/*
 * Wraps the jigsaw list produced for one layout type and picks a starting jigsaw from it, either
 * by name or by the photo count in ImageCache. Both lookups give -1 for any layout type other than
 * TEMPLATE_RECOMMENDED.
 */
package us.renbenix.april.module.preview.model;

import android.text.TextUtils;

import java.util.List;

import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.layout.data.LayoutDataMaker;

public class ProducedPreview {

    private LayoutDataMaker.LayoutType layoutType;
    private List<JigsawData> jigsawList;

    public ProducedPreview(LayoutDataMaker.LayoutType layoutType, List<JigsawData> jigsawList) {
        this.layoutType = layoutType;
        this.jigsawList = jigsawList;
    }

    public boolean isEmpty() {
        return CollectionTools.isEmpty(jigsawList);
    }

    public LayoutDataMaker.LayoutType getLayoutType() {
        return layoutType;
    }

    public int getCount() {
        return CollectionTools.sizeOf(jigsawList);
    }

    /**
     * The index must lie in 0..getCount()-1, since no range check is made here.
     */
    public JigsawData getJigsawAt(int index) {
        return jigsawList.get(index);
    }

    /**
     * Returns the first jigsaw whose item count covers the current number of cached photos.
     * Example: with 3 URIs and jigsaws holding 2, 3 and 4 items, the result is 1; if none is large
     * enough, the result is -1.
     */
    public int findRecommendedIndex() {
        if (layoutType == LayoutDataMaker.LayoutType.TEMPLATE_RECOMMENDED) {
            int count = CollectionTools.sizeOf(jigsawList);
            if (count > 0) {
                int uriCount = CollectionTools.sizeOf(ImageCache.getInstance().getUris());
                for (int i = 0; i < count; i++) {
                    if (CollectionTools.sizeOf(jigsawList.get(i).getJigsawItemDataList()) >= uriCount) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * A null or empty name, or one that no jigsaw matches, falls back to findRecommendedIndex;
     * otherwise the first jigsaw with an equal name wins.
     */
    public int findIndexByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return findRecommendedIndex();
        }
        else if (layoutType == LayoutDataMaker.LayoutType.TEMPLATE_RECOMMENDED) {
            int count = CollectionTools.sizeOf(jigsawList);
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (name.equals(jigsawList.get(i).getName())) {
                        return i;
                    }
                }
            }
            return findRecommendedIndex();
        }
        return -1;
    }

}
