/*
 * Robolectric test of JigsawData copying and equality. It builds a small collage with a photo, a
 * sticker and a watermark text. It then copies the collage with CollectionTools.cloneAll and with
 * clone, and checks three things. The copies equal the original by value, keep each item's
 * subclass, and share no mutable part, so editing a copy changes equality without touching the
 * original.
 */
package us.renbenix.april.module.jigsaw.data;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterStickerItemData;
import us.renbenix.april.module.jigsaw.data.item.WatermarkTextItemData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JigsawDataTest {

    /**
     * The canvas is 1 × 0.75. The photo fills the left half with an identity matrix, a sticker
     * follows it, and the watermark list holds a single "hi" text.
     */
    private static JigsawData collage() {
        JigsawData data = new JigsawData();
        data.setWidth(1f);
        data.setHeight(0.75f);
        PhotoItemData photo = new PhotoItemData();
        photo.setRectF(new RectF(0, 0, 0.5f, 1));
        photo.setUri(Uri.parse("file:///a.jpg"));
        photo.setMatrix(new Matrix());
        PosterStickerItemData sticker = new PosterStickerItemData();
        sticker.setIcon("file:///android_asset/sticker/t-1/t-1-1.png");
        data.setJigsawItemDataList(new java.util.ArrayList<>(Arrays.asList(photo, sticker)));
        WatermarkTextItemData text = new WatermarkTextItemData();
        text.setText("hi");
        data.getJigsawWaterMarkItemDataList().add(text);
        return data;
    }

    @Test
    public void snapshotsAreDeepCopiesComparedByValue() {
        JigsawData data = collage();
        List<JigsawData> copies = CollectionTools.cloneAll(Arrays.asList(data));
        JigsawData copy = copies.get(0);

        // A fresh copy equals the original, and the sticker is still a PosterStickerItemData.
        assertEquals(data, copy);
        assertTrue(copy.getJigsawItemDataList().get(1) instanceof PosterStickerItemData);

        ((PhotoItemData) copy.getJigsawItemDataList().get(0)).getMatrix().postTranslate(5, 0);
        // Translating the copy's matrix breaks equality, and the original matrix stays identity.
        // The matrix is therefore copied rather than shared, and it takes part in equals.
        assertNotEquals(data, copy);
        assertTrue(((PhotoItemData) data.getJigsawItemDataList().get(0)).getMatrix().isIdentity());

        JigsawData other = data.clone();
        other.getJigsawItemDataList().get(0).getRectF().right = 0.6f;
        // Widening the clone's rect from 0.5 to 0.6 must also break equality.
        assertNotEquals(data, other);
        ((WatermarkTextItemData) data.clone().getJigsawWaterMarkItemDataList().get(0)).setText("changed");
        // Watermark items are copied too, so changing the clone's text leaves "hi" in the
        // original.
        assertEquals("hi", ((WatermarkTextItemData) data.getJigsawWaterMarkItemDataList().get(0)).getText());
    }
}
