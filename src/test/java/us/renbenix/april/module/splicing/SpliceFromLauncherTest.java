/*
 * Drives the app from its launcher through UserRun. It seeds the media store with coloured photos,
 * opens the Splice entry, and works the prepare screen (gap dragging, row delete, replace picker)
 * and the editor's bottom menus (captions, styles, ratios). Touches go through the root view as
 * MotionEvents. Waits either idle the main looper or poll with Servers.idleUntil. Results are read
 * from the edit table's JigsawData, the ImageCache and the row cells' bitmaps, compared by coarse
 * hue.
 */
package us.renbenix.april.module.splicing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.Servers;
import us.renbenix.april.AprilApplication;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.edit.b.TextWatermark;
import us.renbenix.april.module.edit.b.Watermark;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.WatermarkTextItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.view.ImageItemView;
import us.renbenix.april.module.jigsaw.view.JigsawSplicePrepareFrameImageView;
import us.renbenix.april.module.util.UserRun;
import us.renbenix.april.module.view.RecommendMenuLayout;
import us.renbenix.april.module.view.SpliceTextMenuLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Splice module from the launcher: the prepare screen's replace, and the editor's captions,
 * styles and ratios.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AprilApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpliceFromLauncherTest {
    /**
     * Holds the launched app and seeded photos across a test; tearDown ends it.
     */
    private final UserRun run = new UserRun();

    @After
    public void tearDown() throws InterruptedException {
        run.end();
    }

    /** The Splice module, with photos of these colours in the media store, the last one newest. */
    private Activity splice(int... colors) throws Exception {
        for (int i = 0; i < colors.length; i++) {
            // Photo i gets sizes 40+10i and 60−10i, so photo0 is 40 by 60, photo1 50 by 50 and
            // photo2 60 by 40: each one differs in shape.
            run.photo("photo" + i, colors[i], 40 + 10 * i, 60 - 10 * i);
        }
        return run.tapEntry(run.launch(new Intent(Intent.ACTION_MAIN)), "Splice");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Which of red, green and blue a colour has, so that JPEG noise does not count. */
    private static int hue(int color) {
        // One bit per channel above 127, red 4, green 2, blue 1: RED gives 4, BLUE 1, CYAN 3 and
        // MAGENTA 5.
        return (Color.red(color) > 127 ? 4 : 0) | (Color.green(color) > 127 ? 2 : 0) | (Color.blue(color) > 127 ? 1 : 0);
    }

    private static View cell(View prepare, int row) {
        ViewGroup rows = prepare.findViewById(R.id.splice_prepare_container);
        // The image view inside the row's frame, which holds the row's photo.
        return ((JigsawSplicePrepareFrameImageView) rows.getChildAt(row)).getJigsawImageView();
    }

    private static void tap(View view) {
        // Idles first, so the view has its laid-out size before the centre is computed.
        idle();
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, 0);
    }

    /** Touches the view at (x, y) and, for a dy, moves the finger dy down in ten steps before lifting it. */
    private static void drag(View view, float x, float y, float dy) {
        int[] at = new int[2];
        // Events go to the root view, so the point is offset by the view's place in the window.
        view.getLocationInWindow(at);
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (dy == 0 && action == MotionEvent.ACTION_MOVE) {
                continue;
            }
            // Step 0 is DOWN at y, steps 1 to 10 move to y+dy·i/10, and step 11 lifts at y+dy. For
            // dy 30 the moves run 3, 6 … 30 px down; with dy 0 only DOWN and UP are sent, which
            // makes a tap.
            MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y + dy * Math.min(i, 10) / 10, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Scrolls the row into sight, selects it, opens the replace picker and waits for its photos. */
    private static RecyclerView openReplace(View prepare, int row, int photos) throws Exception {
        idle();
        ViewGroup rows = prepare.findViewById(R.id.splice_prepare_container);
        // The row is scrolled to the top of the view, so the tap lands on it.
        prepare.findViewById(R.id.splice_prepare_scrollview).scrollTo(0, rows.getChildAt(row).getTop());
        tap(cell(prepare, row));
        prepare.findViewById(R.id.replace).performClick();
        idle();
        RecyclerView grid = prepare.findViewById(R.id.replace_grid);
        // Waits for at least the expected count and a bound holder for the last item, since pick
        // clicks items counted from the end.
        Servers.idleUntil(() -> grid.getAdapter().getItemCount() >= photos
                && grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1) != null);
        return grid;
    }

    /** Taps the picker's photo at this place from the end and waits until the row shows it. */
    private static void pick(View prepare, RecyclerView grid, int row, int fromEnd) throws Exception {
        View shown = cell(prepare, row);
        // fromEnd 0 is the last item and 1 the one before it.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1 - fromEnd).itemView.performClick();
        // A row showing a new photo gets a new cell view, so an identity change means the pick was
        // applied.
        Servers.idleUntil(() -> cell(prepare, row) != shown);
    }

    private static JigsawData table(View editor) {
        return ((JigsawEditTableView) editor.findViewById(R.id.free_edit_table)).getJigsawTouchTableView().getJigsawData();
    }

    /** Taps the editor's button and returns the menu it opened. */
    private static <T extends View> T menu(View editor, int button, Class<T> type) {
        editor.findViewById(button).performClick();
        idle();
        ViewGroup menus = editor.findViewById(R.id.bottom_menu_layout);
        for (int i = 0; i < menus.getChildCount(); i++) {
            if (type.isInstance(menus.getChildAt(i))) {
                return type.cast(menus.getChildAt(i));
            }
        }
        // Fails with the class name when the button opened no menu of that type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void aDraggedGapResizesBothRowsAndTheirPhotosFillThem() throws Exception {
        View prepare = UserRun.splicePrepare(splice(Color.RED, Color.BLUE), 2);
        ViewGroup rows = prepare.findViewById(R.id.splice_prepare_container);
        idle();
        int first = rows.getChildAt(0).getHeight();
        int second = rows.getChildAt(1).getHeight();
        int[] widths = {cell(prepare, 0).getWidth(), cell(prepare, 1).getWidth()};
        // Presses 5 px above the first row's bottom, on the gap, and drags 30 px down. The first
        // row should grow by 30 and the second shrink by 30, within 3 px.
        drag(rows.getChildAt(0), rows.getWidth() / 2f, first - 5, 30);
        assertEquals(first + 30, rows.getChildAt(0).getHeight(), 3);
        assertEquals(second - 30, rows.getChildAt(1).getHeight(), 3);
        for (int row = 0; row < 2; row++) {
            View cell = cell(prepare, row);
            // The cell's own bitmap gives the row's colour through its top-left pixel.
            int color = hue(((ImageItemView) cell).getBitmap().getPixel(0, 0));
            assertEquals(0, cell.getLeft());
            assertEquals(widths[row], cell.getWidth());
            assertEquals(rows.getChildAt(row).getHeight(), cell.getHeight());
            Bitmap shot = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(shot));
            int w = shot.getWidth();
            int h = shot.getHeight();
            // Samples 2 px inside each edge at mid-side; each must match the row's hue, so the
            // photo fills the resized cell with no bare edge.
            for (int[] at : new int[][]{{w / 2, 2}, {w / 2, h - 3}, {2, h / 2}, {w - 3, h / 2}}) {
                assertEquals(row + " at " + at[0] + "," + at[1], color, hue(shot.getPixel(at[0], at[1])));
            }
        }
    }

    /** A gap dragged, then the row it shrank deleted: the editor gets the rows left as they show. */
    @Test
    public void aResizedRowDeletedLeavesTheEditorTheRowsAsTheyShow() throws Exception {
        Activity splice = splice(Color.RED, Color.GREEN, Color.BLUE);
        View prepare = UserRun.splicePrepare(splice, 3);
        ViewGroup rows = prepare.findViewById(R.id.splice_prepare_container);
        idle();
        // The same 30 px drag, which grows row 0 and shrinks row 1.
        drag(rows.getChildAt(0), rows.getWidth() / 2f, rows.getChildAt(0).getHeight() - 5, 30);
        float width = cell(prepare, 0).getWidth();
        float first = rows.getChildAt(0).getHeight();
        float last = rows.getChildAt(2).getHeight();
        // Deletes the middle row, the one the drag shrank.
        rows.getChildAt(1).findViewById(R.id.splice_prepare_delete_item).performClick();
        idle();
        prepare.findViewById(R.id.splice_prepare_next).performClick();
        Servers.idleUntil(() -> UserRun.top(splice).findViewById(R.id.free_edit_table) != null);
        JigsawData data = table(UserRun.top(splice));
        // The editor's height/width equals the kept rows' heights over the cell width: rows 330
        // and 300 high at width 300 give 2.1.
        assertEquals((first + last) / width, data.getHeight() / data.getWidth(), 0.01f);
        for (JigsawData.JigsawItemData item : data.getJigsawItemDataList()) {
            // Each item reaches the right edge, 1 in normalised width.
            assertEquals(1f, item.getRectF().right, 0.001f);
        }
    }

    @Test
    public void aPickDoneAtOnceAfterACancelledOneAppliesItsOwnPhoto() throws Exception {
        Activity splice = splice(Color.MAGENTA, Color.CYAN, Color.RED, Color.BLUE, Color.GREEN);
        View prepare = UserRun.splicePrepare(splice, 3);
        // With three rows and five photos, the picker for row 2 is expected to list three.
        RecyclerView grid = openReplace(prepare, 2, 3);
        // The first pick is shown and then cancelled with back after a pause.
        pick(prepare, grid, 2, 0);
        Thread.sleep(300);
        idle();
        splice.onBackPressed();
        idle();

        prepare.findViewById(R.id.replace).performClick();
        idle();
        // Picks the second-from-last photo and confirms, right after the cancelled pick.
        pick(prepare, grid, 2, 1);
        prepare.findViewById(R.id.replace_confirm).performClick();
        idle();
        Bitmap applied = ImageCache.getInstance().getDiskBitmap(ImageCache.getInstance().getUris().get(2));
        // Both the cached photo for row 2 and the cell show cyan, the confirmed pick, not the
        // cancelled one.
        assertEquals(hue(Color.CYAN), hue(applied.getPixel(0, 0)));
        assertEquals(hue(Color.CYAN), hue(((ImageItemView) cell(prepare, 2)).getBitmap().getPixel(0, 0)));
    }

    @Test
    public void theReplacePickerShowsThePhotosNotInOtherRowsEachTimeItOpens() throws Exception {
        Activity splice = splice(Color.CYAN, Color.RED, Color.BLUE, Color.GREEN);
        View prepare = UserRun.splicePrepare(splice, 3);
        // Copies the URIs before any replace, since the cache's list changes.
        List<Uri> rows = new ArrayList<>(ImageCache.getInstance().getUris());
        for (int row = 0; row < 2; row++) {
            RecyclerView grid = openReplace(prepare, row, 2);
            // Four photos and three rows: each row's picker lists the two photos not in the other
            // rows, with both thumbnails loaded.
            Servers.idleUntil(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2
                    && ((ImageView) grid.getChildAt(0).findViewById(R.id.gallery_icon)).getDrawable() != null
                    && ((ImageView) grid.getChildAt(1).findViewById(R.id.gallery_icon)).getDrawable() != null);
            if (row == 0) {
                // The first row's picker is cancelled; the second row's is picked and confirmed.
                splice.onBackPressed();
                idle();
            } else {
                pick(prepare, grid, row, 0);
                prepare.findViewById(R.id.replace_confirm).performClick();
                idle();
            }
        }
        assertEquals(rows.get(0), ImageCache.getInstance().getUris().get(0));
        // Row 0 keeps its photo, and row 1 now holds a photo that was in no row before.
        assertFalse(rows.contains(ImageCache.getInstance().getUris().get(1)));
    }

    @Test
    public void theCaptionMenuShowsItsPicturesAndACaptionTakesItsFont() throws Exception {
        View editor = UserRun.spliceEditor(splice(Color.RED, Color.BLUE), 2);
        // This menu class lives in view.menu, unlike the SpliceTextMenuLayout imported from view.
        RecyclerView band = menu(editor, R.id.splice_text, us.renbenix.april.module.view.menu.SpliceTextMenuLayout.class)
                .findViewById(R.id.recycler_view);
        // Waits for three items, with pictures on the second and third.
        Servers.idleUntil(() -> band.getChildCount() == 3 && ((ImageView) band.getChildAt(1)).getDrawable() != null
                && ((ImageView) band.getChildAt(2)).getDrawable() != null);
        band.getChildAt(1).performClick();
        idle();
        List<JigsawData.WatermarkItemData> marks = table(editor).getJigsawWaterMarkItemDataList();
        // Two caption marks in the data, each with a font GUID, and two drawn marks showing the
        // same texts.
        assertEquals(2, marks.size());
        List<Watermark> shown = ((JigsawEditTableView) editor.findViewById(R.id.free_edit_table))
                .getJigsawTouchTableView().getWaterMarkView().getWaterMark().getMarks();
        assertEquals(2, shown.size());
        for (int i = 0; i < marks.size(); i++) {
            assertNotNull(((WatermarkTextItemData) marks.get(i)).getFontGuid());
            assertEquals(((WatermarkTextItemData) marks.get(i)).getText(), ((TextWatermark) shown.get(i)).getText());
        }
    }

    /** A second style's text takes the place of the first's; the user's own text stays. */
    @Test
    public void aPickedStyleGoesOntoTheSpliceInThePlaceOfThePreviousOne() throws Exception {
        View editor = UserRun.spliceEditor(splice(Color.RED, Color.BLUE), 2);
        // Tapping text adds the user's own mark, read here as the first drawn mark.
        editor.findViewById(R.id.text).performClick();
        idle();
        String own = ((TextWatermark) ((JigsawEditTableView) editor.findViewById(R.id.free_edit_table))
                .getJigsawTouchTableView().getWaterMarkView().getWaterMark().getMarks().get(0)).getText();
        RecyclerView styles = menu(editor, R.id.recommend, RecommendMenuLayout.class).findViewById(R.id.recycler_view);
        // Waits until position 4 is bound, so both clicks below have a view.
        Servers.idleUntil(() -> styles.findViewHolderForAdapterPosition(4) != null);
        JigsawData before = table(editor);
        for (int position : new int[]{2, 4}) {
            styles.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
        }
        // Applying a style replaces the table's JigsawData object.
        assertNotSame(before, table(editor));
        List<String> texts = new ArrayList<>();
        for (JigsawData.WatermarkItemData mark : table(editor).getJigsawWaterMarkItemDataList()) {
            texts.add(((WatermarkTextItemData) mark).getText());
        }
        // Only the own text and the latest style's text remain; position 4 is expected to be
        // recommends[3].
        assertEquals(Arrays.asList(own, SpliceDataManager.getInstance().getRecommends()[3].getText().getText()), texts);
    }

    @Test
    public void theLayoutButtonPicksARatioThatResizesTheSplice() throws Exception {
        View editor = UserRun.spliceEditor(splice(Color.RED, Color.BLUE), 2);
        // The ratio choices are the children of R.id.root in this menu.
        ViewGroup ratios = menu(editor, R.id.layout, SpliceTextMenuLayout.class).findViewById(R.id.root);
        ratios.getChildAt(3).performClick();
        idle();
        JigsawData data = table(editor);
        // The fourth ratio makes the splice twice as high as wide, with each of the two rows
        // taking half the height.
        assertEquals(2f, data.getHeight() / data.getWidth(), 0.01f);
        for (JigsawData.JigsawItemData item : data.getJigsawItemDataList()) {
            assertEquals(0.5f, item.getRectF().height(), 0.01f);
        }
    }
}
