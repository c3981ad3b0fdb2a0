/*
 * A watermark that adds only the path of its shape file to the inherited position, zoom and angle.
 */
package us.renbenix.april.module.jigsaw.data.item;

import java.util.Objects;

import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * A shape watermark; the path names its shape file.
 */
public class ShapeItemData extends JigsawData.WatermarkItemData {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public ShapeItemData clone() {
        return (ShapeItemData) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // super.equals checks the class first, so the cast holds; the paths compare by value and
        // stay out of hashCode, which keeps it consistent with equals.
        return super.equals(o) && Objects.equals(path, ((ShapeItemData) o).path);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
