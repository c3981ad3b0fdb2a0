/*
 * A photo cell for one row of a splice, adding the row's height-to-width factor.
 */
package us.renbenix.april.module.jigsaw.data.item;

/**
 * A row of a splice (long image); the item height is the row's height over its width.
 */
public class SplicePhotoItemData extends PhotoItemData {
    /**
     * With a factor of 0.75, a row 1000 units wide is 750 high; the field stays 0 until set.
     */
    private float itemHeight;

    public float getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    public SplicePhotoItemData clone() {
        return (SplicePhotoItemData) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Compared with Float.compare after the inherited photo fields, and left out of hashCode.
        return super.equals(o) && Float.compare(itemHeight, ((SplicePhotoItemData) o).itemHeight) == 0;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
