/*
 * Robolectric tests drive the sticker menu and the background texture menu against a real
 * JigsawEditTableView and check what each tap writes into the table's JigsawData. setUp places a
 * 300 px edit table above an overlay whose FrameLayout container hosts the menu views. It also
 * loads the layout templates from the installed databases and shows the first two-photo 1:1
 * template, whose photos ImageCache serves from two solid-colour bitmaps. Each test shows a menu,
 * taps its views and idles the main looper so posted work settles before it checks the table data,
 * the views and the toasts.
 */
package us.renbenix.april.module.jigsaw.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import us.renbenix.april.install.AppInstaller;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.widget.LineSeekBar;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.bitmap.PhotoSnapshot;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawColor;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.item.PosterStickerItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.view.JigsawPosterIconFrame;
import us.renbenix.april.module.layout.data.LayoutDataMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TableMenusTest {
    /**
     * Used only as keys: setUp registers a solid-colour bitmap under each URI in ImageCache, and
     * the template is filled with these two photos.
     */
    private static final Uri RED = Uri.parse("file:///red.jpg");
    private static final Uri BLUE = Uri.parse("file:///blue.jpg");
    private Activity activity;
    private JigsawEditTableView editTable;
    private FrameLayout container;
    private RelativeLayout overlay;

    @Before
    public void setUp() throws Exception {
        // A fully set-up activity hosts the view tree, so views get laid out and the menus can
        // inflate into the attached container.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity.getApplication();
        // Order matters: the environment and RTL helpers first, then the installer gets its
        // context and installs the databases, and only then are templates loaded from them.
        AppEnvironment.getInstance().init(context);
        RtlUtils.init(context);
        AppInstaller.getInstance().setContext(context);
        AppInstaller.getInstance().installDatabases();
        LayoutDataMaker.getInstance().loadFromDb();
        // ImageCache is a process-wide singleton, so it is cleared before the two test photos are
        // added, keeping entries from earlier tests out.
        ImageCache.getInstance().clearQuietly();
        ImageCache.getInstance().addData(new PhotoSnapshot(RED, photo(Color.RED)));
        ImageCache.getInstance().addData(new PhotoSnapshot(BLUE, photo(Color.BLUE)));

        // The first two-photo 1:1 template; its two photo items take list positions 0 and 1, which
        // the sticker test relies on.
        JigsawData data = LayoutDataMaker.getInstance().getPhotoTemplates(Arrays.asList(RED, BLUE),
                LayoutDataMaker.LayoutType.TEMPLATE_1_1, 2).get(0);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        editTable = new JigsawEditTableView(activity);
        // The table is 300 by 300 px, the same size passed to fitPhotoMatrices and
        // JigsawItemViewMaker below, so the fitted photo matrices match the shown cells.
        root.addView(editTable, new LinearLayout.LayoutParams(300, 300));
        overlay = new RelativeLayout(activity);
        container = new FrameLayout(activity);
        overlay.addView(container, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        root.addView(overlay, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        activity.setContentView(root);
        // Matrices are fitted before refreshJigsaw so the cell views are built from data already
        // sized for 300 px.
        JigsawDataTools.fitPhotoMatrices(data, 300, 300, false);
        editTable.refreshJigsaw(data, JigsawItemViewMaker.create(activity, 300, 300));
        idle();
    }

    private static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Advances the paused main looper by 300 ms so posted and delayed work runs before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Reads the data held by the inner touch table, which is where the menus write stickers,
     * textures and colours.
     */
    private JigsawData tableData() {
        return editTable.getJigsawTouchTableView().getJigsawData();
    }

    /**
     * Counts sticker items only; the photo items in the same list are skipped, so a fresh table
     * gives 0.
     */
    private int stickers() {
        int count = 0;
        for (JigsawData.JigsawItemData item : tableData().getJigsawItemDataList()) {
            count += item instanceof PosterStickerItemData ? 1 : 0;
        }
        return count;
    }

    @Test
    public void stickerMenuAddsTheTappedStickerToTheTableUpToTheLimit() {
        StickMenu menu = new StickMenu(activity, container, editTable);
        menu.show();
        idle();
        // After idle the list has been laid out, so a view holder for position 0 exists; the
        // adapter shows one entry per locale sticker.
        RecyclerView list = container.findViewById(R.id.recycler_view);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(StickMenu.Sticker.getLocaleSticker().length, list.getAdapter().getItemCount());

        first.performClick();
        idle();

        assertEquals(1, stickers());
        // The new sticker is appended after the two photo items, hence index 2, and holds the icon
        // of the first sticker; the table also gives it a JigsawPosterIconFrame at that index.
        PosterStickerItemData sticker = (PosterStickerItemData) tableData().getJigsawItemDataList().get(2);
        assertEquals(StickMenu.Sticker.sticker1.getData(), sticker.getIcon());
        View shown = editTable.getJigsawTouchTableView().getJigsawItemViewList().get(2).getView();
        assertTrue(shown instanceof JigsawPosterIconFrame);
        assertTrue(first.isSelected());

        // One sticker is already on the table, so starting at 1 brings the count exactly to the
        // limit; with a limit of 5 this loop clicks 4 more times and no toast appears yet.
        for (int i = 1; i < AppEnvironment.getInstance().getMaxStickerCount(); i++) {
            first.performClick();
        }
        assertNull(ShadowToast.getLatestToast());
        // One click past the limit adds nothing and shows a toast with the limit formatted into
        // edit_stick_out_amount.
        first.performClick();
        idle();
        assertEquals(AppEnvironment.getInstance().getMaxStickerCount(), stickers());
        assertEquals(String.format(activity.getString(R.string.edit_stick_out_amount),
                AppEnvironment.getInstance().getMaxStickerCount()), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Finds a menu icon by the enum constant the menu sets as its tag; findViewWithTag compares
     * with equals and returns the first match in the container tree.
     */
    private View icon(Enum tag) {
        return container.findViewWithTag(tag);
    }

    @Test
    public void backgroundMenuSetsColoursTexturesAndTheirOpacity() {
        // Plain views passed in as the menu's top bar and mask, so the test can read how the menu
        // changes their visibility.
        View menuTop = new View(activity);
        View mask = new View(activity);
        BackgroundTextureMenu menu = new BackgroundTextureMenu(activity, container, overlay, menuTop, editTable, mask);
        menu.show();
        idle();

        // The first tap on a texture applies it: the texture drawable, an opacity of 128 and the
        // texture's own background colour.
        icon(JigsawColor.bgTexture.texture2).performClick();
        assertEquals(R.drawable.bg_texture_2, tableData().getBgTexture());
        assertEquals(128, tableData().getBgTextureOpacity());
        assertEquals(JigsawColor.bgTexture.texture2.getBgColor(), tableData().getBgColor());

        // Tapping the already chosen texture again opens the opacity panel instead: the menu
        // reports itself unavailable, the top bar hides, and the seek bar shows 50 for opacity
        // 128, about half of 255.
        icon(JigsawColor.bgTexture.texture2).performClick();
        idle();
        assertFalse(menu.isAvailable());
        LineSeekBar seekBar = overlay.findViewById(R.id.opacity_seek_bar);
        assertEquals(50, seekBar.getProgress());
        assertEquals(View.INVISIBLE, menuTop.getVisibility());
        // A press in the middle, a move to x 0 and a release, all sharing one down time, drag the
        // seek bar to its left end, which sets opacity 0.
        long down = SystemClock.uptimeMillis();
        int y = seekBar.getHeight() / 2;
        seekBar.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, y, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 0, y, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 0, y, 0));
        assertEquals(0, tableData().getBgTextureOpacity());

        // The first hide only closes the opacity panel; the menu stays shown, becomes available
        // again and restores the top bar.
        menu.hide();
        assertTrue(menu.isAvailable());
        assertEquals(View.VISIBLE, menuTop.getVisibility());
        JigsawData.BackgroundColor[] colors = JigsawColor.bgList.colorful.getBgColorArray();
        // Colour views are tagged with their BackgroundColor objects; tapping the third colourful
        // one makes it the table colour.
        container.findViewWithTag(colors[2]).performClick();
        assertEquals(colors[2], tableData().getBgColor());

        // Choosing the plain list clears the texture to 0, applies its first colour and marks that
        // colour's view as selected.
        icon(JigsawColor.bgList.plain).performClick();
        assertEquals(0, tableData().getBgTexture());
        assertEquals(JigsawColor.bgList.plain.getBgColorArray()[0], tableData().getBgColor());
        assertTrue(container.findViewWithTag(JigsawColor.bgList.plain.getBgColorArray()[0]).isSelected());

        // With no panel open, hide removes the menu itself, and after idling the container has no
        // children left.
        menu.hide();
        idle();
        assertEquals(0, container.getChildCount());
    }
}
