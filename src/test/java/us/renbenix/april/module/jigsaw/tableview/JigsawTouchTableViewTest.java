/*
 * Robolectric tests with native graphics check how a JigsawFreeTableView lays out a two-photo 1:1
 * template, how it reacts to touch gestures, and how JigsawDataTools snapshots its state. setUp
 * loads the templates and fills ImageCache with a red and a blue 400 by 300 photo. Each test then
 * calls show with a template name, which builds a fresh activity and a 300 px table. Gestures go
 * through dispatchTouchEvent in table coordinates. Results are read from the cell views, from the
 * table's JigsawData, from snapshots made by createJigsawData, and from pixels of the table drawn
 * into a bitmap.
 */
package us.renbenix.april.module.jigsaw.tableview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import us.renbenix.april.install.AppInstaller;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.bitmap.PhotoSnapshot;
import us.renbenix.april.module.edit.tools.align.AlignController;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.JigsawFactoryTest;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.view.JigsawMetroView;
import us.renbenix.april.module.jigsaw.view.JigsawPosterFrameImageView;
import us.renbenix.april.module.layout.data.LayoutDataMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes draw() rasterise real pixels, which the colour checks through pixel()
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawTouchTableViewTest {
    private static final Uri RED = Uri.parse("file:///red.jpg");
    private static final Uri BLUE = Uri.parse("file:///blue.jpg");
    private JigsawTouchTableView table;
    /**
     * Screen position of the table, filled after layout in show and used by touch to build its
     * events.
     */
    private int[] origin = new int[2];

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(context);
        AppInstaller.getInstance().setContext(context);
        AppInstaller.getInstance().installDatabases();
        LayoutDataMaker.getInstance().loadFromDb();
        // Cleared first because ImageCache is a singleton shared by every test in the process.
        ImageCache.getInstance().clearQuietly();
        ImageCache.getInstance().addData(new PhotoSnapshot(RED, photo(Color.RED)));
        ImageCache.getInstance().addData(new PhotoSnapshot(BLUE, photo(Color.BLUE)));
    }

    private static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Shows the two-photo 1:1 template of this name on a 300 px table, as its photos fit.
     */
    private void show(String name) {
        JigsawData data = null;
        // Scans every template and keeps the last one with the given name; if none matches, data
        // stays null.
        for (JigsawData each : LayoutDataMaker.getInstance().getPhotoTemplates(Arrays.asList(RED, BLUE),
                LayoutDataMaker.LayoutType.TEMPLATE_1_1, 2)) {
            if (name.equals(each.getName())) {
                data = each;
            }
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A free table is created, but the field's type is JigsawTouchTableView, so the tests use
        // only that class's API.
        table = new JigsawFreeTableView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(table, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Photo matrices are fitted for the same 300 by 300 px that the item view maker receives,
        // so the photos fill their cells.
        JigsawDataTools.fitPhotoMatrices(data, 300, 300, false);
        table.updateJigsawData(data, JigsawItemViewMaker.create(activity, 300, 300));
        // Runs the posted layout so the cells have positions before origin is read.
        shadowOf(Looper.getMainLooper()).idle();
        table.getLocationOnScreen(origin);
    }

    private View cell(int index) {
        return table.getJigsawItemViewList().get(index).getView();
    }

    private void touch(int action, float x, float y) {
        // The event is built at screen coordinates and then shifted back by origin, so its raw
        // position is on screen while getX and getY are table-local; the down time is 0 for every
        // event.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, origin[0] + x, origin[1] + y, 0);
        event.offsetLocation(-origin[0], -origin[1]);
        // The event enters through dispatchTouchEvent, so it passes the table's own intercept and
        // handling as a real touch would.
        table.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Presses at (fromX, fromY), moves horizontally through each x while y stays fixed, lifts at
     * the last x, then drains the looper; xs must not be empty, or indexing at xs.length - 1
     * throws.
     */
    private void drag(float fromX, float fromY, float... xs) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (float x : xs) {
            touch(MotionEvent.ACTION_MOVE, x, fromY);
        }
        touch(MotionEvent.ACTION_UP, xs[xs.length - 1], fromY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int pixel(int x, int y) {
        // Draws the whole table into a fresh 300 px bitmap on every call, so each read reflects
        // the current layout.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        table.draw(new android.graphics.Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void aTemplateShowsOneCellPerPhoto() {
        show("z3");

        // Template z3 splits the table into two halves: cell 1 starts at 150 px and is 150 by 300,
        // the red photo shows on the left and the blue one on the right.
        assertEquals(2, table.getJigsawItemViewList().size());
        assertTrue(cell(0) instanceof JigsawPosterFrameImageView);
        assertEquals(150, cell(1).getLeft());
        assertEquals(150, cell(1).getWidth());
        assertEquals(300, cell(1).getHeight());
        assertEquals(Color.RED, pixel(75, 150));
        assertEquals(Color.BLUE, pixel(225, 150));
    }

    @Test
    public void theSnapshotClosesAOnePixelGapBesideTheFirstCell() {
        show("z3");
        JigsawData data = table.getJigsawData();
        // Item 0 takes the right half, from 0.5 to 1, while item 1 ends at 149/300, which leaves a
        // one-pixel gap from 149 to 150 px.
        data.getJigsawItemDataList().get(0).getRectF().set(0.5f, 0, 1, 1);
        data.getJigsawItemDataList().get(1).getRectF().set(0, 0, 149 / 300f, 1);
        table.updateJigsawData(data, JigsawItemViewMaker.create(table.getContext(), 300, 300));
        shadowOf(Looper.getMainLooper()).idle();

        Map<Uri, Bitmap> photos = ImageCache.getInstance().getPrimaryMap();
        JigsawData snapshot = JigsawDataTools.createJigsawData(table, 300, 300, photos, photos);
        // The snapshot widens item 1 to end at 0.5, closing that gap.
        assertEquals(0.5f, snapshot.getJigsawItemDataList().get(1).getRectF().right, 0.0001f);
    }

    @Test
    public void draggingTheSharedBorderResizesBothCellsAndTheSnapshotKeepsIt() {
        show("z3");

        // Pressing on the shared border at x 150 and moving through 160 to 180 drags the border 30
        // px to the right.
        drag(150, 150, 160, 180);

        // Cell 0 grows from 150 to 180 px and cell 1 shrinks to 120 px starting at 180; 180 of 300
        // is the 0.6 the snapshot stores for both edges.
        assertEquals(180, cell(0).getWidth());
        assertEquals(180, cell(1).getLeft());
        assertEquals(120, cell(1).getWidth());
        assertEquals(Color.BLUE, pixel(185, 150));
        Map<Uri, Bitmap> photos = ImageCache.getInstance().getPrimaryMap();
        JigsawData snapshot = JigsawDataTools.createJigsawData(table, 300, 300, photos, photos);
        assertEquals(0.6f, snapshot.getJigsawItemDataList().get(0).getRectF().right, 0.004f);
        assertEquals(0.6f, snapshot.getJigsawItemDataList().get(1).getRectF().left, 0.004f);

        // Scaling the snapshot from 300 to 600 px doubles the photo matrix scale, while the
        // fractional rect edge stays at 0.6.
        JigsawData large = JigsawDataTools.cloneScaledData(snapshot, 300, 300, 600, 600, photos, photos);
        float[] small = new float[9];
        float[] big = new float[9];
        ((PhotoItemData) snapshot.getJigsawItemDataList().get(1)).getMatrix().getValues(small);
        ((PhotoItemData) large.getJigsawItemDataList().get(1)).getMatrix().getValues(big);
        assertEquals(2 * small[Matrix.MSCALE_X], big[Matrix.MSCALE_X], 0.01f);
        assertEquals(0.6f, large.getJigsawItemDataList().get(1).getRectF().left, 0.004f);
    }

    @Test
    public void aFreeCellEdgeMovesAlone() {
        show("z5");
        // Width of cell 1 before the drag, kept to show that the drag leaves it unchanged.
        int otherWidth = cell(1).getWidth();

        // In template z5, a press at x 180 moved through 188 to 195 must leave cell 0 at 180 px
        // wide and cell 1 as it was, so the other cell takes no part.
        drag(180, 90, 188, 195);

        assertEquals(180, cell(0).getWidth());
        assertEquals(otherWidth, cell(1).getWidth());
    }

    @Test
    public void aLongPressDragSwapsTwoCells() {
        show("z3");

        // Holding the press for a second lets the long-press delay pass; the moves then drag cell
        // 0 from the red half to the centre of the blue cell.
        touch(MotionEvent.ACTION_DOWN, 75, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 225, 150);
        touch(MotionEvent.ACTION_UP, 225, 150);
        shadowOf(Looper.getMainLooper()).idle();

        List<JigsawData.JigsawItemData> items = table.getJigsawData().getJigsawItemDataList();
        // The photos swap while the slots stay put: the blue photo is now item 0, its rect still
        // starts at 0, and the drawn halves swap colours.
        assertEquals(BLUE, ((PhotoItemData) items.get(0)).getUri());
        assertEquals(0f, items.get(0).getRectF().left, 0);
        assertEquals(RED, ((PhotoItemData) items.get(1)).getUri());
        assertEquals(Color.BLUE, pixel(75, 150));
        assertEquals(Color.RED, pixel(225, 150));
    }

    private void longPressCutShort(View cell) {
        // Centre of the cell in table coordinates, where the press is made.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the long press has begun, ACTION_CANCEL is what a parent sends when it takes over
        // the gesture; the second wait lets work posted after the cancel finish.
        touch(MotionEvent.ACTION_CANCEL, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aLongPressCutShortByTheParentPutsTheCellBack() {
        show("z3");
        longPressCutShort(cell(0));
        // The cell must be fully opaque again and drawn in place, still red in the left half.
        assertEquals(1f, cell(0).getAlpha(), 0);
        assertEquals(Color.RED, pixel(75, 150));

        Context context = table.getContext();
        // A one-photo template built from the first installed metro item at 300 px; the table's
        // content is replaced, and cell 1 is then a JigsawMetroView that must recover the same
        // way.
        JigsawData metro = LayoutDataMaker.getInstance().getTemplates(Arrays.asList(RED),
                JigsawFactory.createMetroItemData(JigsawFactoryTest.installedMetro(context, 0), 300, 300, null),
                LayoutDataMaker.LayoutType.TEMPLATE_1_1, 2).get(0);
        table.updateJigsawData(metro, JigsawItemViewMaker.create(context, 300, 300));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cell(1) instanceof JigsawMetroView);
        longPressCutShort(cell(1));
        assertEquals(1f, cell(1).getAlpha(), 0);
    }

    @Test
    public void aDraggedCellSnapsToTheEdgeOfAnother() {
        show("z5");
        // The align controller is attached to the table and to its current cell views, which is
        // what lets a dragged cell snap against the others.
        AlignController align = new AlignController(table.getContext());
        align.setTableView(table);
        align.setFrameItems(table.getJigsawItemViewList());

        // Presses at (250, 250) and moves left through 240 and 150 to 147, keeping y at 250.
        drag(250, 250, 240, 150, 147);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cell(1).getLayoutParams();
        // After release the snapped position is stored as a left margin of 15 and the translation
        // is reset to 0, so the drag leaves no offset behind.
        assertEquals(15, params.leftMargin);
        assertEquals(0f, cell(1).getTranslationX(), 0);
    }
}
