/*
 * A photo cell with no fields of its own; clone only narrows the return type of the inherited
 * copy.
 */
package us.renbenix.april.module.jigsaw.data.item;

/**
 * A photo cell of a poster, shown through the poster's mask.
 */
public class PosterPhotoItemData extends PhotoItemData {

    @Override
    public PosterPhotoItemData clone() {
        return (PosterPhotoItemData) super.clone();
    }
}
