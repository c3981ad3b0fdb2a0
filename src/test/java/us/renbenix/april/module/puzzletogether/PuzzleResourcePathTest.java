/*
 * Loads the bundled puzzle templates from the app's assets and checks their structure and path
 * resolution. After load(), getTemplates() lists them. resolve() joins a template's base path with
 * an item's relative path to form an asset URI. toAssetPath() turns a thumbnail name into an asset
 * URI that the asset manager can open once the prefix is removed.
 */
package us.renbenix.april.module.puzzletogether;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.puzzletogether.template.PuzzleTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PuzzleResourcePathTest {

    @Test
    public void bundledTemplatesLoadWithPagesItemsAndFiles() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // AppEnvironment must be initialised before this load runs.
        PuzzleResourcePath.getInstance().load();
        List<PuzzleTemplate> templates = PuzzleResourcePath.getInstance().getTemplates();

        assertEquals(2, templates.size());
        PuzzleTemplate template = templates.get(0);
        assertEquals("puzzle/p1", template.getBasePath());
        PuzzleTemplate.PuzzlePage page = template.getPages()[0];
        assertEquals("fixed", page.getLayoutType());
        PuzzleTemplate.PuzzleItem icon = page.getItems()[1];
        String iconUri = PuzzleResourcePath.resolve(template.getBasePath(), icon.getIconPath());
        assertEquals("file:///android_asset/puzzle/p1/pin.png", iconUri);
        // An item with no mask path resolves to null instead of a URI.
        assertNull(PuzzleResourcePath.resolve(template.getBasePath(), page.getItems()[0].getMaskPath()));
        for (PuzzleTemplate each : templates) {
            String thumbnail = PuzzleResourcePath.toAssetPath(each.getThumbnail());
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                    .open(thumbnail.substring("file:///android_asset/".length()))) {
                // Reading the first byte proves that each thumbnail asset exists and starts with
                // the expected value.
                assertEquals(0x89, in.read());
            }
        }
    }
}
