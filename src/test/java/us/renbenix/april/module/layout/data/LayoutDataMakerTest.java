/*
 * Robolectric tests check that LayoutDataMaker, loaded from the databases the installer writes,
 * returns layout templates grouped by photo count and aspect ratio and filled with the given
 * photos. Each test loads the templates itself through loadTemplates and then queries the
 * singleton maker.
 */
package us.renbenix.april.module.layout.data;

import android.content.Context;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import us.renbenix.april.install.AppInstaller;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayoutDataMakerTest {
    /**
     * Four photo URIs; the tests take the first one, the first three or all four to set the photo
     * count.
     */
    private static final List<Uri> PHOTOS = Arrays.asList(Uri.parse("file:///a.jpg"), Uri.parse("file:///b.jpg"),
            Uri.parse("file:///c.jpg"), Uri.parse("file:///d.jpg"));

    /**
     * The environment and installer are set up and the databases installed before loadFromDb reads
     * templates from them; every test calls this first.
     */
    private static void loadTemplates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(context);
        AppInstaller.getInstance().setContext(context);
        AppInstaller.getInstance().installDatabases();
        LayoutDataMaker.getInstance().loadFromDb();
    }

    @Test
    public void templatesForPhotoCountAndRatioComeFilledWithThePhotos() throws Exception {
        loadTemplates();
        LayoutDataMaker maker = LayoutDataMaker.getInstance();

        // Three photos in a 4:3 ratio yield three templates.
        List<JigsawData> three = maker.getPhotoTemplates(PHOTOS.subList(0, 3), LayoutDataMaker.LayoutType.TEMPLATE_4_3, 3);
        assertEquals(3, three.size());
        JigsawData template = three.get(1);
        // Height is stored relative to the width, 3/4 = 0.75, and layoutTypeForRatio maps that
        // width and height back to TEMPLATE_4_3.
        assertEquals(0.75f, template.getHeight(), 0);
        assertEquals(LayoutDataMaker.LayoutType.TEMPLATE_4_3,
                LayoutDataMaker.layoutTypeForRatio(template.getWidth(), template.getHeight()));
        // Photos go to items in list order, so item 1 holds the second photo; it covers the right
        // half and touches the top and right borders but not the left.
        PhotoItemData right = (PhotoItemData) template.getJigsawItemDataList().get(1);
        assertEquals(PHOTOS.get(1), right.getUri());
        assertEquals(0.5f, right.getRectF().left, 0.001);
        assertEquals(1f, right.getRectF().right, 0);
        assertTrue(right.isRightBorder() && right.isTopBorder() && !right.isLeftBorder());

        List<JigsawData> single = maker.getPhotoTemplates(PHOTOS.subList(0, 1), LayoutDataMaker.LayoutType.TEMPLATE_9_16, 1);
        // One photo in 9:16 gives five templates; in the fifth, the photo sits in item 1, not item
        // 0.
        assertEquals(5, single.size());
        assertEquals(PHOTOS.get(0), ((PhotoItemData) single.get(4).getJigsawItemDataList().get(1)).getUri());

        // Recommended templates come in a fixed order that starts with z2, z1 and z25.
        List<JigsawData> recommended = maker.cloneTemplates(0, LayoutDataMaker.LayoutType.TEMPLATE_RECOMMENDED);
        assertEquals("z2", recommended.get(0).getName());
        assertEquals("z1", recommended.get(1).getName());
        assertEquals("z25", recommended.get(2).getName());
    }

    @Test
    public void theLargestGroupIsStoredUnderItsOwnPhotoCount() throws Exception {
        loadTemplates();
        // Four photos, the largest count here, are still found under count 4: three templates,
        // each with four items.
        List<JigsawData> four = LayoutDataMaker.getInstance().getPhotoTemplates(PHOTOS, LayoutDataMaker.LayoutType.TEMPLATE_1_1, 4);
        assertNotNull(four);
        assertEquals(3, four.size());
        assertEquals(4, four.get(0).getJigsawItemDataList().size());
    }

    @Test
    public void anUnknownTemplateIdWithNoTemplatesForItsCountGivesNone() throws Exception {
        loadTemplates();
        // Id -1 matches no template, and these arguments leave nothing to fall back on, so null
        // comes back.
        assertNull(LayoutDataMaker.getInstance().getTemplateById(PHOTOS, -1,
                LayoutDataMaker.LayoutType.TEMPLATE_1_1, 1, 1, 20));
    }
}
