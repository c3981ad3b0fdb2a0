/*
 * Opens the collage editor in a Robolectric BaseActivity and drives it as a user would: taps on
 * cells and menu buttons, touches on the watermark layer, back presses and the share action. It
 * then reads the resulting JigsawData and views. prepareEditor, idle, RED and BLUE are public so
 * that other editor tests set up the same way. openSplice builds the two-photo z3 layout through
 * SharingScreen, which keeps the share params in shared and counts retain calls. The view helpers
 * all search under the screen that openSplice or a test stored.
 */
package us.renbenix.april.module.edit.view;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import us.renbenix.april.install.AppInstaller;
import us.renbenix.april.appbase.BaseActivity;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.bitmap.PhotoSnapshot;
import us.renbenix.april.module.edit.EditSession;
import us.renbenix.april.module.edit.b.TextWatermark;
import us.renbenix.april.module.edit.view.widget.WaterMarkView;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterStickerItemData;
import us.renbenix.april.module.jigsaw.data.item.WatermarkTextItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.jigsaw.view.TableAlignLinesView;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.april.module.poster.PosterEditData;
import us.renbenix.april.module.rate.RateManager;
import us.renbenix.resource.lib.model.PGProductItem;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The edit screen as its starters open it, with a two-photo collage from the splice prepare
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {
    /**
     * Keys of the two cached photos; the collage cells report these Uris and the share test
     * samples their colours.
     */
    public static final Uri RED = Uri.parse("file:///red.jpg");
    public static final Uri BLUE = Uri.parse("file:///blue.jpg");
    private Application app;
    private BaseActivity activity;
    private EditView screen;
    /**
     * Filled only by SharingScreen.share, so it is null until a share runs.
     */
    private ScreenParams shared;

    /**
     * A splice screen whose share hand-off is kept here, so the editor's side is checked alone.
     */
    public class SharingScreen extends PosterAnimEditView {
        /**
         * Counts retain calls. leavingRunsTheExitOnce zeroes it after opening so that only calls
         * made while leaving are counted.
         */
        int holds;

        /**
         * Does not call super: as an inner class it only stores the params in the enclosing test's
         * field.
         */
        @Override
        public void share(ScreenParams params) {
            shared = params;
        }

        /**
         * Counts the call, then keeps the normal retain behaviour through super.
         */
        @Override
        public void retain() {
            holds++;
            super.retain();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prepareEditor(app);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * The app parts an editor reads, the layout templates loaded and two photos picked.
     */
    public static void prepareEditor(Application app) {
        // Initialises the app singletons with the Robolectric application and installs the bundled
        // databases before the layout templates are loaded.
        AppEnvironment.getInstance().init(app);
        RtlUtils.init(app);
        PGPosterAPI.getInstance().init(app);
        PgStoreSdkApi.getInstance().init(app);
        RateManager.getInstance().init(app);
        AppInstaller.getInstance().setContext(app);
        AppInstaller.getInstance().installDatabases();
        LayoutDataMaker.getInstance().loadFromDb();
        // The cache is emptied first so that only the two snapshots below, keyed by RED and BLUE,
        // are present, whatever earlier tests added.
        ImageCache.getInstance().clearQuietly();
        ImageCache.getInstance().addData(new PhotoSnapshot(RED, photo(Color.RED)));
        ImageCache.getInstance().addData(new PhotoSnapshot(BLUE, photo(Color.BLUE)));
    }

    private static Bitmap photo(int color) {
        // A 400 by 300 bitmap in one flat colour, so any pixel sampled from a cell showing it has
        // exactly that colour.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static void idle() {
        // Advances the main looper's clock by one second, running every task posted or due within
        // it. The tests call this after each action that posts work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Opens the splice editor as the prepare screen does, on the two-photo template "z3".
     */
    private void openSplice() {
        // Stays null if no template is named z3; with several, the last one wins.
        JigsawData data = null;
        for (JigsawData each : LayoutDataMaker.getInstance().getPhotoTemplates(Arrays.asList(RED, BLUE),
                LayoutDataMaker.LayoutType.TEMPLATE_1_1, 2)) {
            if ("z3".equals(each.getName())) {
                data = each;
            }
        }
        ScreenParams params = new ScreenParams();
        params.put("key_splice_prepare_to_edit", data);
        // A SharingScreen rather than a plain PosterAnimEditView, so that share and retain are
        // intercepted.
        screen = new SharingScreen();
        activity.getScreenHost().open(screen, params);
        idle();
    }

    private <T extends View> T view(int id) {
        return AppEnvironment.findView(screen.getView(), id);
    }

    /**
     * The touch table inside the editor's free_edit_table container; cell views and data are read
     * from it.
     */
    private JigsawTouchTableView table() {
        return ((us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView) view(R.id.free_edit_table)).getJigsawTouchTableView();
    }

    private View cell(int index) {
        return table().getJigsawItemViewList().get(index).getView();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0. The coordinates are in the receiving view's own frame
        // because the event goes straight to that view, and the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tapCell(int index) {
        View cell = cell(index);
        // A down and an up at the cell's centre, sent to the cell itself, act as a tap.
        touch(cell, MotionEvent.ACTION_DOWN, cell.getWidth() / 2f, cell.getHeight() / 2f);
        touch(cell, MotionEvent.ACTION_UP, cell.getWidth() / 2f, cell.getHeight() / 2f);
        idle();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private View menuOption(Object tag) {
        // Entries are matched by tag through equals, so a String, a boxed Float or an enum value
        // can be looked up.
        return ((ViewGroup) view(R.id.bottom_menu_layout)).findViewWithTag(tag);
    }

    private PhotoItemData photoItem(int index) {
        // Indexes 0 and 1 are the two photo cells; a sticker or other item added later sits after
        // them.
        return (PhotoItemData) table().getJigsawData().getJigsawItemDataList().get(index);
    }

    @Test
    public void opensFromTheSpliceAndPosterPreviewParams() {
        openSplice();
        // The z3 layout gives two cells holding RED then BLUE, and a positive width shows that the
        // table was laid out.
        assertEquals(2, table().getJigsawItemViewList().size());
        assertEquals(RED, photoItem(0).getUri());
        assertEquals(BLUE, photoItem(1).getUri());
        assertTrue(table().getWidth() > 0);

        // Poster resources are reset to the built-in set so that poster_001 can be found.
        PgStoreSdkApi.getInstance().clearCacheRes(PGPosterAPI.POSTER_TYPE);
        PGPosterAPI.getInstance().installInnerRes();
        PosterEditData poster = new PosterEditData();
        poster.productItem = new PGProductItem();
        poster.productItem.itemGuid = "poster_001";
        ScreenParams params = new ScreenParams();
        params.put("key_poster_preview_to_edit", poster);
        screen = new PosterEditView();
        activity.getScreenHost().open(screen, params);
        idle();
        // RED comes first among the poster's photo Uris, and there is at least one cell view per
        // photo.
        List<Uri> uris = us.renbenix.april.module.jigsaw.JigsawFactory.collectPhotoUris(table().getJigsawData());
        assertEquals(RED, uris.get(0));
        assertTrue(table().getJigsawItemViewList().size() >= uris.size());
    }

    @Test
    public void selectingAPhotoSwapsTheBarsAndLeavingOpensTheDefaultMenu() {
        openSplice();
        // Tapping a cell enters editing and swaps the normal bar for the focus menu.
        tapCell(0);
        assertTrue(table().isEditing());
        assertEquals(View.VISIBLE, view(R.id.focus_menu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.normal_menu).getVisibility());

        // Tapping the background leaves editing and restores the normal bar. It also opens the
        // sticker menu, which is selected by default.
        click(R.id.edit_bg_click);
        assertFalse(table().isEditing());
        assertEquals(View.VISIBLE, view(R.id.normal_menu).getVisibility());
        assertTrue(view(R.id.stick).isSelected());
        assertNotNull(((ViewGroup) view(R.id.bottom_menu_layout)).findViewById(R.id.recycler_view));
    }

    @Test
    public void photoMenusFilterTurnAndReplaceTheEditedPhoto() throws Exception {
        openSplice();
        tapCell(0);
        click(R.id.filter);
        // The mono option sets photo 0's filter and marks itself selected; all_filter then copies
        // the filter to photo 1.
        menuOption("mono").performClick();
        idle();
        assertEquals("mono", photoItem(0).getFilter());
        assertTrue(menuOption("mono").isSelected());
        click(R.id.all_filter);
        assertEquals("mono", photoItem(1).getFilter());

        click(R.id.mirror);
        assertTrue(photoItem(0).isMirror());

        // A green PNG is written and inserted into the gallery so that the replace grid has an
        // entry to offer; green is its Uri.
        File file = new File(app.getCacheDir(), "green.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            photo(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        us.renbenix.april.module.util.MediaStoreProvider.install();
        us.renbenix.april.module.gallery.GalleryManager.getInstance().init(app);
        us.renbenix.april.appbase.glide.GlideManager.getInstance().init(app);
        Uri green = us.renbenix.april.module.util.GalleryInserter.insert(app.getContentResolver(), file.getPath(), 1000L, null, 0, file);
        click(R.id.replace);
        View replace = view(R.id.edit_replace);
        assertEquals(View.VISIBLE, replace.getVisibility());
        RecyclerView grid = replace.findViewById(R.id.replace_grid);
        // Polls up to 300 times, one idle plus 10 ms each, for the grid to fill. The sleep lets
        // work off the main thread post its results, which the next idle then runs.
        for (int i = 0; i < 300 && grid.getChildCount() == 0; i++) {
            idle();
            Thread.sleep(10);
        }
        grid.getChildAt(0).performClick();
        // Waits the same way until photo 0 no longer shows RED.
        for (int i = 0; i < 300 && RED.equals(photoItem(0).getUri()); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(green, photoItem(0).getUri());

        // Back closes the replace panel and undoes the unconfirmed replacement, restoring RED
        // without leaving the activity.
        activity.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, replace.getVisibility());
        assertEquals(RED, photoItem(0).getUri());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tableMenusFrameBackgroundStickerAndText() {
        openSplice();
        click(R.id.frame);
        // The option tagged 1f sets the edge rate to 1, which shows as padding inside the cells.
        menuOption(1f).performClick();
        idle();
        assertEquals(1f, table().getJigsawData().getEdgeRate(), 0);
        assertTrue(cell(0).getPaddingLeft() > 0);

        click(R.id.background);
        ((ViewGroup) view(R.id.bottom_menu_layout)).findViewWithTag(
                us.renbenix.april.module.jigsaw.data.JigsawColor.bgTexture.texture2).performClick();
        assertEquals(R.drawable.bg_texture_2, table().getJigsawData().getBgTexture());

        click(R.id.stick);
        RecyclerView stickers = ((ViewGroup) view(R.id.bottom_menu_layout)).findViewById(R.id.recycler_view);
        // The first sticker is added after the two photos, at index 2.
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(table().getJigsawData().getJigsawItemDataList().get(2) instanceof PosterStickerItemData);

        // Two taps on text add two marks, the second offset from the first by 10 screen pixels
        // scaled to the table. For example, a 540-wide table on a 1080-wide screen expects 10 *
        // 540 / 1080 = 5, within 0.5.
        click(R.id.text);
        click(R.id.text);
        List<us.renbenix.april.module.edit.b.Watermark> marks = table().getWaterMarkView().getWaterMark().getMarks();
        assertEquals(2, marks.size());
        assertEquals(10f * table().getTableViewWidth() / AppEnvironment.getInstance().getScreenWidth(),
                marks.get(1).getTranslateX() - marks.get(0).getTranslateX(), 0.5f);
    }

    @Test
    public void aTextMarkIsMovedSnapsToTheCentreAndIsEditedWithTheKeyboard() {
        openSplice();
        click(R.id.text);
        WaterMarkView marks = table().getWaterMarkView();
        TextWatermark mark = (TextWatermark) marks.getWaterMark().getMarks().get(0);
        // A new text mark starts at the table's horizontal centre.
        float centerX = table().getTableViewWidth() / 2f;
        float x = mark.getTranslateX();
        float y = mark.getTranslateY();
        assertEquals(centerX, x, 1f);

        // Touches go to the WaterMarkView in its own coordinates, starting on the mark.
        touch(marks, MotionEvent.ACTION_DOWN, x, y);
        // A 40-pixel move carries the mark along by the same amount.
        touch(marks, MotionEvent.ACTION_MOVE, x + 40, y);
        assertEquals(centerX + 40, mark.getTranslateX(), 1f);
        // At 70 pixels the mark snaps to the centre of cell 1 instead of following the finger. An
        // alignment-lines view is added to the table while the snap shows.
        touch(marks, MotionEvent.ACTION_MOVE, x + 70, y);
        float cellCentre = cell(1).getLeft() + cell(1).getWidth() / 2f;
        assertEquals(cellCentre, mark.getTranslateX(), 1f);
        boolean guide = false;
        for (int i = 0; i < table().getChildCount(); i++) {
            guide |= table().getChildAt(i) instanceof TableAlignLinesView;
        }
        assertTrue(guide);
        // Lifting the finger keeps the snapped position and removes every alignment-lines view.
        touch(marks, MotionEvent.ACTION_UP, x + 70, y);
        assertEquals(cellCentre, mark.getTranslateX(), 1f);
        for (int i = 0; i < table().getChildCount(); i++) {
            assertFalse(table().getChildAt(i) instanceof TableAlignLinesView);
        }

        float at = mark.getTranslateX();
        // A tap on the mark where it now sits opens the keyboard panel.
        touch(marks, MotionEvent.ACTION_DOWN, at, y);
        touch(marks, MotionEvent.ACTION_UP, at, y);
        idle();
        View keyboard = view(R.id.keyboard_fck);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        EditText field = findEditText((ViewGroup) keyboard);
        // Text typed into the panel's field goes straight into the mark.
        field.setText("Hello");
        assertEquals("Hello", mark.getText());

        // Building JigsawData from the live table carries the typed text into the first watermark
        // text item.
        JigsawData snapshot = JigsawDataTools.createJigsawData(table(), table().getTableViewWidth(),
                table().getTableViewHeight(), ImageCache.getInstance().getPrimaryMap(), ImageCache.getInstance().getPrimaryMap());
        WatermarkTextItemData text = (WatermarkTextItemData) snapshot.getJigsawWaterMarkItemDataList().get(0);
        assertEquals("Hello", text.getText());
    }

    /**
     * Depth-first search for the first EditText under group; returns null when there is none.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup && findEditText((ViewGroup) child) != null) {
                return findEditText((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void backClosesLayersThenAsksAndOnlyConfirmLeaves() {
        openSplice();
        tapCell(0);
        // Each back closes one layer. The first keeps the cell in editing, the second ends
        // editing, and the third still raises no dialog.
        activity.onBackPressed();
        idle();
        assertTrue(table().isEditing());
        activity.onBackPressed();
        idle();
        assertFalse(table().isEditing());
        activity.onBackPressed();
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Once nothing is open, back asks with a dialog. Cancel keeps the activity running and
        // leaves the screen attached to its host.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.fl_cancel).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertNotNull(screen.getHost());

        // Only confirming the dialog finishes the activity.
        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.fl_confirm).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingRunsTheExitOnce() {
        openSplice();
        SharingScreen splice = (SharingScreen) screen;
        // Reset after opening so that calls made during open are not counted.
        splice.holds = 0;
        // Finishing the screen and draining the looper must reach retain exactly once.
        splice.finishSelf();
        idle();
        assertEquals(1, splice.holds);
    }

    @Test
    public void shareHandsTheSessionWithTheComposedPicture() {
        openSplice();
        tapCell(0);
        Toolbar toolbar = view(R.id.edit_toolbar);
        // Share is fired from the toolbar menu while a cell is being edited.
        toolbar.getMenu().performIdentifierAction(R.id.edit_share, 0);

        // Sharing first ends editing, then hands over an EditSession that refers to this very
        // table and its container.
        assertFalse(table().isEditing());
        EditSession session = (EditSession) shared.get("key_edit_to_share");
        assertSame(table(), session.getTableView());
        assertSame(view(R.id.free_edit_table), session.getTableContainer());
        // The shared picture is as wide as the table. The pixel at each cell's centre on the
        // middle row has that cell's photo colour.
        Bitmap picture = session.getShareBitmap();
        assertEquals(table().getTableViewWidth(), picture.getWidth());
        assertEquals(Color.RED, picture.getPixel(cell(0).getLeft() + cell(0).getWidth() / 2, picture.getHeight() / 2));
        assertEquals(Color.BLUE, picture.getPixel(cell(1).getLeft() + cell(1).getWidth() / 2, picture.getHeight() / 2));
        assertNotNull(session.getEditCoreApi());
        // The poster key is left out of the shared params.
        assertNull(shared.get("key_poster_to_edit"));
    }
}
