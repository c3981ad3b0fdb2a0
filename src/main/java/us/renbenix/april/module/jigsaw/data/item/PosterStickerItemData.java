/*
 * Adds no fields to PosterIconItemData; the clone override only narrows its return type.
 */
package us.renbenix.april.module.jigsaw.data.item;

/**
 * A sticker placed from the sticker menu.
 */
public class PosterStickerItemData extends PosterIconItemData {

    @Override
    public PosterStickerItemData clone() {
        return (PosterStickerItemData) super.clone();
    }
}
