/*
 * Holds an icon path with its own transform inside a cell: scale, rotation and translation on top
 * of the inherited rect and border flags. Every added field is a primitive or a String, so the
 * inherited clone already yields an independent copy.
 */
package us.renbenix.april.module.jigsaw.data.item;

import java.util.Objects;

import us.renbenix.april.module.jigsaw.data.JigsawData;

/**
 * A movable icon: the icon path, and its scale, rotation (degrees) and translation (fractions of
 * the cell) inside its cell.
 */
public class PosterIconItemData extends JigsawData.JigsawItemData {
    private String icon;
    /**
     * Defaults to 1; translation and rotation default to 0, leaving the icon untransformed.
     */
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private float rotation;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public PosterIconItemData clone() {
        return (PosterIconItemData) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        PosterIconItemData that = (PosterIconItemData) o;
        // Float.compare makes NaN equal to NaN and 0.0 unequal to -0.0; hashCode keeps the base id
        // and rect, which equal icons always share.
        return Float.compare(scale, that.scale) == 0 && Float.compare(translateX, that.translateX) == 0
                && Float.compare(translateY, that.translateY) == 0 && Float.compare(rotation, that.rotation) == 0
                && Objects.equals(icon, that.icon);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
