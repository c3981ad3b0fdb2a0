package us.renbenix.april.module.edit.b;

import us.renbenix.april.module.jigsaw.data.item.ShapeItemData;

/**
 * A watermark made from a shape file.
 */
public class ShapeWatermark extends Watermark {
    private final String path;
    private final ShapeItemData itemData;

    public ShapeWatermark(String path, ShapeItemData itemData) {
        this.type = "SHAPE";
        this.path = path;
        this.itemData = itemData;
    }

    public String getPath() {
        return path;
    }

    public ShapeItemData getItemData() {
        return itemData;
    }
}
