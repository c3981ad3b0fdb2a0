/*
 * Drives the edit screens through their bottom-bar buttons inside a Robolectric BaseActivity and
 * checks what the chosen menu entry does to the collage data. setUp reuses
 * EditScreenTest.prepareEditor, so every test starts with the templates loaded and the RED and
 * BLUE photos cached. open() must run before table() or pick(), since both read the screen it
 * stores. pick() taps a button, forces the menu list to lay out, then taps one entry, idling the
 * main looper after each step.
 */
package us.renbenix.april.module.edit.page;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import us.renbenix.april.appbase.BaseActivity;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.module.R;
import us.renbenix.april.module.edit.view.EditScreenTest;
import us.renbenix.april.module.edit.view.EditView;
import us.renbenix.april.module.edit.view.PosterAnimEditView;
import us.renbenix.april.module.edit.view.PosterEditView;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.JigsawFactoryTest;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.april.module.splicing.SpliceDataManager;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static us.renbenix.april.module.edit.view.EditScreenTest.BLUE;
import static us.renbenix.april.module.edit.view.EditScreenTest.RED;
import static us.renbenix.april.module.edit.view.EditScreenTest.idle;

/**
 * The editor's metro, poster, caption and style buttons open their menus, and the first entry
 * picked changes the table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuHooksTest {
    private Application app;
    private BaseActivity activity;
    /**
     * Set by open(); table() and pick() look up their views under it.
     */
    private EditView screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EditScreenTest.prepareEditor(app);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private void open(EditView editView, ScreenParams params) {
        screen = editView;
        activity.getScreenHost().open(screen, params);
        idle();
    }

    /**
     * Unwraps the JigsawData behind the table; it is null until a layout is applied, as the poster
     * test checks before its pick.
     */
    private JigsawData table() {
        return ((JigsawEditTableView) AppEnvironment.findView(screen.getView(), R.id.free_edit_table))
                .getJigsawTouchTableView().getJigsawData();
    }

    /** Taps the bottom-bar button, then the menu's entry at this position. */
    private void pick(int button, int position) {
        AppEnvironment.findView(screen.getView(), button).performClick();
        idle();
        ViewGroup menus = AppEnvironment.findView(screen.getView(), R.id.bottom_menu_layout);
        RecyclerView list = menus.findViewById(R.id.recycler_view);
        // The list is measured and laid out at a fixed 1080 by 400 so that its first rows get
        // bound view holders. Without a layout pass, findViewHolderForAdapterPosition returns null
        // and the click below throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void aPickedPosterTakesTheTable() {
        // Clearing the cached poster resources and installing the built-in ones gives a known
        // poster list behind position 1.
        PgStoreSdkApi.getInstance().clearCacheRes(PGPosterAPI.POSTER_TYPE);
        PGPosterAPI.getInstance().installInnerRes();
        open(new PosterEditView(), null);
        // Opened with no params, the poster screen starts without any table data.
        assertNull(table());

        pick(R.id.poster, 1);
        assertNotNull(table().getName());
        // The picked poster holds RED as its first photo.
        assertEquals(RED, JigsawFactory.collectPhotoUris(table()).get(0));
    }

    /** Opens the splice editor on the two-photo template "z3", with the captions loaded. */
    private void openSplice() throws Exception {
        // The caption database is copied out of the assets, replacing any copy an earlier test
        // left.
        File db = app.getDatabasePath("spliceWater.db");
        try (InputStream in = app.getAssets().open("db/spliceWater.db")) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SpliceDataManager manager = SpliceDataManager.getInstance();
        // Both cached lists are nulled by reflection so that load() fills them again and the wait
        // below cannot pass on data from an earlier test.
        for (String field : new String[]{"recommends", "waters"}) {
            Field loaded = SpliceDataManager.class.getDeclaredField(field);
            loaded.setAccessible(true);
            loaded.set(manager, null);
        }
        manager.load(app);
        // Polls every 20 ms for up to 5 s until the recommends are set and the last caption entry
        // has its data. The loop simply ends at the deadline without failing.
        long end = System.currentTimeMillis() + 5000;
        while ((manager.getRecommends() == null || manager.getWaters() == null || manager.getWaters().isEmpty()
                || manager.getWaters().get(manager.getWaters().size() - 1).getData() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ScreenParams params = new ScreenParams();
        for (JigsawData each : LayoutDataMaker.getInstance().getPhotoTemplates(Arrays.asList(RED, BLUE),
                LayoutDataMaker.LayoutType.TEMPLATE_1_1, 2)) {
            // If several templates are named z3 the last one wins; if none is, the params carry no
            // splice key.
            if ("z3".equals(each.getName())) {
                params.put("key_splice_prepare_to_edit", each);
            }
        }
        open(new PosterAnimEditView(), params);
    }

    @Test
    public void aCaptionIsAddedToTheSplice() throws Exception {
        openSplice();
        pick(R.id.splice_text, 1);
        // Picking caption entry 1 leaves two watermark items in the table, while the photos stay
        // at two.
        assertEquals(2, table().getJigsawWaterMarkItemDataList().size());
        assertEquals(2, JigsawFactory.collectPhotoUris(table()).size());
    }

    @Test
    public void aMetroTileTakesACellAndRemoveGivesItBack() {
        JigsawFactoryTest.installedMetro(app, 0);
        open(new EditView(), null);

        // Entry 1 places the tile with guid metro_1 in the table, which still holds two photos.
        pick(R.id.metro, 1);
        assertEquals("metro_1", JigsawFactory.findMetroItem(table()).getGuid());
        assertEquals(2, JigsawFactory.collectPhotoUris(table()).size());

        // Entry 0 takes the tile out again, leaving exactly the two photo cells.
        pick(R.id.metro, 0);
        assertNull(JigsawFactory.findMetroItem(table()));
        assertEquals(2, table().getJigsawItemDataList().size());
    }
}
