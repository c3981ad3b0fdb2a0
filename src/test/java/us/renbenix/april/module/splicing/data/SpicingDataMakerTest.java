/*
 * Checks the sizes SpicingDataMaker.makeSplicingDataList gives each photo when given two photo
 * uris and a shared width and height of 540. A tall 1080×1440 photo and a wide 800×400 one are
 * written as blank PNGs to a temporary folder. The test then reads each resulting SplicingData's
 * vertical and horizontal preview and splicing sizes.
 */
package us.renbenix.april.module.splicing.data;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpicingDataMakerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String photo(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getPath();
    }

    @Test
    public void photosGetSharedWidthAndSharedHeightSizes() throws Exception {
        List<SplicingData> list = SpicingDataMaker.makeSplicingDataList(
                new String[]{photo("a.png", 1080, 1440), photo("b.png", 800, 400)}, 540, 540);

        // With width 540, the tall photo's preview height scales as 1440 × 540 / 1080 = 720. Laid
        // side by side at height 540, its preview width is 1080 × 540 / 1440 = 405.
        SplicingData tall = list.get(0);
        assertEquals(1080, tall.getPhotoWidth());
        assertEquals(540, tall.getPreWidth());
        assertEquals(720, tall.getPreHeight());
        assertEquals(720, tall.getSplicingWidth());
        assertEquals(960, tall.getSplicingHeight());
        assertEquals(405, tall.getHorizontalPreWidth());
        assertEquals(540, tall.getHorizontalPreHeight());
        assertEquals(540, tall.getHorizontalSplicingWidth());
        assertEquals(720, tall.getHorizontalSplicingHeight());

        // The wide photo keeps its aspect ratio: 400 × 720 / 800 = 360 high at width 720, and 800
        // × 720 / 400 = 1440 wide at height 720.
        SplicingData wide = list.get(1);
        assertEquals(360, wide.getSplicingHeight());
        assertEquals(1440, wide.getHorizontalSplicingWidth());
        assertEquals(720, wide.getHorizontalSplicingHeight());
    }
}
