/*
 * Robolectric tests, using native graphics, of JigsawFactory. They turn bundled metro, poster and
 * puzzle resources and layout-database templates into JigsawData, then show, render or fill that
 * data. setUp seeds the ImageCache singleton with a single red bitmap under RED. Rendering and URI
 * assignment therefore see a known photo, and the producer tests build their previews from it.
 * installedMetro is public and static so KeyboardsTest can reuse the same template.
 */
package us.renbenix.april.module.jigsaw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renbenix.april.install.AppInstaller;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.bitmap.PhotoSnapshot;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.MetroItemData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.TextItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.jigsaw.view.JigsawMetroView;
import us.renbenix.april.module.jigsaw.view.JigsawTextView;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.april.module.preview.model.PreviewBitmapRenderer;
import us.renbenix.april.module.preview.model.PreviewProducer;
import us.renbenix.april.module.preview.model.ProducedPreview;
import us.renbenix.april.module.puzzletogether.PuzzleResourcePath;
import us.renbenix.resource.metro.PGMetroAPI;
import us.renbenix.resource.metro.model.PGMetroResItem;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.poster.model.PGPosterResItem;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawFactoryTest {
    /**
     * setUp stores a 40×30 red bitmap in ImageCache under this URI.
     */
    private static final Uri RED = Uri.parse("file:///red.jpg");
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(context);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The cache is cleared before the snapshot is added, so it holds exactly one photo. The
        // count of 5 previews and the red-pixel checks depend on that.
        ImageCache.getInstance().clearQuietly();
        ImageCache.getInstance().addData(new PhotoSnapshot(RED, bitmap));
    }

    /**
     * Keeps only the TextItemData entries, in list order. Returns an empty list when there are
     * none.
     */
    private static List<TextItemData> texts(JigsawData data) {
        List<TextItemData> texts = new ArrayList<>();
        for (JigsawData.JigsawItemData item : data.getJigsawItemDataList()) {
            if (item instanceof TextItemData) {
                texts.add((TextItemData) item);
            }
        }
        return texts;
    }

    /**
     * A metro template of the bundled package, with its items, as the metro menu reads it.
     */
    public static PGMetroResItem installedMetro(Context context, int index) {
        PGMetroAPI.getInstance().init(context);
        PgStoreSdkApi.getInstance().init(context);
        // Cached metro resources are cleared before the bundled ones are installed, so get(index)
        // reads a fresh install.
        PgStoreSdkApi.getInstance().clearCacheRes(PGMetroAPI.METRO_TYPE);
        PGMetroAPI.getInstance().installInnerRes();
        PGMetroResItem metro = PGMetroAPI.getInstance().getAllResItem().get(index);
        // The items are looked up by the template's guid and stored on the returned template.
        metro.items = PGMetroAPI.getInstance().getItems(metro.guid);
        return metro;
    }

    @Test
    public void aMetroItemBecomesATileWithItsEditableText() {
        // The tile covers the whole 1×1 canvas of a resizable layout, which is shown at 200×200 px
        // below.
        MetroItemData metro = JigsawFactory.createMetroItemData(installedMetro(context, 0), 1, 1, null);
        metro.setRectF(new RectF(0, 0, 1, 1));
        JigsawData data = new JigsawData();
        data.setWidth(1);
        data.setHeight(1);
        data.setLayoutType(JigsawData.JigsawLayoutType.resizable);
        data.setJigsawItemDataList(new ArrayList<JigsawData.JigsawItemData>(Arrays.asList(metro)));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JigsawTouchTableView table = new JigsawTouchTableView(activity);
        activity.setContentView(table);
        table.updateJigsawData(data, JigsawItemViewMaker.create(activity, 200, 200));
        shadowOf(Looper.getMainLooper()).idle();

        JigsawMetroView tile = (JigsawMetroView) table.getJigsawItemViewList().get(0);
        assertTrue(tile.hasEditText());
        // Child 1 of the tile's relative layout is the text view, and it holds the template text
        // "April".
        View textView = tile.getRelativeLayout().getChildAt(1);
        assertEquals("April", ((JigsawTextView) textView).getText().toString());
        // At a 200 px tile, the text view's width without poster_text_padding is 160.
        assertEquals(160, textView.getWidth() - context.getResources().getDimensionPixelSize(us.renbenix.april.module.R.dimen.poster_text_padding));
        Bitmap shown = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        table.draw(new android.graphics.Canvas(shown));
        // Draws the whole table into a bitmap and expects the pixel at (2, 198) to be 0xFF336699.
        assertEquals(0xFF336699, shown.getPixel(2, 198));
    }

    @Test
    public void anInstalledPosterBecomesJigsawDataThatShows() {
        PGPosterAPI.getInstance().init(context);
        PgStoreSdkApi.getInstance().init(context);
        PGPosterAPI.getInstance().installInnerRes();
        PGPosterResItem poster = PGPosterAPI.getInstance().getResItem("poster_001");

        JigsawData data = JigsawFactory.createPosterJigsaw(poster.datas.get(0), poster);
        PhotoItemData photo = JigsawFactory.findPhotoItem(data);
        // The mask path must name an existing file. The path doubles as the failure message.
        assertTrue(photo.getMaskPath(), new File(photo.getMaskPath()).isFile());
        JigsawFactory.assignUris(data, Arrays.asList(RED), false, true, 1);
        // Renders the filled poster at 120×160, and only the width is checked.
        Bitmap bitmap = new PreviewBitmapRenderer(context).renderBitmap(new ImageSize(120, 160), data);
        assertEquals(120, bitmap.getWidth());
    }

    @Test
    public void photosBesideATextItemTakeThePickedPhotosInTurn() {
        Uri blue = Uri.parse("file:///blue.jpg");
        JigsawData data = new JigsawData();
        data.setJigsawItemDataList(new ArrayList<JigsawData.JigsawItemData>(Arrays.asList(
                new PhotoItemData(), new TextItemData(), new PhotoItemData())));

        // Two photo items sit on either side of a text item. They take RED and blue in order, and
        // the text item takes none.
        JigsawFactory.assignUris(data, Arrays.asList(RED, blue), false, true, 2);

        assertEquals(RED, ((PhotoItemData) data.getJigsawItemDataList().get(0)).getUri());
        assertEquals(blue, ((PhotoItemData) data.getJigsawItemDataList().get(2)).getUri());
    }

    @Test
    public void aPuzzleTemplateBecomesJigsawDataWithItsPlace() {
        PuzzleResourcePath.getInstance().load();
        // Uses the first loaded puzzle template with 300 for all four size arguments, "Paris" and
        // 0.
        JigsawData data = JigsawFactory.createPuzzleJigsaw(PuzzleResourcePath.getInstance().getTemplates().get(0),
                300, 300, 300, 300, "Paris", 0);

        assertTrue(JigsawFactory.countPhotoItems(data) > 0);
        boolean placed = false;
        for (TextItemData text : texts(data)) {
            // The |= makes the test pass if any one text item holds "Paris".
            placed |= "Paris".equals(text.getContent());
        }
        assertTrue(placed);
    }

    /** The layout menu's producer of 1:1 templates, over the installed layout database. */
    private PreviewProducer producer() throws Exception {
        // The databases must be installed before LayoutDataMaker loads from them. The layout type
        // is set statically, so it holds for every PreviewProducer made afterwards.
        AppInstaller.getInstance().setContext(context);
        AppInstaller.getInstance().installDatabases();
        LayoutDataMaker.getInstance().loadFromDb();
        PreviewProducer.setLayoutType(LayoutDataMaker.LayoutType.TEMPLATE_1_1);
        return new PreviewProducer();
    }

    @Test
    public void templatePreviewsAreMadeFromTheChosenPhotos() throws Exception {
        // With only RED in the cache, the 1:1 producer yields 5 previews. The first one's photo
        // item holds RED, and its rendered centre pixel is pure red.
        ProducedPreview preview = producer().produceFromPhotos();

        assertEquals(5, preview.getCount());
        JigsawData first = preview.getJigsawAt(0);
        assertEquals(RED, JigsawFactory.findPhotoItem(first).getUri());
        Bitmap bitmap = new PreviewBitmapRenderer(context).renderBitmap(new ImageSize(100, 100), first);
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }

    @Test
    public void aTemplatePutInWhileBordersGoAllRoundGetsTheirEdge() throws Exception {
        PreviewProducer producer = producer();
        producer.produceFromPhotos();
        // Both produce steps run before the item is replaced.
        producer.produceHistory();

        // Slot 0 is replaced with the second 1:1 template built for [RED] with a count of 1. The
        // built result must report an edge rate for that slot.
        producer.replaceItem(0, LayoutDataMaker.getInstance().getPhotoTemplates(Arrays.asList(RED),
                LayoutDataMaker.LayoutType.TEMPLATE_1_1, 1).get(1));

        assertTrue(producer.buildResult().getJigsawAt(0).hasEdgeRate());
    }
}
