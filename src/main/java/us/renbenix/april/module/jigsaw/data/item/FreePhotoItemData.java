/*
 * Adds a shape name to a photo cell; the photo, matrix and flips come from PhotoItemData.
 */
package us.renbenix.april.module.jigsaw.data.item;

import java.util.Objects;

/**
 * A photo cell of a free layout, cut to the named shape.
 */
public class FreePhotoItemData extends PhotoItemData {
    private String shapeName;

    public String getShapeName() {
        return shapeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    /**
     * The inherited clone already copies the matrix and rect; the shape name is a String and needs
     * no copy.
     */
    @Override
    public FreePhotoItemData clone() {
        return (FreePhotoItemData) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // The cast holds because super.equals has already required the same class.
        return super.equals(o) && Objects.equals(shapeName, ((FreePhotoItemData) o).shapeName);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
