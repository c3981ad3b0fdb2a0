/*
 * Drives the layout editor, opened from the launcher with two picked photos, through the UserRun
 * helper. It covers the bottom menus, back handling, photo replace, sticker dragging with centre
 * snapping, watermarks, the weather tile and the shared picture. Each test calls openEditor, then
 * acts by clicking views found under UserRun.top and by sending touch events in table coordinates
 * to the jigsaw touch table. After each step it idles the main looper so posted UI work runs.
 * Pictures are checked by counting pixels near a colour, and tearDown ends the run and stops the
 * weather server if one was started.
 */
package us.renbenix.april.module.edit;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.Servers;
import localserver.WeatherServer;
import us.renbenix.april.AprilApplication;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.core.LocationProvider;
import us.renbenix.april.module.edit.b.ShapeWatermark;
import us.renbenix.april.module.edit.b.Watermark;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.jigsaw.view.JigsawItemView;
import us.renbenix.april.module.jigsaw.view.TableAlignLinesView;
import us.renbenix.april.module.share.ShareRecordManager;
import us.renbenix.april.module.util.UserRun;
import us.renbenix.resource.metro.model.PGMetroResItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The layout editor from the launcher, with two photos picked: its menus, back, replace,
 * stickers, watermarks, the weather tile and the share picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AprilApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutEditorTest {
    /**
     * Holds the picked photos and the opened activities; end() in tearDown closes them.
     */
    private final UserRun run = new UserRun();
    private Activity module;
    private WeatherServer server;

    @After
    public void tearDown() throws InterruptedException {
        run.end();
        if (server != null) {
            Servers.stop(server);
        }
    }

    /**
     * Picks a red and a green photo, each 40 by 30, then opens the editor with 2 photos. A test
     * may pick more photos before calling this.
     */
    private void openEditor() throws Exception {
        run.photo("red", Color.RED, 40, 30);
        run.photo("green", Color.GREEN, 40, 30);
        module = run.layoutEditor(2);
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by one second of simulated time, running everything
        // posted or delayed within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private <T extends View> T view(int id) {
        return UserRun.top(module).findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    private ViewGroup menus() {
        return view(R.id.bottom_menu_layout);
    }

    private JigsawTouchTableView table() {
        return ((JigsawEditTableView) view(R.id.free_edit_table)).getJigsawTouchTableView();
    }

    private View cell(int index) {
        return table().getJigsawItemViewList().get(index).getView();
    }

    /** A finger on the table, at table coordinates. */
    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0. The event goes straight to the table, so
        // x and y are in the table's coordinates.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        table().dispatchTouchEvent(event);
        event.recycle();
    }

    private void tapCell(int index) {
        View cell = cell(index);
        // Down and up land at the cell's centre. For example, a cell 40 wide with left 10 is
        // tapped at x 30.
        touch(MotionEvent.ACTION_DOWN, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        idle();
    }

    private static boolean leaveAsked() {
        // The leave prompt is taken to be the latest dialog, and it counts only while it is
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Shares the edit; returns the share screen's picture. */
    private Bitmap share() throws Exception {
        ((Toolbar) view(R.id.edit_toolbar)).getMenu().performIdentifierAction(R.id.edit_share, 0);
        // Waits for both the share record and the share screen's photo view, because the picture
        // is read from that view.
        Servers.idleUntil(() -> ShareRecordManager.getInstance().getRecord() != null && view(R.id.share_photo) != null);
        return ((BitmapDrawable) ((ImageView) view(R.id.share_photo)).getDrawable()).getBitmap();
    }

    private static Bitmap saved() {
        return BitmapFactory.decodeFile(ShareRecordManager.getInstance().getRecord().path);
    }

    /**
     * Counts pixels whose red, green and blue channels each lie within the tolerance of the
     * colour; alpha is ignored. For example, with tolerance 40 a pixel of (220, 230, 250) counts
     * as white.
     */
    private static int count(Bitmap bitmap, int color, int tolerance) {
        int found = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(color)) <= tolerance
                        && Math.abs(Color.green(pixel) - Color.green(color)) <= tolerance
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) <= tolerance) {
                    found++;
                }
            }
        }
        return found;
    }

    @Test
    public void backClosesTheOpenMenuBeforeAskingToLeave() throws Exception {
        openEditor();
        // Opening one menu adds one child. The first back removes it without a dialog, and only
        // the second back asks to leave.
        tap(R.id.frame);
        assertEquals(1, menus().getChildCount());

        module.onBackPressed();
        idle();
        assertEquals(0, menus().getChildCount());
        assertFalse(leaveAsked());
        module.onBackPressed();
        assertTrue(leaveAsked());
    }

    @Test
    public void theBottomMenuShowsOneMenuAtATime() throws Exception {
        openEditor();
        // Frame appears twice, and the count staying at 1 shows that a reopened menu replaces the
        // current one instead of stacking.
        for (int button : new int[]{R.id.layout, R.id.frame, R.id.stick, R.id.background, R.id.frame}) {
            tap(button);
            assertEquals(1, menus().getChildCount());
        }
        // Selecting the two cells in turn puts the table into editing mode, still with a single
        // menu.
        tapCell(0);
        tapCell(1);
        assertTrue(table().isEditing());
        assertEquals(1, menus().getChildCount());
    }

    @Test
    public void theLayoutEditorShowsTheButtonsOfItsMenusAlone() throws Exception {
        openEditor();
        for (int shown : new int[]{R.id.metro, R.id.layout, R.id.frame, R.id.stick, R.id.background, R.id.text}) {
            assertEquals(View.VISIBLE, view(shown).getVisibility());
        }
        for (int hidden : new int[]{R.id.poster, R.id.splice_text, R.id.recommend}) {
            assertEquals(View.GONE, view(hidden).getVisibility());
        }
    }

    @Test
    public void aReplaceCancelledByBackLeavesThePhotosAndTheBars() throws Exception {
        // A third photo is picked before the editor opens.
        run.photo("blue", Color.BLUE, 40, 30);
        openEditor();
        List<Uri> picked = new ArrayList<>(ImageCache.getInstance().getUris());
        JigsawItemView cell = table().getJigsawItemViewList().get(0);
        Uri own = ((PhotoItemData) cell.getJigsawItemData()).getUri();
        tapCell(0);
        tap(R.id.replace);
        RecyclerView grid = view(R.id.replace_grid);
        Servers.idleUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        // Waits until the cell shows a different uri, so the replacement has been applied before
        // back cancels it.
        Servers.idleUntil(() -> !own.equals(((PhotoItemData) cell.getJigsawItemData()).getUri()));

        module.onBackPressed();
        idle();
        // After back the cell has its original uri again and the cache holds the same uris as
        // before the replace.
        assertEquals(own, ((PhotoItemData) cell.getJigsawItemData()).getUri());
        assertEquals(picked, ImageCache.getInstance().getUris());
        // The toolbar title returns to edit_filter, and a tap on the background brings back the
        // normal menu while the focus menu stays hidden.
        assertEquals(module.getString(R.string.edit_filter), ((Toolbar) view(R.id.edit_toolbar)).getTitle().toString());
        tap(R.id.edit_bg_click);
        assertEquals(View.VISIBLE, view(R.id.normal_menu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.focus_menu).getVisibility());
    }

    private static float centreX(View sticker) {
        // The centre is in table coordinates and includes the translation left by dragging.
        return sticker.getLeft() + sticker.getTranslationX() + sticker.getWidth() / 2f;
    }

    private static float centreY(View sticker) {
        return sticker.getTop() + sticker.getTranslationY() + sticker.getHeight() / 2f;
    }

    /** Puts a finger on the sticker, off the cells' border, and moves it so the centre would be at (x, y). */
    private float gripAndMove(View sticker, float x, float y) {
        // Grips a third of the sticker's width toward the outer side: left of centre on the
        // table's left half, right of it otherwise. For example, a sticker 90 wide centred at 100
        // on a table 400 wide is gripped at x 70. The returned x lets the caller lift the finger
        // at the same point.
        float grip = (centreX(sticker) < table().getWidth() / 2f ? -1 : 1) * sticker.getWidth() / 3f;
        touch(MotionEvent.ACTION_DOWN, centreX(sticker) + grip, centreY(sticker));
        touch(MotionEvent.ACTION_MOVE, x + grip, y);
        return x + grip;
    }

    private boolean guideAt(int x) {
        for (int i = 0; i < table().getChildCount(); i++) {
            if (table().getChildAt(i) instanceof TableAlignLinesView) {
                // Draws the align-lines child into a bitmap the size of the table and checks for
                // any drawn pixel at row 10, in column x or x - 1. This allows the line to fall
                // just left of the computed centre.
                Bitmap lines = Bitmap.createBitmap(table().getWidth(), table().getHeight(), Bitmap.Config.ARGB_8888);
                table().getChildAt(i).draw(new Canvas(lines));
                return Color.alpha(lines.getPixel(x, 10)) > 0 || Color.alpha(lines.getPixel(x - 1, 10)) > 0;
            }
        }
        return false;
    }

    @Test
    public void aStickerFollowsTheFingerAndSnapsToTheCentreBesideASelectedText() throws Exception {
        openEditor();
        tap(R.id.stick);
        RecyclerView strip = menus().findViewById(R.id.recycler_view);
        ImageView first = (ImageView) strip.getChildAt(0);
        Servers.idleUntil(() -> first.getDrawable() != null);
        first.performClick();
        idle();
        View sticker = cell(table().getJigsawItemViewList().size() - 1);

        // Moved to (100, 250) and released, the sticker's centre lands there within 1 pixel, with
        // no snapping.
        float x = gripAndMove(sticker, 100, 250);
        touch(MotionEvent.ACTION_UP, x, 250);
        assertEquals(100, centreX(sticker), 1);
        assertEquals(250, centreY(sticker), 1);

        // Adding text selects a text watermark. Dragging the sticker to 5 pixels right of the
        // table centre must snap it to the centre, show the guide line, and leave the text mark
        // where it was.
        tap(R.id.text);
        Watermark mark = table().getWaterMarkView().getWaterMark().getMarks().get(0);
        float markX = mark.getTranslateX();
        // Integer half width; for example, a table 401 wide gives 200.
        int centre = table().getWidth() / 2;
        x = gripAndMove(sticker, centre + 5, 250);
        assertEquals(centre, centreX(sticker), 1);
        assertTrue(guideAt(centre));
        touch(MotionEvent.ACTION_UP, x, 250);
        assertEquals(markX, mark.getTranslateX(), 0);
    }

    @Test
    public void aTappedWatermarkIsAShapeMarkThatShowsMovesAndIsSaved() throws Exception {
        openEditor();
        tap(R.id.metro);
        menus().findViewById(R.id.watermark).performClick();
        idle();
        GridView page = (GridView) ((ViewPager) menus().findViewById(R.id.view_pager)).getChildAt(0);
        page.performItemClick(page.getChildAt(0), 0, 0);
        idle();
        ShapeWatermark mark = (ShapeWatermark) table().getWaterMarkView().getWaterMark().getMarks().get(0);
        // The first item on the first grid page is a shape watermark with this asset path.
        assertEquals("/assets/watermark/A1.svg", mark.getPath());

        // Grabs the mark 14 left of and 6 below its translate point, then moves it by (30, 70).
        // Its x is then expected at the table centre plus 30, so it must have started at the
        // centre horizontally.
        float x = mark.getTranslateX() - 14;
        float y = mark.getTranslateY() + 6;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 30, y + 70);
        touch(MotionEvent.ACTION_UP, x + 30, y + 70);
        // The position is stored as a fraction of the table so the same point can be found in the
        // share picture and the saved file, which may have other sizes.
        float fx = mark.getTranslateX() / table().getWidth();
        float fy = mark.getTranslateY() / table().getHeight();
        assertEquals(table().getWidth() / 2f + 30, mark.getTranslateX(), 1);

        Bitmap picture = share();
        // The share picture must have exactly this colour at that point, while the saved file is
        // allowed 16 per channel.
        assertEquals(0xFFCC5151, picture.getPixel((int) (fx * picture.getWidth()), (int) (fy * picture.getHeight())));
        Bitmap file = saved();
        Bitmap point = Bitmap.createBitmap(file, (int) (fx * file.getWidth()), (int) (fy * file.getHeight()), 1, 1);
        assertEquals(1, count(point, 0xFFCC5151, 16));
    }

    @Test
    public void theWeatherTileShowsTheSkyTheAppKnows() throws Exception {
        // Location and server are set up before the editor opens, and the wait below ensures
        // weather is known before the weather tile is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Places.setCurrentPlace("1600 Amphitheatre Pkwy, Mountain View, CA 94043, USA", new LatLng(37.422, -122.084));
        server = Servers.start();
        openEditor();
        Servers.idleUntil(() -> LocationProvider.getInstance().getWeather() != null);

        tap(R.id.metro);
        RecyclerView tiles = menus().findViewById(R.id.recycler_view);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            Object tile = tiles.getChildAt(i).getTag();
            // Tiles are matched by the name in their tag, not by their position.
            if (tile instanceof PGMetroResItem && "Weather".equals(((PGMetroResItem) tile).name)) {
                tiles.getChildAt(i).performClick();
            }
        }
        idle();
        String icon = JigsawFactory.findMetroItem(table().getJigsawData()).getIconItemData().getIcon();
        // The icon must be the partly-cloudy-day image, the same sky LocationProviderTest expects
        // for this place.
        assertTrue(icon, icon.endsWith("weather_partly_cloudy_day.png"));
    }

    @Test
    public void theSharePictureShowsNoFrameOrButtonsOfTheTypedText() throws Exception {
        openEditor();
        tap(R.id.text);
        Watermark mark = table().getWaterMarkView().getWaterMark().getMarks().get(0);
        // Taps a quarter of the mark's width right of its translate point, at its translate y, to
        // open the text keyboard.
        float x = mark.getTranslateX() + mark.getWidth() / 4;
        touch(MotionEvent.ACTION_DOWN, x, mark.getTranslateY());
        touch(MotionEvent.ACTION_UP, x, mark.getTranslateY());
        idle();
        ViewGroup keyboard = view(R.id.keyboard_fck);
        EditText field = null;
        // Keeps the last EditText among the keyboard's touchables.
        for (View each : keyboard.getTouchables()) {
            field = each instanceof EditText ? (EditText) each : field;
        }
        field.setText("Hello");

        Bitmap picture = share();
        // The typed text must leave some near-white pixels. Neither button colour may appear
        // exactly in the share picture, and the saved file may hold fewer than 100 pixels within
        // 16 of either.
        assertTrue(count(picture, Color.WHITE, 40) > 0);
        for (int button : new int[]{0xFFE53935, 0xFF1E88E5}) {
            assertEquals(0, count(picture, button, 0));
            assertTrue(count(saved(), button, 16) < 100);
        }
    }
}
